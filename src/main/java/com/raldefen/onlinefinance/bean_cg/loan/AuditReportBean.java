package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;
import java.util.List;

public class AuditReportBean implements Serializable {

    private List<AuditReportBean.ImgFileListBean> imgFileList;
    private List<LinkManInfoListBean> linkManInfoList;

    public List<AuditReportBean.ImgFileListBean> getImgFileList() {
        return imgFileList;
    }

    public void setImgFileList(List<AuditReportBean.ImgFileListBean> imgFileList) {
        this.imgFileList = imgFileList;
    }

    public List<LinkManInfoListBean> getLinkManInfoList() {
        return linkManInfoList;
    }

    public void setLinkManInfoList(List<LinkManInfoListBean> linkManInfoList) {
        this.linkManInfoList = linkManInfoList;
    }

    public static class LinkManInfoListBean implements Serializable {
        private String name;
        private int relation;
        private String mobileNo;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getRelation() {
            return relation;
        }

        public void setRelation(int relation) {
            this.relation = relation;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }
    }

    public static class ImgFileListBean implements Serializable {
        private int subType;
        private String imgUrl;

        public int getSubType() {
            return subType;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
