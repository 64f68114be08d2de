/*
 * Builds signed JSON POST requests for the loan screens (project cancel and publish, detail,
 * repayment quotes and repayment, repayment plans, loan lists, fund transfer and cost vouchers)
 * and decodes each reply into a ResponseInfo. Each request method puts its parameters into a
 * JSONObject, tags a SignedHttpRequest with one of the int codes below and calls sendRequest. The
 * exception is uploadCostVoucher, which returns the built request unsent. analysisBelvoRiaData
 * switches on the same codes and stores either a parsed bean or a typed list taken from the
 * reply's items array as the ResponseInfo data.
 */
package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.credit_loan.CreditLoanInfoBean;
import com.raldefen.onlinefinance.bean_cg.loan.FullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.ImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaFullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanDetailBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanIndexBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanDayBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanMonthBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanTransferBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherAuditInfoQueryBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherImgUploadBean;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanEndedBean;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanGoingBean;
import com.raldefen.onlinefinance.bean_cg.loan.PublishLoanBean;
import com.raldefen.onlinefinance.bean_cg.loan.RefundGuideBean;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentSuccessBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

import java.util.List;

/**
 * Holds no state of its own beyond the constants; mediatorName comes through the super
 * constructor. Every method builds a fresh request, so calls do not depend on one another.
 */
public class LoanController2 extends BaseController {

    /**
     * projectOperationCode is shared by cancelProject and publishProject, so their replies cannot
     * be told apart by code. It has no parsing case, so the ResponseInfo data stays unset.
     */
    public static final int projectOperationCode = 18001;
    public static final int publishLoanCode = 18002;
    public static final int loanDetailCode = 18003;
    public static final int loanIndexCode = 18004;
    public static final int immediateRepaymentCode = 18005;
    public static final int fullAmountRepaymentCode = 18006;
    public static final int myLoanGoingCode = 18007;
    public static final int myLoanEndedCode = 18008;
    public static final int loanRepayPlanDayCode = 18009;
    public static final int loanRepayPlanMonthCode = 18010;
    /**
     * Numbering jumps from 18010 to 18021. Values only need to be distinct within this controller
     * and to match between a request method and its case in analysisBelvoRiaData.
     */
    public static final int appRepaymentCode = 18021;
    public static final int amountTransferCode = 18022;
    public static final int refundGuideCode = 18023;
    public static final int appRepaymentForKaolaCode = 18024;

    /**
     * These two codes pair with 18005 and 18006 for separate immediate and full-amount repayment
     * URLs. Each reply is parsed into its own bean class.
     */
    public static final int immediateRepaymentForKaolaCode = 18105;
    public static final int fullAmountRepaymentForKaolaCode = 18106;

    /**
     * Upload and submit codes have no parsing case, so their replies produce a ResponseInfo with
     * no data.
     */
    public static final int uploadCostVoucherCode = 18025;
    public static final int submitCostVoucherCode = 18026;
    public static final int queryCostVoucherInfoCode = 18027;
    public static final int creditLoanListCode = 18028;

