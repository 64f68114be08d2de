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
    }

    public static class ImgFileListBean implements Serializable {
    }
}
