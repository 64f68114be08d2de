/*
 * Builds signed POST requests for the loan workflow (publishing, pricing, editing and inspecting a
 * project) and parses each response according to the tag it was sent with. Most parse branches
 * wrap the result in a ResponseInfo, holding a Gson bean, one string field pulled from a
 * JSONObject, a constant, or no data. Any tag without a case, such as 704 or 707, returns null.
 */
package com.raldefen.onlinefinance.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.bean.BorrowConfirmCostBean;
import com.raldefen.onlinefinance.bean.LoanInfo;
import com.raldefen.onlinefinance.bean.LoanLimitCheckingResult;
import com.raldefen.onlinefinance.bean.Project;
import com.raldefen.onlinefinance.bean.ProjectManagerRate;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.PageInfo;

import org.json.JSONObject;

/**
 * Sends the loan requests. Each request's tag picks the parsing branch in analysisBelvoRiaData, so a
 * tag used here must have a matching case there.
 */
public class LoanRequest extends BaseResponseHandler {
    public LoanRequest(String className) {
        super(className);
    }

    /**
     * pageInfo and isRefreshRequst are not read; only the tag and content decide the result.
     */
    @Override
    public Object analysisBelvoRiaData(String content, int tag, PageInfo pageInfo, boolean isRefreshRequst)
            throws Exception {
        // Starts null, so an unmatched tag falls through to default and returns null rather than
        // an empty ResponseInfo.
        ResponseInfo response = null;
        switch (tag) {
            case 701:
                response = new ResponseInfo();
                // Cases 701 and 706 use the handler's mGson, while 702 and 710 build a new Gson;
                // in both, malformed JSON throws out of this method.
                response.setData(mGson.fromJson(content, LoanLimitCheckingResult.class));
                break;
            case 702:
                response = new ResponseInfo();
                response.setData(new Gson().fromJson(content, ProjectManagerRate.class));
                break;
            case 703:
                response = new ResponseInfo();
                // optString returns empty text when ProjectId is absent, so a missing ID arrives
                // as empty text, not null; invalid JSON throws from the JSONObject constructor.
                JSONObject object = new JSONObject(content);
                response.setData(object.optString("ProjectId"));
                break;
            case 705:
                // The response body is ignored; Data is always the Integer 1.
                response = new ResponseInfo();
                response.setData(1);
                break;
            case 706:
                response = new ResponseInfo();
                response.setData(mGson.fromJson(content, LoanInfo.class));
                break;
            // Tags 708 and 709 return a ResponseInfo with no data set.
            case 708:
                response = new ResponseInfo();
                break;
            case 709:
                response = new ResponseInfo();
                break;
            case 710:
                response = new ResponseInfo();
                response.setData(new Gson().fromJson(content, BorrowConfirmCostBean.class));
                break;
            case 711:
                response = new ResponseInfo();
                JSONObject detial = new JSONObject(content);
                // ContractAmount is taken as text, and is empty when the field is absent.
                response.setData(detial.optString("ContractAmount"));
                break;
            default:
                break;
        }
        return response;
    }

    /**
     * 获取贷款管理信息
     *
     * @param userId
     * @param projectId
     */
    public void getProjectManagerRate(String userId, String projectId) {
        // ProjectId is optional: it is left out when null or empty, since TextUtils.isEmpty checks
        // both.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 702, R.string.url_get_project_manager_rate);
        request.setApiVersion("2.9.5");
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("UserId", userId);
        if (!TextUtils.isEmpty(projectId)){
            request.addParams("ProjectId", projectId);
        }
        sendRequest(request);
    }

    /**
     * 你要借款，发布借款
     * UserId：
     * Title：标题
     * AmountUsedDesc：金额用于描述
     * BorrowerAmount：借款金额
     * BorrowerRate：借款利率
     * GuaranteeRate：担保方的费率
     * RepaymentTypeId：还款类型
     * Deadline：借款期限
     * Latitude/Longitude：经纬度
     * City：城市
     * Area：地区
     * TrafficFee：交通费
     *
     * @param userId
     */
    public void publishBorrow(String userId, Project project, int prizeId) {
        // Tag 703's response is reduced to its ProjectId field.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                703, R.string.url_post_publish_borrow_money);
        request.setApiVersion("2.9.5");
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("UserId", userId);
        request.addParams("Title", project.getTitle());
        request.addParams("AmountUsedDesc", project.getBusinessDesc());
        // Numeric fields are turned into text with String.valueOf, while PrizeId below is passed
        // as an int.
        request.addParams("BorrowerAmount", String.valueOf(project.getTotalAmount()));
        request.addParams("BorrowerRate", String.valueOf(project.getInvestRate()));
        request.addParams("GuaranteeRate", String.valueOf(project.getGuaranteeRate()));
        request.addParams("RepaymentTypeId", String.valueOf(project.getRepaymentTypeId()));
        request.addParams("Deadline", String.valueOf(project.getDeadline()));
        request.addParams("Latitude", String.valueOf(project.getLatitude()));
        request.addParams("Longitude", String.valueOf(project.getLongitude()));
        request.addParams("City", project.getCity());
        request.addParams("Area", project.getArea());
        request.addParams("TrafficFee", String.valueOf(project.getTrafficFee()));
        // PrizeId is always sent here, even when zero, unlike getLoanAmountDetail, which omits a
        // zero prize.
        request.addParams("PrizeId", prizeId);

        sendRequest(request);
    }