    public LoanController2(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        // A new wrapper is made on every call and always returned, never null. Its data may be a
        // single bean, a List, explicitly null, or never set, depending on type.
        ResponseInfo info = new ResponseInfo();
        switch (type) {
            case publishLoanCode:
                info.setData(JSON.parseObject(json, PublishLoanBean.class));
                break;
            case loanIndexCode:
                info.setData(JSON.parseObject(json, LoanIndexBean.class));
                break;
            case myLoanGoingCode:
                // List replies are decoded in two steps. The body is parsed as a generic object,
                // its items value is re-serialized with toString, and that text is parsed into
                // typed beans. For example, {"items":[{…},{…}]} becomes a List of two
                // MyLoanGoingBean. A body that parses to null leaves data unset.
                JSONObject goingJson = JSON.parseObject(json);
                if (goingJson != null) {
                    info.setData(JSON.parseArray(goingJson.get("items").toString(), MyLoanGoingBean.class));
                }
                break;
            case myLoanEndedCode:
                JSONObject endedJson = JSON.parseObject(json);
                if (endedJson != null) {
                    // Same items extraction as the going-loan case, typed as MyLoanEndedBean.
                    info.setData(JSON.parseArray(endedJson.get("items").toString(), MyLoanEndedBean.class));
                }
                break;
            case creditLoanListCode:
                JSONObject creditListJson = JSON.parseObject(json);
                if (creditListJson != null) {
                    // Same items extraction, typed as CreditLoanInfoBean, for the list requested
                    // by queryCreditLoanList.
                    info.setData(JSON.parseArray(creditListJson.get("items").toString(), CreditLoanInfoBean.class));
                }
                break;
            case loanDetailCode:
                info.setData(JSON.parseObject(json, LoanDetailBean.class));
                break;
            case loanRepayPlanDayCode:
                JSONObject dayPlanJson = JSON.parseObject(json);
                if (dayPlanJson != null) {
                    // Same items extraction, typed as daily repayment-plan rows; the monthly case
                    // below differs only in bean class.
                    info.setData(JSON.parseArray(dayPlanJson.get("items").toString(), LoanRepayPlanDayBean.class));
                }
                break;
            case loanRepayPlanMonthCode:
                JSONObject monthPlanJson = JSON.parseObject(json);
                if (monthPlanJson != null) {
                    info.setData(JSON.parseArray(monthPlanJson.get("items").toString(), LoanRepayPlanMonthBean.class));
                }
                break;
            case immediateRepaymentCode:
                info.setData(JSON.parseObject(json, ImmediateRepaymentBean.class));
                break;
            case fullAmountRepaymentCode:
                info.setData(JSON.parseObject(json, FullAmountRepaymentBean.class));
                break;
            case immediateRepaymentForKaolaCode:
                info.setData(JSON.parseObject(json, KaolaImmediateRepaymentBean.class));
                break;
            case fullAmountRepaymentForKaolaCode:
                info.setData(JSON.parseObject(json, KaolaFullAmountRepaymentBean.class));
                break;
            case appRepaymentCode:
                info.setData(JSON.parseObject(json, RepaymentSuccessBean.class));
                break;
            case amountTransferCode:
                info.setData(JSON.parseObject(json, LoanTransferBean.class));
                break;
            case refundGuideCode:
                // An empty body is mapped to null data here and is not handed to the parser.
                if (StringUtil.isEmpty(json)) {
                    info.setData(null);
                } else {
                    info.setData(JSON.parseObject(json, RefundGuideBean.class));
                }
                break;
            case queryCostVoucherInfoCode:
                info.setData(JSON.parseObject(json, LoanVoucherAuditInfoQueryBean.class));
                break;
        }
        return info;
    }

