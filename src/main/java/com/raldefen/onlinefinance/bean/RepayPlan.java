package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class RepayPlan implements Serializable {

    private String backDate;
    private String backAmount;
    private String projectId;
    private String guaranteeOrderId;
    private int projectStatus;
    private String projectAddDate;
    private String loadServerUrl;

    public String getBackDate() {
        return backDate;
    }

    public void setBackDate(String backDate) {
        this.backDate = backDate;
    }

    public String getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(String backAmount) {
        this.backAmount = backAmount;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getGuaranteeOrderId() {
        return guaranteeOrderId;
    }

    public void setGuaranteeOrderId(String guaranteeOrderId) {
        this.guaranteeOrderId = guaranteeOrderId;
    }

    public int getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(int projectStatus) {
        this.projectStatus = projectStatus;
    }

    public String getProjectAddDate() {
        return projectAddDate;
    }

    public void setProjectAddDate(String projectAddDate) {
        this.projectAddDate = projectAddDate;
    }

    public String getLoadServerUrl() {
        return loadServerUrl;
    }

    public void setLoadServerUrl(String loadServerUrl) {
        this.loadServerUrl = loadServerUrl;
    }
}