    /**
     * 竞标
     */
    public void getLoanAmountDetail(Project project, int loanType) {
        // Sent under tag 710, whose response parses to a BorrowConfirmCostBean; no UserId is sent,
        // unlike publishBorrow.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                710, R.string.url_bid_loan_amount_detail);
        request.setApiVersion("4.2.2");
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("Title", StringUtil.doEmpty(project.getTitle(), ""));
        request.addParams("BorrowerAmount", String.valueOf(project.getTotalAmount()));
        request.addParams("BorrowerRate", String.valueOf(project.getInvestRate()));
        request.addParams("GuaranteeRate", String.valueOf(project.getGuaranteeRate()));
        request.addParams("RepaymentTypeId", String.valueOf(project.getRepaymentTypeId()));
        request.addParams("Deadline", String.valueOf(project.getDeadline()));
        request.addParams("Longitude", String.valueOf(project.getLongitude()));
        request.addParams("Latitude", String.valueOf(project.getLatitude()));
        // City and Area go through String.valueOf, so a null value becomes the four-letter text
        // null instead of being left out.
        request.addParams("City", String.valueOf(project.getCity()));
        request.addParams("Area", String.valueOf(project.getArea()));
        request.addParams("TrafficFee", String.valueOf(project.getTrafficFee()));
        request.addParams("loanType", String.valueOf(loanType));
        request.addParams("AmountUsedDesc", StringUtil.doEmpty(project.getBusinessDesc()));
        request.addParams("ArbitrationServiceRate", StringUtil.doEmpty(project.getArbitrationServiceFeeRate()));
        request.addParams("PlatformManageRate", StringUtil.doEmpty(project.getPlatformManageRate()));
        request.addParams("PlatformServiceRate", StringUtil.doEmpty(project.getPlatFormServiceFeeRate()));
        request.addParams("CommissionGuaranteRate", StringUtil.doEmpty(project.getCommissionGuaranteRate()));
        // A prize ID of 0 is left out of the request.
        if(project.getPrizeId() != 0){
            request.addParams("PrizeId", project.getPrizeId());
        }

        sendRequest(request);
    }

    /**
     * 修改贷款信息
     *
     * @param userId
     */
    public void modifyLoanInfo(String userId, Project project, int prizeId){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                705, R.string.url_modify_loan_info);
        request.setApiVersion("2.9.5");
        request.setRequestType(HTTP_TYPE.POST);

        request.addParams("UserId", userId);
        request.addParams("Title", project.getTitle());
        request.addParams("AmountUsedDesc", project.getBusinessDesc());
        request.addParams("BorrowerAmount", String.valueOf(project.getTotalAmount()));
        request.addParams("BorrowerRate", String.valueOf(project.getInvestRate()));
        request.addParams("GuaranteeRate", String.valueOf(project.getGuaranteeRate()));

        request.addParams("RepaymentTypeId", String.valueOf(project.getRepaymentTypeId()));
        request.addParams("Deadline", String.valueOf(project.getDeadline()));

        request.addParams("Latitude", String.valueOf(project.getLatitude()));
        request.addParams("Longitude", String.valueOf(project.getLongitude()));
        request.addParams("City", project.getCity());
        request.addParams("Area", project.getArea());
        request.addParams("ProjectId", project.getProjectId());
        // Here PrizeId is sent as text, and ProjectId names the loan being changed; the 705
        // response parses to Data of 1.
        request.addParams("PrizeId", String.valueOf(prizeId));
        sendRequest(request);
    }

    /**
     * 获取贷款流程信息
     *
     * @param userId
     * @param projectId
     * @param type         信息查看类型
     * @param investigator 可选参数
     */
    public void getLoanInfo(String userId, String projectId, int type, String investigator) {
        // Tag 706 parses the whole body into a LoanInfo.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 706, R.string.url_get_loan_info);
        request.setApiVersion("2.9.5");
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("UserId", userId);
        request.addParams("ProjectId", projectId);
        // Type is passed as an int, and InvestigatorId is added only when non-empty.
        request.addParams("Type", type);
        if (!TextUtils.isEmpty(investigator)) {
            request.addParams("InvestigatorId", investigator);
        }
        sendRequest(request);
    }

    /**
     * 借款人不同意调整借款
     * Apiversion：3.2
     *
     * @param projectId
     * @param userId
     */
    public void borrowerRejectAdjust(String projectId, String userId) {
        // Sends only the project and user IDs; the 708 response carries no data.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 708, R.string.url_borrower_not_agree_adjust_borrow_amount);
        request.setApiVersion("3.2");
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("ProjectId", projectId);
        request.addParams("UserId", userId);
        sendRequest(request);
    }

    /**
     * 居间人修改金额
     * Apiversion：3.2
     *
     * @param projectId
     * @param loanAmount
     * @param investmentRate
     * @param guaranteeRate
     * @param transactionId
     * @param investigatorId
     */
    public void investigatorModifyLoan(String projectId, double loanAmount,
                                       double investmentRate, double guaranteeRate,
                                       String transactionId, String investigatorId) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 709, R.string.url_investigator_modify_loan);
        request.setApiVersion("3.2");
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("ProjectId", projectId);
        // Amount and rates go as doubles, not turned into text as in publishBorrow; the 709
        // response carries no data.
        request.addParams("LoanAmount", loanAmount);
        request.addParams("InvestmentRate", investmentRate);
        request.addParams("GuaranteeRate", guaranteeRate);
        request.addParams("TransactionId", transactionId);
        request.addParams("InvestigatorId", investigatorId);
        sendRequest(request);
    }
}
