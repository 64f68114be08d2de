/*
 * Builds a project record from a server JSON object. The constructor copies each key into a
 * same-named public field through org.json's opt getters and hands nested objects and arrays to
 * other model classes. The boolean helpers then turn the stored 0/1 integer flags into true or
 * false. After construction only setIsSecondLoan writes a field, so callers otherwise read the
 * public fields directly.
 */
package com.raldefen.onlinefinance.bean;

import com.raldefen.onlinefinance.ui.activity.index.bean.GuaranteeReturnedPlan;
import com.raldefen.onlinefinance.ui.activity.index.bean.InvestReturnedPlan;
import com.raldefen.onlinefinance.ui.activity.investigate.options.QuitReasonInfo;
import com.belvoria.util.log.Logs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectMdl implements Serializable {

	/**
	 * Channel code strings; none is referenced by this class's own methods.
	 */
	public static final String CHANNEL_CODE_KAOLA       = "kaolalicai";
	public static final String CHANNEL_CODE_HT			= "hongte";
	public static final String CHANNEL_CODE_TUANDAI     = "tuandai";

	public int ProjectId;//项目ID
	public String QAH5Url;
	public String RiskAgreementUrl;//风险告知书
	public String ChannelCode;
	/**
	 * Starts at 0, so isTDProject() is false even when the constructor returns early on null
	 * input.
	 */
	public int IsTDProject = 0;//是否是团贷项目
	public int ProjectStatusId;//项目状态
	public int ShowGuaranteeButton;//担保按钮是否可见:1=显示;0=不显示

	public ProjectInfoMdl ProjectInfo;//项目信息

	public List<ProjectInvestigator> InvestigationPersonList;//贷后调查人员
	public List<ProjectInvestigator> GiveUpInvestigationList;//放弃调查人员

	public double SurplusAmount;//项目剩余可投金额
	public double CanGuaranteeAmount;//项目剩余可担保金额
	public double HorseFee;//服务费
	public int ReportNum;//调查报告数
	public int GuaranteeNum;//已担保人数
	public int IsGuaranteed;//1=可担保.0=不可担保
	public int BorrowerCheckStatus;//借款人确认完状态
	public int InvestigatorCheckStatus; //调查员确认完状态
	public int IsCheckBorrowerAddress;
	public int NotGuaranteeReason;
	public int InvestmentNumber;
	public int IsAlreadyInvest;//是否已投当前项目，1：已投，0：未投
	public int IsAlreadyGuaranted;//是否已担保当前项目，1：已担保，0：未担保
	public int InvestigationStatusId;
	public int ApplyStatusId; //申请状态
	public ProjectBorrowerInfoMdl BorrowerInfo;

	public String ProjectStatusName;
	public String BorrowerTelNo;
	public String BorrowerInfoH5Url;
	public String MaxGuaranteeLot;//最大担保份数
	public String MaxInvestigateLot;//最大调查份数
	public String ProjectSourceAndRiskH5Url;
	public String GiveupInvestigationAlert;
	public int InvestigationHours; // 指派时长
	/**
	 * Created empty here, so null input or input with no reasons still leaves a usable list that
	 * the constructor only appends to.
	 */
	public List<QuitReasonInfo> GiveupInvestigationReasons = new ArrayList<QuitReasonInfo>();

	public InvestReturnedPlan InvestReturnedPlan;//投资回收计划
	public GuaranteeReturnedPlan GuaranteeReturnedPlan;//担保回收计划
	private int IsSecondLoan; //是否是叠加借款
	public int stepInSource;

	/**
	 * A null json returns at once, leaving every field at its Java default (0, 0.0, null) apart
	 * from the two initialised above. Missing keys do not throw: optInt gives 0, optString gives
	 * an empty string and optDouble gives NaN, so an absent SurplusAmount becomes NaN rather than
	 * 0.
	 */
	public ProjectMdl(JSONObject json) {
		if (json == null) {
			return;
		}
		ProjectId = json.optInt("ProjectId");
		QAH5Url=json.optString("QAH5Url");
		RiskAgreementUrl=json.optString("RiskAgreementUrl");
		ChannelCode= json.optString("ChannelCode");
		Logs.logV("项目ID","" + ProjectId);
		IsTDProject = json.optInt("IsTDProject");
		ProjectStatusId = json.optInt("ProjectStatusId");
		ShowGuaranteeButton =json.optInt("ShowGuaranteeButton");
		// optJSONObject yields null when the key is absent or is not an object, and that null is
		// passed straight to the nested constructor, so these nested models are created for every
		// non-null json.
		ProjectInfo = new ProjectInfoMdl(json.optJSONObject("ProjectInfo"));
		InvestigationPersonList= ProjectInvestigator.parseList(json.optJSONArray("InvestigationPersonList"));
		GiveUpInvestigationList= ProjectInvestigator.parseList(json.optJSONArray("GiveUpInvestigationList"));
		SurplusAmount = json.optDouble("SurplusAmount");
		CanGuaranteeAmount = json.optDouble("CanGuaranteeAmount");
		HorseFee = json.optDouble("HorseFee");
		ReportNum = json.optInt("ReportNum");
		GuaranteeNum = json.optInt("GuaranteeNum");
		IsGuaranteed = json.optInt("IsGuaranteed");
		BorrowerCheckStatus = json.optInt("BorrowerCheckStatus");
		InvestigatorCheckStatus = json.optInt("InvestigatorCheckStatus");
		IsCheckBorrowerAddress =json.optInt("IsCheckBorrowerAddress");
		NotGuaranteeReason = json.optInt("NotGuaranteeReason");
		InvestmentNumber =json.optInt("InvestmentNumber");
		IsAlreadyInvest =json.optInt("IsAlreadyInvest");
		IsAlreadyGuaranted = json.optInt("IsAlreadyGuaranted");
		InvestigationStatusId =json.optInt("InvestigationStatusId");
		ApplyStatusId=json.optInt("ApplyStatusId");
		BorrowerInfo =new ProjectBorrowerInfoMdl(json.optJSONObject("BorrowerInfo"));
		ProjectStatusName =json.optString("ProjectStatusName");
		BorrowerTelNo =json.optString("BorrowerTelNo");
		BorrowerInfoH5Url = json.optString("BorrowerInfoH5Url");
		MaxGuaranteeLot = json.optString("MaxGuaranteeLot");
		MaxInvestigateLot = json.optString("MaxInvestigateLot");
		ProjectSourceAndRiskH5Url=json.optString("ProjectSourceAndRiskH5Url");
		GiveupInvestigationAlert=json.optString("GiveupInvestigationAlert");
		InvestigationHours =json.optInt("InvestigationHours");

		// Each array element is wrapped in a QuitReasonInfo and appended in array order,
		// duplicates included; an element that is not an object reaches QuitReasonInfo as null.
		JSONArray jsonArray = json.optJSONArray("GiveupInvestigationReasons");
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				QuitReasonInfo info = new QuitReasonInfo(jsonArray.optJSONObject(i));
				GiveupInvestigationReasons.add(info);
			}
		}

		InvestReturnedPlan = new InvestReturnedPlan(json.optJSONObject("InvestReturnedPlan"));
		GuaranteeReturnedPlan = new GuaranteeReturnedPlan(json.optJSONObject("GuaranteeReturnedPlan"));
		// This field is private, unlike the other flags, so callers read and override it only
		// through getIsSecondLoan and setIsSecondLoan.
		IsSecondLoan = json.optInt("IsSecondLoan");
	}

	/**
	 * Each of these helpers returns true only for the exact value 1; 0, 2 or any other number
	 * reads as false.
	 */
	public boolean isCheckBorrowerStatus(){
		return InvestigatorCheckStatus == 1 ? true : false;
	}

	public boolean isCheckInvestigatorStatus(){
		return BorrowerCheckStatus == 1 ? true : false;
	}

	public boolean isCheckBorrowerAddress(){
		return (IsCheckBorrowerAddress==1?true:false);
	}

	public boolean isInvestCurrentProject(){
		return (IsAlreadyInvest==1?true:false);
	}

	public boolean isGuaranteeCurrentProject(){
		return (IsAlreadyGuaranted==1?true:false);
	}

	public boolean canGuarantee(){
		return (IsGuaranteed==1?true:false);
	}

	/**
	 * True only when the plan's list exists and has at least one entry; both a null list and an
	 * empty list give false.
	 */
	public boolean isHaveInvestReturnedPlan(){
		if (InvestReturnedPlan.getReturnedPlan() == null){
			return false;
		}
		if (InvestReturnedPlan.getReturnedPlan().size() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Applies the same null-then-size check to the guarantee plan.
	 */
	public boolean isHaveGuaranteeReturnedPlan(){
		if (GuaranteeReturnedPlan.getReturnedPlan() == null){
			return false;
		}
		if (GuaranteeReturnedPlan.getReturnedPlan().size() > 0){
			return true;
		}
		return false;
	}

	public boolean isTDProject() {
		return IsTDProject == 1;
	}

	public int getIsSecondLoan() {
		return IsSecondLoan;
	}

	/**
	 * Replaces the value parsed from IsSecondLoan without a range check, so any int is kept.
	 */
	public void setIsSecondLoan(int isSecondLoan) {
		this.IsSecondLoan = isSecondLoan;
	}
}