    /**
     * 取消项目
     */
    public void cancelProject(long projectId, String cancerReason) {
        // The reason is posted under the key cancerReason, with projectId as a JSON number, and
        // the reply comes back under the shared projectOperationCode.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        object.put("cancerReason", cancerReason);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, projectOperationCode, R.string.url_loan_cancel_project);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 发布项目
     */
    public void publishProject(long projectId) {
        // The body is only the project id. It shares its reply code with cancelProject, so the
        // code alone does not say which of the two answered.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, projectOperationCode, R.string.url_loan_publish_project);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 项目详情
     */
    public void queryLoanDetail(long projectId) {
        // projectId is posted as a JSON number; the reply is parsed as LoanDetailBean.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, loanDetailCode, R.string.url_loan_detail);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 立即还款详情
     */
    public void immediateRepayment(long projectId) {
        // Posts projectId as a number; the reply under code 18005 is parsed as
        // ImmediateRepaymentBean.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, immediateRepaymentCode, R.string.url_immediate_repayment);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 立即还款详情（考拉专用）
     */
    public void immediateRepaymentForKaola(long projectId) {
        // Same body as immediateRepayment but sent to a separate URL under code 18105, so the
        // reply is parsed as a different bean class.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, immediateRepaymentForKaolaCode, R.string.url_immediate_repayment_for_kaola);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 全额还款
     */
    public void queryFullAmountRepayment(long projectId) {
        // Posts projectId as a number; the reply under code 18006 is parsed as
        // FullAmountRepaymentBean.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, fullAmountRepaymentCode, R.string.url_query_full_amount_repayment);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 全额还款（考拉专用）
     */
    public void queryFullAmountRepaymentForKaola(long projectId) {
        // Same body as queryFullAmountRepayment, but uses the 18106 code and URL with its own bean
        // class.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, fullAmountRepaymentForKaolaCode,
                R.string.url_query_full_amount_repayment_for_kaola);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    public void queryLoanIndex() {
        // Bodiless POST; the reply is parsed as LoanIndexBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, loanIndexCode, R.string.url_loan_index_query);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    /**
     * 查询未还完的借款项目
     */
    public void queryMyGoingLoans(int pageNumber) {
        // Page size is fixed at 10 and sent as the string "10", while pageNumber is a number. Page
        // 3 therefore posts pageNumber 3 with pageSize "10".
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", String.valueOf(10));

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, myLoanGoingCode, R.string.url_my_loan_going_query);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 查询信用借记录
     */
    public void queryCreditLoanList(int pageNumber) {
        // Same fixed page size of 10 as queryMyGoingLoans; the reply's items become
        // CreditLoanInfoBean rows.
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", String.valueOf(10));

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, creditLoanListCode, R.string.url_credit_loan_list_query);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 查询已还完的借款项目
     */
    public void queryMyEndedLoans(int pageNumber) {
        // Same paging body as queryMyGoingLoans; the reply's items become MyLoanEndedBean rows.
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", String.valueOf(10));

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, myLoanEndedCode, R.string.url_my_loan_ended_query);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /** 查询日还款计划 */
    public void queryLoanPlanDay(int pageNumber) {
        // Same paging body with pageSize "10"; the reply's items become LoanRepayPlanDayBean rows.
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", String.valueOf(10));

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, loanRepayPlanDayCode, R.string.url_loan_plan_day_query);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /** 查询月还款计划 */
    public void queryLoanPlanMonth(int pageNumber) {
        // Same paging body with pageSize "10"; the reply's items become LoanRepayPlanMonthBean
        // rows.
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", String.valueOf(10));

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, loanRepayPlanMonthCode, R.string.url_loan_plan_month_query);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * app还款
     */
    public void appRepayment(long projectId, int payType) {
        // payType is posted under the key type, and projectId as a number. The reply is parsed as
        // RepaymentSuccessBean.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        object.put("type", payType);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, appRepaymentCode, R.string.url_app_repayment);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 考拉app还款
     */
    public void appRepaymentForKaola(long projectId, int payType) {
        // Turns the long id into a string, so 1024L is posted as "projectId":"1024" rather than
        // the JSON number appRepayment sends.
        appRepaymentForKaolaByProjectId("" + projectId, payType);
    }

    /**
     * 使用projectId作为入参
     */
    public void appRepaymentForKaolaByProjectId(String projectId, int payType) {
        // Takes the id as a string and posts it unchanged. The reply code 18024 has no parsing
        // case, so the ResponseInfo data stays unset.
        JSONObject object = new JSONObject();
        object.put("projectId", projectId);
        object.put("type", payType);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, appRepaymentForKaolaCode, R.string.url_app_repayment_for_kaola);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 到账指引
     */
    public void refundGuide() {
        // Bodiless POST; the refundGuideCode case turns an empty reply into null data.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, refundGuideCode, R.string.url_refund_guide);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    /**
     * 业务间金额划拨
     * @param amount 划拨金额
     * @param payAccountUserRole 付款方用户角色
     * @param receiveAccountUserRole 收款方用户角色
     */
    public void amountTransfer(double amount, int payAccountUserRole, int receiveAccountUserRole) {
        // amount is a double posted as a JSON number, so 100.5 becomes "amount":100.5. The two
        // role ints are passed through unchanged.
        JSONObject object = new JSONObject();
        object.put("amount", amount);
        object.put("payAccountUserRole", payAccountUserRole);
        object.put("receiveAccountUserRole", receiveAccountUserRole);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, amountTransferCode, R.string.url_amount_transfer);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 构建上传凭证图片的请求（不发送）
     */
    public HttpRequest uploadCostVoucher(String img) {
        // Returns the configured request without calling sendRequest, so nothing goes out until
        // the caller dispatches it. img is placed unchanged under imgContent.
        JSONObject object = new JSONObject();
        object.put("imgContent", img);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, uploadCostVoucherCode, R.string.url_upload_cost_voucher);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        return request;
    }

    /**
     * 提交凭证
     */
    public void submitCostVoucher(String projectId, List<LoanVoucherImgUploadBean> loanVoucherImgUploadBeanList, String desc) {
        // The bean list is put straight into the JSONObject and serialized by toJSONString, so
        // each LoanVoucherImgUploadBean becomes one element of loanVoucherImgList. The reply code
        // has no parsing case.
        JSONObject object = new JSONObject();
        object.put("loanDesc", desc);
        object.put("loanVoucherImgList", loanVoucherImgUploadBeanList);
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, submitCostVoucherCode, R.string.url_submit_cost_voucher);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * 查询凭证信息
     */
    public void queryCostVoucherInfo(String borrowNo, String projectId) {
        JSONObject object = new JSONObject();
        // borrowUserId is added only when StringUtil.isEmpty reports borrowNo as non-empty;
        // projectId is always put. The reply is parsed as LoanVoucherAuditInfoQueryBean.
        if (!StringUtil.isEmpty(borrowNo)){
            object.put("borrowUserId", borrowNo);
        }
        object.put("projectId", projectId);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, queryCostVoucherInfoCode, R.string.url_query_cost_voucher_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

}
