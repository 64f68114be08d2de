package com.raldefen.onlinefinance.ui.activity.investigate.bean;

import java.io.Serializable;

public class ModifyLoanQRCodeInfo implements Serializable {

    private int type;
    private String borrowerUserId;
    private String projectId;
    private String surveyUserId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBorrowerUserId() {
        return borrowerUserId;
    }

    public void setBorrowerUserId(String borrowerUserId) {
        this.borrowerUserId = borrowerUserId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getSurveyUserId() {
        return surveyUserId;
    }

    public void setSurveyUserId(String surveyUserId) {
        this.surveyUserId = surveyUserId;
    }
}
