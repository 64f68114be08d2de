package com.raldefen.onlinefinance.bean;

import com.raldefen.onlinefinance.bean.guarantee_cpy.CollectionBean;
import java.io.Serializable;
import java.util.List;

public class Project implements Serializable {

    private String borrowerHeadImage;
    private String borrowerUserName;
    private int borrowerSex;
    private String realUserName;
    private String idCard;
    private String mobileNo;
    private String workOrganization;
    private String workSite;
    private String workPhone;
    private String homeAddress;
    private String homeContactInfo;
    private List<CollectionBean> collectionList;
    private List<Project.BorrowerAlbumList> borrowerAlbumList;
    private String title;
    private String businessDesc;
    private double totalAmount;
    private int investRate;
    private int guaranteeRate;
    private int repaymentTypeId;
    private int deadline;
    private double latitude;
    private double longitude;
    private String city;
    private String area;
    private int trafficFee;
    private String arbitrationServiceFeeRate;
    private String platformManageRate;
    private String platFormServiceFeeRate;
    private String commissionGuaranteRate;
    private int prizeId;
    private String projectId;

    public String getBorrowerHeadImage() {
        return borrowerHeadImage;
    }

    public void setBorrowerHeadImage(String borrowerHeadImage) {
        this.borrowerHeadImage = borrowerHeadImage;
    }

    public String getBorrowerUserName() {
        return borrowerUserName;
    }

    public void setBorrowerUserName(String borrowerUserName) {
        this.borrowerUserName = borrowerUserName;
    }

    public int getBorrowerSex() {
        return borrowerSex;
    }

    public void setBorrowerSex(int borrowerSex) {
        this.borrowerSex = borrowerSex;
    }

    public String getRealUserName() {
        return realUserName;
    }

    public void setRealUserName(String realUserName) {
        this.realUserName = realUserName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getWorkOrganization() {
        return workOrganization;
    }

    public void setWorkOrganization(String workOrganization) {
        this.workOrganization = workOrganization;
    }

    public String getWorkSite() {
        return workSite;
    }

    public void setWorkSite(String workSite) {
        this.workSite = workSite;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getHomeContactInfo() {
        return homeContactInfo;
    }

    public void setHomeContactInfo(String homeContactInfo) {
        this.homeContactInfo = homeContactInfo;
    }

    public List<CollectionBean> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(List<CollectionBean> collectionList) {
        this.collectionList = collectionList;
    }

    public List<Project.BorrowerAlbumList> getBorrowerAlbumList() {
        return borrowerAlbumList;
    }

    public void setBorrowerAlbumList(List<Project.BorrowerAlbumList> borrowerAlbumList) {
        this.borrowerAlbumList = borrowerAlbumList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBusinessDesc() {
        return businessDesc;
    }

    public void setBusinessDesc(String businessDesc) {
        this.businessDesc = businessDesc;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getInvestRate() {
        return investRate;
    }

    public void setInvestRate(int investRate) {
        this.investRate = investRate;
    }

    public int getGuaranteeRate() {
        return guaranteeRate;
    }

    public void setGuaranteeRate(int guaranteeRate) {
        this.guaranteeRate = guaranteeRate;
    }

    public int getRepaymentTypeId() {
        return repaymentTypeId;
    }

    public void setRepaymentTypeId(int repaymentTypeId) {
        this.repaymentTypeId = repaymentTypeId;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getTrafficFee() {
        return trafficFee;
    }

    public void setTrafficFee(int trafficFee) {
        this.trafficFee = trafficFee;
    }

    public String getArbitrationServiceFeeRate() {
        return arbitrationServiceFeeRate;
    }

    public void setArbitrationServiceFeeRate(String arbitrationServiceFeeRate) {
        this.arbitrationServiceFeeRate = arbitrationServiceFeeRate;
    }

    public String getPlatformManageRate() {
        return platformManageRate;
    }

    public void setPlatformManageRate(String platformManageRate) {
        this.platformManageRate = platformManageRate;
    }

    public String getPlatFormServiceFeeRate() {
        return platFormServiceFeeRate;
    }

    public void setPlatFormServiceFeeRate(String platFormServiceFeeRate) {
        this.platFormServiceFeeRate = platFormServiceFeeRate;
    }

    public String getCommissionGuaranteRate() {
        return commissionGuaranteRate;
    }

    public void setCommissionGuaranteRate(String commissionGuaranteRate) {
        this.commissionGuaranteRate = commissionGuaranteRate;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(int prizeId) {
        this.prizeId = prizeId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public static class BorrowerAlbumList implements Serializable {
        private String fileURL;

        public String getFileURL() {
            return fileURL;
        }

        public void setFileURL(String fileURL) {
            this.fileURL = fileURL;
        }
    }
}
