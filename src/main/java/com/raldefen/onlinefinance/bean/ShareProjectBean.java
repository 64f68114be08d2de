package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareProjectBean implements Serializable {

    private int projectStatusId;
    private String projectId;
    private String headImage;
    private String projectTitle;
    private double borrowAmount;
    private double interestRate;
    private double guarantorRate;
    private int deadline;
    private int projectType;
    private int deadlineUnit;
    private String remark;

    public int getProjectStatusId() {
        return projectStatusId;
    }

    public void setProjectStatusId(int projectStatusId) {
        this.projectStatusId = projectStatusId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public double getBorrowAmount() {
        return borrowAmount;
    }

    public void setBorrowAmount(double borrowAmount) {
        this.borrowAmount = borrowAmount;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public double getGuarantorRate() {
        return guarantorRate;
    }

    public void setGuarantorRate(double guarantorRate) {
        this.guarantorRate = guarantorRate;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public int getProjectType() {
        return projectType;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public int getDeadlineUnit() {
        return deadlineUnit;
    }

    public void setDeadlineUnit(int deadlineUnit) {
        this.deadlineUnit = deadlineUnit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String userId;

    public ShareProjectBean() {
    }

    public ShareProjectBean(String headImage, String projectTitle, double guarantorRate, double interestRate,
                            double borrowAmount, String userId, int deadline, String projectId,
                            int projectStatusId, int projectType, int deadlineUnit) {
        this.headImage = headImage;
        this.projectTitle = projectTitle;
        this.guarantorRate = guarantorRate;
        this.interestRate = interestRate;
        this.borrowAmount = borrowAmount;
        this.userId = userId;
        this.deadline = deadline;
        this.projectId = projectId;
        this.projectStatusId = projectStatusId;
        this.projectType = projectType;
        this.deadlineUnit = deadlineUnit;
    }

    /**
     * 从分享消息的 customData 还原，键与 getJsonString 写出的相同
     */
    public ShareProjectBean(JSONObject json) {
        this.projectId = json.optString("projectId");
        this.headImage = json.optString("borrowUserAvatar");
        this.projectTitle = json.optString("projectName");
        this.borrowAmount = json.optDouble("borrowSum", 0);
        this.interestRate = json.optDouble("borrowRate", 0);
        this.guarantorRate = json.optDouble("guaranteeRate", 0);
        this.deadline = json.optInt("borrowDeadline");
        this.projectType = json.optInt("projectType");
        this.deadlineUnit = json.optInt("deadlineUnit");
        this.projectStatusId = json.optInt("projectStatusId");
        this.remark = json.optString("remark");
    }

    public String getUserId() {
        return userId;
    }

    public static String getJsonString(ShareProjectBean bean) {
        JSONObject json = new JSONObject();
        try {
            json.put("projectId", bean.getProjectId());
            json.put("borrowUserAvatar", bean.getHeadImage());
            json.put("projectName", bean.getProjectTitle());
            json.put("borrowSum", bean.getBorrowAmount());
            json.put("borrowRate", bean.getInterestRate());
            json.put("guaranteeRate", bean.getGuarantorRate());
            json.put("borrowDeadline", bean.getDeadline());
            json.put("projectType", bean.getProjectType());
            json.put("deadlineUnit", bean.getDeadlineUnit());
            json.put("projectStatusId", bean.getProjectStatusId());
            json.put("remark", bean.getRemark());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 从聊天分享消息的 JSON 填充，键与 getJsonString 相同；JSON 有误时保持原值
     */
    public void decodeByJson(String json) {
        try {
            ShareProjectBean bean = new ShareProjectBean(new JSONObject(json));
            this.projectId = bean.projectId;
            this.headImage = bean.headImage;
            this.projectTitle = bean.projectTitle;
            this.borrowAmount = bean.borrowAmount;
            this.interestRate = bean.interestRate;
            this.guarantorRate = bean.guarantorRate;
            this.deadline = bean.deadline;
            this.projectType = bean.projectType;
            this.deadlineUnit = bean.deadlineUnit;
            this.projectStatusId = bean.projectStatusId;
            this.remark = bean.remark;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
