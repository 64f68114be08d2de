package com.raldefen.onlinefinance.bean_cg.userdata;

import java.io.Serializable;

public class UserIdentityBean implements Serializable {

    /** 提交 (17005) 的证件资料，页面边填边写 */
    public UserIdCardInfo userIdCardInfo = new UserIdCardInfo();
    public int currentOCRchanne;
    public String frontPhotoOCRBase64;
    public String backPhotoOCRBase64;
    public String bankCardMobileNo;
    public String bankCardNo;
    private String frontPhotoUrl;
    private String frontPhotoId;
    private String backPhotoUrl;
    private String backPhotoId;
    private String handPhotoUrl;
    private String handPhotoId;
    private int twoFactorStatus;
    private int ocrStatus;
    private int orcIdCardChannel;
    private int portraitStatus;
    private int idCardExpiredStatus;
    private String name;
    private String idCard;
    private int sex;
    private String nation;
    private String birthday;
    private String address;
    private String signingAuthority;
    private String startDate;
    private String endDate;
    private int lastOCRIdCardChannel;
    private int identityAuthForbidStatus;
    private int orcBankCardChannel;

    public String getFrontPhotoUrl() {
        return frontPhotoUrl;
    }

    public void setFrontPhotoUrl(String frontPhotoUrl) {
        this.frontPhotoUrl = frontPhotoUrl;
    }

    public String getFrontPhotoId() {
        return frontPhotoId;
    }

    public void setFrontPhotoId(String frontPhotoId) {
        this.frontPhotoId = frontPhotoId;
    }

    public String getBackPhotoUrl() {
        return backPhotoUrl;
    }

    public void setBackPhotoUrl(String backPhotoUrl) {
        this.backPhotoUrl = backPhotoUrl;
    }

    public String getBackPhotoId() {
        return backPhotoId;
    }

    public void setBackPhotoId(String backPhotoId) {
        this.backPhotoId = backPhotoId;
    }

    public String getHandPhotoUrl() {
        return handPhotoUrl;
    }

    public void setHandPhotoUrl(String handPhotoUrl) {
        this.handPhotoUrl = handPhotoUrl;
    }

    public String getHandPhotoId() {
        return handPhotoId;
    }

    public void setHandPhotoId(String handPhotoId) {
        this.handPhotoId = handPhotoId;
    }

    public int getTwoFactorStatus() {
        return twoFactorStatus;
    }

    public void setTwoFactorStatus(int twoFactorStatus) {
        this.twoFactorStatus = twoFactorStatus;
    }

    public int getOcrStatus() {
        return ocrStatus;
    }

    public void setOcrStatus(int ocrStatus) {
        this.ocrStatus = ocrStatus;
    }

    public int getOrcIdCardChannel() {
        return orcIdCardChannel;
    }

    public void setOrcIdCardChannel(int orcIdCardChannel) {
        this.orcIdCardChannel = orcIdCardChannel;
    }

    public int getPortraitStatus() {
        return portraitStatus;
    }

    public void setPortraitStatus(int portraitStatus) {
        this.portraitStatus = portraitStatus;
    }

    public int getIdCardExpiredStatus() {
        return idCardExpiredStatus;
    }

    public void setIdCardExpiredStatus(int idCardExpiredStatus) {
        this.idCardExpiredStatus = idCardExpiredStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSigningAuthority() {
        return signingAuthority;
    }

    public void setSigningAuthority(String signingAuthority) {
        this.signingAuthority = signingAuthority;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getLastOCRIdCardChannel() {
        return lastOCRIdCardChannel;
    }

    public void setLastOCRIdCardChannel(int lastOCRIdCardChannel) {
        this.lastOCRIdCardChannel = lastOCRIdCardChannel;
    }

    public int getIdentityAuthForbidStatus() {
        return identityAuthForbidStatus;
    }

    public void setIdentityAuthForbidStatus(int identityAuthForbidStatus) {
        this.identityAuthForbidStatus = identityAuthForbidStatus;
    }

    public int getOrcBankCardChannel() {
        return orcBankCardChannel;
    }

    public void setOrcBankCardChannel(int orcBankCardChannel) {
        this.orcBankCardChannel = orcBankCardChannel;
    }

    public static class UserIdCardInfo implements Serializable {
        private String idCard;
        private String name;
        private int sex;
        private String startDate;
        private String endDate;
        private String signingAuthority;
        private String frontPhotoId;
        private String backPhotoId;
        private String nation;
        private String birthday;
        private String address;
        private int ocrChannel;
        private String frontPhotoByte;
        private String backPhotoByte;
        private String addressCode;

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getSigningAuthority() {
            return signingAuthority;
        }

        public void setSigningAuthority(String signingAuthority) {
            this.signingAuthority = signingAuthority;
        }

        public String getFrontPhotoId() {
            return frontPhotoId;
        }

        public void setFrontPhotoId(String frontPhotoId) {
            this.frontPhotoId = frontPhotoId;
        }

        public String getBackPhotoId() {
            return backPhotoId;
        }

        public void setBackPhotoId(String backPhotoId) {
            this.backPhotoId = backPhotoId;
        }

        public String getNation() {
            return nation;
        }

        public void setNation(String nation) {
            this.nation = nation;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getOcrChannel() {
            return ocrChannel;
        }

        public void setOcrChannel(int ocrChannel) {
            this.ocrChannel = ocrChannel;
        }

        public String getFrontPhotoByte() {
            return frontPhotoByte;
        }

        public void setFrontPhotoByte(String frontPhotoByte) {
            this.frontPhotoByte = frontPhotoByte;
        }

        public String getBackPhotoByte() {
            return backPhotoByte;
        }

        public void setBackPhotoByte(String backPhotoByte) {
            this.backPhotoByte = backPhotoByte;
        }

        public String getAddressCode() {
            return addressCode;
        }

        public void setAddressCode(String addressCode) {
            this.addressCode = addressCode;
        }
    }
}
