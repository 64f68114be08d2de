/*
 * Holds one fund record of a bill project: id, amount, image, title, type, creation time and a
 * numeric status. getStatusDesc turns the status into display text, and a separate flag marks
 * whether the row should animate. Being Serializable, it can be put into Intent or Bundle extras.
 */
package com.raldefen.onlinefinance.ui.activity.my.bean;

import java.io.Serializable;

public class BillProjectChildBean implements Serializable {

	/**基金ID**/
	private int FundId;
	/**基金金额**/
	private double FundAmount;
	/**基金图片**/
	private String FundImage;
	/**状态：0:处理中，1：失败，2：成功，3：关闭**/
	private int FundStatus;
	/**创建时间**/
	private String CreateTime;
	/**基金标题**/
	private String FundTitle;
	/**基金类型**/
	private int ProjectType;

	/**
	 * The possible FundStatus values, compared in getStatusDesc.
	 */
	public static final int STATUS_HAND = 0;
	public static final int STATUS_FAIL = 1;
	public static final int STATUS_SUCCESS = 2;
	public static final int STATUS_CLOSE = 3;

	/**
	 * Status 1 and status 3 both give the same closed text, and 2 gives the success text. Status
	 * 0, or any value not listed, falls through to the processing text; for example, FundStatus 7
	 * reads as processing.
	 */
	public String getStatusDesc(){
		if(FundStatus == STATUS_FAIL){
			return "交易关闭";
		}else if(FundStatus == STATUS_SUCCESS){
			return "交易成功";
		}else if(FundStatus == STATUS_CLOSE){
			return "交易关闭";
		}
		return "处理中";
	}

	public boolean isShowAnim() {
		return isShowAnim;
	}

	public void setShowAnim(boolean showAnim) {
		isShowAnim = showAnim;
	}

	/**是否显示动画**/
	private boolean isShowAnim;

	public int getFundId() {
		return FundId;
	}

	public void setFundId(int fundId) {
		FundId = fundId;
	}

	public double getFundAmount() {
		return FundAmount;
	}

	public void setFundAmount(double fundAmount) {
		FundAmount = fundAmount;
	}

	public String getFundImage() {
		return FundImage;
	}

	public void setFundImage(String fundImage) {
		FundImage = fundImage;
	}

	public int getFundStatus() {
		return FundStatus;
	}

	public void setFundStatus(int fundStatus) {
		FundStatus = fundStatus;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getFundTitle() {
		return FundTitle;
	}

	public void setFundTitle(String fundTitle) {
		FundTitle = fundTitle;
	}

	public int getProjectType() {
		return ProjectType;
	}

	public void setProjectType(int projectType) {
		ProjectType = projectType;
	}
}
