/*
 * Builds signed HTTP requests for account, payment-password, security-question, real-name and
 * borrower endpoints, and turns their json replies into result objects. Each public request method
 * creates a SignedHttpRequest with the mediator name given at construction and one of the integer
 * codes declared below. It then sets an API version string and parameters and passes the request
 * to the inherited sendRequest. analysisBelvoRiaData receives that same code with the reply and
 * uses it to choose the bean type to parse into. Many methods call getUserId() on
 * OnLineApplication.getUser_2(), so a current user must be present before they are called.
 */
package com.raldefen.onlinefinance.request;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BorrowRepaymentInfo;
import com.raldefen.onlinefinance.bean.GurateeRepaymentInfo;
import com.raldefen.onlinefinance.bean.MyGuaranteeNew;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.RedPacket;
import com.raldefen.onlinefinance.bean.RepayPlanBean;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean.SafetyResponse;
import com.raldefen.onlinefinance.bean.SecurityQuestionSet;
import com.raldefen.onlinefinance.bean.UserInvestmentInfoBean;
import com.raldefen.onlinefinance.new_im.util.RSA.Base64Utils;
import com.raldefen.onlinefinance.ocr.model.IDCardBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.belvoria.frame.model.response.PageInfo;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * Each request method tags its SignedHttpRequest with one of the codes below. analysisBelvoRiaData
 * later switches on that same code, so a code listed there gets a typed bean and every other code
 * gets the raw json string.
 */
public class AccountRequest extends BaseResponseHandler {
    /**
     * 我的担保
     */
    public static final int MY_GUARANTEE = 502;
    /**
     * 获取借款人信息
     */
    public static final int BORROWER_INFO = 580;
    /**
     * 确认实名认证
     */
    public static final int CONFIRM_REAL_NAME = 506;
    /**
     * 验证身份证
     */
    public static final int VALIDATE_ID_CARD = 601;
    /**
     * No case in analysisBelvoRiaData handles this code, so a reply tagged with it yields the raw
     * json string.
     */
    public static final int REQUEST_511 = 511;
    /**
     * 担保待收款
     */
    public static final int GUARANTEE_BACK_PLAN = 512;
    /**
     * 上传个人资料项
     */
    public static final int MY_INFO_ITEMS = 515;
    /**
     * 修改支付密码
     */
    public static final int UPDATE_PAY_PWD = 516;
    public static final int REQUEST_524 = 524;
    public static final int REQUEST_802 = 802;
    /**
     * 注册验证码
     */
    public static final int REGISTER_PHONE_CODE = 535;
    public static final int REQUEST_542 = 542;
    /**
     * Used by requestResetPayPhoneCode; it has no parsing case, so its reply data is the raw json
     * string.
     */
    public static final int REQUEST_544 = 544;
    /**
     * 校验支付密码
     */
    public static final int CHECK_PAY_PWD = 545;
    /**
     * 重置支付密码验证码
     */
    public static final int RESET_PAY_CHECK_CODE = 546;
    /**
     * 注册验证码验证
     */
    public static final int REGISTER_CHECK_CODE = 547;
    /**
     * 账户充值信息
     */
    public static final int ACCOUNT_RECHARGE = 548;
    /**
     * 账户资金变动明细
     */
    public static final int FUND_ACCOUNT_INFO = 549;
    /**
     * 用户银行卡信息
     */
    public static final int USER_BANK = 550;
    /**
     * 帐户安全
     */
    public static final int ACCOUNT_SAFETY = 555;
    public static final int REQUEST_556 = 556;
    /**
     * 获取用户红包
     */
    public static final int USER_PRIZE_LIST = 557;
    /**
     * 获取借款人还款信息
     */
    public static final int BORROW_REPAYMENT = 569;
    /**
     * 获取担保人还款信息
     */
    public static final int GUARANTOR_ADVANCE_INFO = 570;
    /**
     * 添加上传银行卡描述
     */
    public static final int ADD_UPLOAD_BANK_DES = 574;
    public static final int REQUEST_575 = 575;
    public static final int REQUEST_577 = 577;
    /**
     * 删除已上传文件；
     */
    public static final int DELETE_UPLOAD_FILE = 719;
    /**
     * 获取渠道及邀请码
     */
    public static final int REPACKAGE = 724;
    public static final int REQUEST_726 = 726;
    /**
     * 校验短信口令
     */
    public static final int CHECK_SHORT_MSG_CODE = 727;
    /**
     * 获取安全问题
     */
    public static final int SECURITY_QUESTION_LIST = 728;
    /**
     * 设置安全问题
     */
    public static final int SET_SECURITY_QUESTIONS = 729;
    /**
     * 获取我的安全问题
     */
    public static final int MY_SECURITY_QUESTIONS = 730;
    /**
     * 校验安全问题
     */
    public static final int CHECK_SECURITY_QUESTIONS = 731;
    /**
     * 校验身份证用于重置支付密码
     */
    public static final int CHECK_ID_CARD_FOR_RESET = 732;
    /**
     * 重置支付密码
     */
    public static final int RESET_PAY_PWD = 744;
    /**
     * 获取支付渠道类型
     */
    public static final int PAY_CHANNEL_TYPE = 900;
    /**
     * ocr状态接口
     */
    public static final int OCR_OPEN_STATE = 990;
    /**
     * 投资者详情
     */
    public static final int USER_INVESTMENT_INFO = 991;
    /**
     * 月份资金汇总
     */
    public static final int MONTH_FUND_SUMMARY = 1100;
    /**
     * 获取借款人个人信息
     */
    public static final int BORROWER_PER_INFO = 2001;
    /**
     * 获取借款人机构信息
     */
    public static final int BORROWER_ORGAN_INFO = 2002;
    /**
     * 是否重新发送参数名
     */
    private static final String RE_SEND_PARAM = "IsReSend";

    /**
     * The name goes to the base class, and every request below reads it back as this.mediatorName
     * when it builds a SignedHttpRequest.
     */
    public AccountRequest(String mediatorName) {
        super(mediatorName);
    }

    /**
     * 解析NiiWoo服务器返回的json，根据请求唯一标识进行json处理的方法
     *
     * @param json        需要解析的json
     * @param requestCode 请求唯一标识
     */
    @Override
    public Object analysisBelvoRiaData(String json, int requestCode, PageInfo pageInfo, boolean isOld) throws Exception {
        // Only the codes with a case below are parsed into beans. For every other code the
        // ResultInfo data is the unparsed json String, so callers of those codes must cast to
        // String and parse it themselves.
        ResultInfo info = new ResultInfo();
        // only a reply with Result 1 reaches here
        info.setResult(ResultInfo.RESULT_OK);
        info.setMessage(msg);
        // Parsing uses fastjson, and any exception it raises leaves this method unchanged, since
        // the method declares throws Exception.
        switch (requestCode) {
            case MY_GUARANTEE:
                MyGuaranteeNew myGuaranteeNew = JSON.parseObject(json, MyGuaranteeNew.class);
                info.setData(myGuaranteeNew);
                break;
            case GUARANTEE_BACK_PLAN:
                // Only this case reads pageInfo; the other paged reply, USER_PRIZE_LIST, leaves
                // the total count unset.
                info.setData(JSON.parseObject(json, RepayPlanBean.class));
                // TotalCount, the page count, comes with the paged reply
                info.setTotalCount(pageInfo == null ? 0 : pageInfo.getTotolPages());
                break;
            case USER_PRIZE_LIST:
                // This is the only case parsed with parseArray, so its data is a List of RedPacket
                // rather than a single bean.
                info.setData(JSON.parseArray(json, RedPacket.class));
                break;
            case BORROW_REPAYMENT:
                BorrowRepaymentInfo borrowRepaymentInfo = JSON.parseObject(json,
                        BorrowRepaymentInfo.class);
                info.setData(borrowRepaymentInfo);
                break;
            case GUARANTOR_ADVANCE_INFO:
                GurateeRepaymentInfo gurateeRepaymentInfo = JSON.parseObject(json,
                        GurateeRepaymentInfo.class);
                info.setData(gurateeRepaymentInfo);
                break;
            case USER_INVESTMENT_INFO:
                UserInvestmentInfoBean userInvestmentInfoBean = JSON.parseObject(json, UserInvestmentInfoBean.class);
                info.setData(userInvestmentInfoBean);
                break;
            case DELETE_UPLOAD_FILE:
                info.setData(JSON.parseObject(json, PictureInfo.class));
                break;
            case ACCOUNT_SAFETY:
                info.setData(JSON.parseObject(json, SafetyResponse.class));
                break;
            case MONTH_FUND_SUMMARY:
                info.setData(JSON.parseObject(json, com.raldefen.onlinefinance.bean.MonthFundSummaryResponse.class));
                break;
            case MY_SECURITY_QUESTIONS:
                info.setData(JSON.parseObject(json, SecurityQuestionSet.class));
                break;
            case CHECK_SECURITY_QUESTIONS:
                info.setData(JSON.parseObject(json, com.raldefen.onlinefinance.bean.SecurityQuestionResponse.class));
                break;
            default:
                // Codes sent from this class that land here include REGISTER_CHECK_CODE,
                // UPDATE_PAY_PWD, CONFIRM_REAL_NAME, USER_BANK and SECURITY_QUESTION_LIST.
                info.setData(json);
                break;
        }
        return info;
    }

    /**
     * 注册  短信验证码校验
     */
    public void requestRegisterCheckCode(String phone, String checkcode) {
        // Unlike most calls here it adds no UserId; only the phone and the SMS code are sent.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                REGISTER_CHECK_CODE,
                R.string.url_register_check_code);
        request.setApiVersion("3.5");
        request.addParams("Phone", phone);
        request.addParams("MsgCode", checkcode);
        sendRequest(request);
    }

    /**
     * 注册 短信验证码
     */
    public void requestRegisterPhoneCode(String phone) {
        // The only parameter is the phone number, and the reply falls to the raw json branch.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                REGISTER_PHONE_CODE, R.string.url_register_phoneCode);
        request.setApiVersion("1.0");
        request.addParams("Phone", phone);
        sendRequest(request);
    }

    /**
     * 修改支付密码
     */
    public void updatePayPassword(String oldPwd, String newPwd) {
        // The old and new passwords are added as given, with no URL encoding, together with the
        // current user id.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                UPDATE_PAY_PWD,
                R.string.url_update_pay_psw);
        request.setApiVersion("1.0");
        request.addParams("PayPwd", oldPwd);
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("NewPayPwd", newPwd);
        sendRequest(request);
    }


    /**
     * 上传个人账户信息项
     */
    public void uploadMyInfoItems(JSONArray array) {
        // The whole JSONArray goes in as one parameter named list, next to the user id.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                MY_INFO_ITEMS, R.string.url_my_myinfo_item);
        request.setApiVersion("1.0");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("list", array);
        sendRequest(request);
    }

    /**
     * 重置支付密码
     */
    public void resetPayPassword(String newPayPwd, String phone, String msgCode) {
        try {
            // URLEncoder with utf-8 turns spaces into + and reserved characters into %XX escapes;
            // for example a password a b& is sent as a+b%26.
            String newPwd = URLEncoder.encode(newPayPwd, "utf-8");
            SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, RESET_PAY_PWD,
                    R.string.url_reset_pay_pwd);
            request.setApiVersion("4.1.4");
            request.addParams("NewPayPwd", newPwd);
            request.addParams("Phone", phone);
            request.addParams("MsgCode", msgCode);
            sendRequest(request);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * 确认实名认证
     */
    public void confirmRealName(IDCardBean idCardBean) {
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, CONFIRM_REAL_NAME,
                R.string.url_confirm_real_name);
        request.setApiVersion("4.1.8");
        request.addParams("name", idCardBean.getName());
        request.addParams("identityCard", idCardBean.getIdNumber());
        // Sex becomes an int: the text 女 gives 2 and any other value gives 1. A null from getSex()
        // throws here before anything is sent.
        request.addParams("sex", idCardBean.getSex().equals("女") ? 2 : 1);
        request.addParams("nation", idCardBean.getNation());
        request.addParams("address", idCardBean.getAddress());
        request.addParams("signingAuthority", idCardBean.getIssued());
        request.addParams("birthday", idCardBean.getBirthday());
        // 有效期开始时间
        request.addParams("startDate",
                DateUtil.formatStr(idCardBean.getValidityPeriodStart(),
                        "yyyyMMdd",
                        "yyyy-MM-dd"));
        // 有效期结束时间
        request.addParams("endDate", DateUtil.formatStr(idCardBean.getValidityPeriodEnd(),
                "yyyyMMdd",
                "yyyy-MM-dd"));
        request.addParams("devType", "Android");
        // Both card images are base64 encoded into the body. If the front image fails, neither
        // image is added; if only the back fails, imageFace is present. In both cases the error is
        // printed and the request is still sent.
        try {
            String faceBase64 = Base64Utils.encodeFile(idCardBean.getCardFrontImagePic());
            request.addParams("imageFace", faceBase64);
            String backBase64 = Base64Utils.encodeFile(idCardBean.getCardBackImagePic());
            request.addParams("imageBack", backBase64);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendRequest(request);
    }

    /**
     * 验证身份证
     */
    public void validateIdCard(String realName, String idCard, String idCardEndDate) {
        // The end date is sent exactly as the caller passes it, without the pattern conversion
        // that confirmRealName applies.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, VALIDATE_ID_CARD,
                R.string.url_validate_idcard);
        request.setApiVersion("4.2");
        request.addParams("RealName", realName);
        request.addParams("IdCard", idCard);
        request.addParams("IdCardEndDate", idCardEndDate);
        sendRequest(request);
    }

    /**
     * OCR开启状态
     */
    public void getOcrOpenState(int type, int terminalType) {
        // OcrType comes from the caller, and the reply arrives as raw json through the default
        // branch.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, OCR_OPEN_STATE, R.string.url_ocr_open_state);
        request.setApiVersion("4.1.8");
        request.addParams("OcrType", type);
        request.addParams("TerminalType", 1);   //终端类型
        sendRequest(request);
    }

    /**
     * 担保待收款
     */
    public void postGuaranteeBackPlan(int pipeData, int pageIndex, int pageSize, int displayType) {
        // Page index and size are sent as decimal strings while DisplayType goes as an int; this
        // is the one reply whose page total is copied into ResultInfo.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                GUARANTEE_BACK_PLAN, R.string.url_post_guarantee_back_plan);
        request.setApiVersion("4.2");
        request.addParams("PageIndex", String.valueOf(pageIndex));
        request.addParams("PageSize", String.valueOf(pageSize));
        request.addParams("DisplayType", displayType);
        // pipeData (1 first page, 2 next page) comes back with the reply
        request.setPipeData(pipeData);
        sendRequest(request);
    }

    /**
     * 获取借款人信息
     */
    public void fetchBorrowerInfo(String projectId) {
        // BORROWER_INFO has no parsing case, so the ResultInfo data is the json string.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                BORROWER_INFO, R.string.url_fetch_borrower_inforeq);
        request.setApiVersion("4.4.0");
        request.addParams("projectId", projectId);
        sendRequest(request);
    }

    /**
     * 重置支付密码验证码
     */
    public void resetPayCheckCode(String phone, String checkcode) {
        // It uses the same Phone and MsgCode parameter names as the registration check, and adds
        // the current UserId.
        SignedHttpRequest signedHttpRequest = new SignedHttpRequest(this.mediatorName,
                RESET_PAY_CHECK_CODE,
                R.string.url_reset_pay_check_code);
        signedHttpRequest.setApiVersion("3.5");
        signedHttpRequest.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        signedHttpRequest.addParams("Phone", phone);
        signedHttpRequest.addParams("MsgCode", checkcode);
        sendRequest(signedHttpRequest);
    }

    /**
     * 重置支付密码  发送短信验证码
     */
    public void requestResetPayPhoneCode(String phone) {
        // This is the only request in the class with no setApiVersion call, so the version stays
        // as SignedHttpRequest sets it.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, REQUEST_544,
                R.string.url_reset_pay_phone_code);
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("Phone", phone);
        sendRequest(request);
    }

    /**
     * 校验支付密码
     */
    public void checkPayPwd(String pwd) {
        // The entered password is sent as given, together with the current user id.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, CHECK_PAY_PWD,
                R.string.url_check_pay_pwd);
        request.setApiVersion("2.9.2");
        request.addParams("PayPwd", pwd);
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        sendRequest(request);
    }

    /**
     * 账户充值
     */
    public void getAccountRecharge(int pipeData, int index) {
        // The page size is fixed at 10 whatever the caller needs; index is sent as a decimal
        // string, so 3 becomes "3".
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                ACCOUNT_RECHARGE, R.string.url_post_account_rechare);
        request.setApiVersion("1.0");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("PageIndex", String.valueOf(index));
        request.addParams("PageSize", String.valueOf(10));
        sendRequest(request);
    }

    /**
     * 帐户资金变动
     */
    public void getFundAccountInfo(int pipeData, int index) {
        // It shares the fixed page size of 10 with getAccountRecharge, and its reply stays raw
        // json.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                FUND_ACCOUNT_INFO, R.string.url_post_fund_account_info);
        request.setApiVersion("1.0");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("PageIndex", String.valueOf(index));
        request.addParams("PageSize", String.valueOf(10));
        sendRequest(request);
    }

    /**
     * 用户银行卡信息
     */
    public void getUserBank() {
        // ChannelType is always the literal SDK in this call.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                USER_BANK, R.string.url_get_user_bank);
        request.setApiVersion("4.0");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("ChannelType", "SDK");
        sendRequest(request);
    }

    /**
     * 获取支付渠道类型
     */
    public void getPayChannelType() {
        // It sends no parameters at all, not even the user id.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                PAY_CHANNEL_TYPE, R.string.get_pay_channel_type);
        request.setApiVersion("4.0");
        sendRequest(request);
    }


    /**
     * 获取用户红包
     */
    public void getUserPrizeList(int pipeData, String mUserId, int PageSize, int PageIndex) {
        // Unlike most calls, the user id comes from the caller rather than OnLineApplication, and
        // page size and index go as ints. pipeData is attached so it returns with the reply.
        SignedHttpRequest signedHttpRequest = new SignedHttpRequest(this.mediatorName,
                USER_PRIZE_LIST, R.string.url_post_user_prize_list);
        signedHttpRequest.setApiVersion("3.3");
        signedHttpRequest.addParams("UserId", mUserId);
        signedHttpRequest.addParams("PageSize", PageSize);
        signedHttpRequest.addParams("PageIndex", PageIndex);
        signedHttpRequest.setPipeData(pipeData);
        sendRequest(signedHttpRequest);
    }

    /**
     * 帐户安全
     */
    public void getAccountSafety() {
        // The reply is parsed into a SafetyResponse.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                ACCOUNT_SAFETY, R.string.url_post_account_safety);
        request.setApiVersion("1.0");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        sendRequest(request);
    }

    /**
     * 获取垫付信息
     */
    public void getGuarantorAdvanceInfo(String guaranteeOrderId) {
        // The request is keyed only by the guarantee order id, and the reply is parsed into
        // GurateeRepaymentInfo.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                GUARANTOR_ADVANCE_INFO, R.string.url_post_guarantor_AdvanceInfo);
        request.setApiVersion("2.8");
        request.addParams("GuaranteeOrderId", guaranteeOrderId);
        sendRequest(request);
    }

    /**
     * 添加上传银行卡描述
     */
    public void addUploadBankDes(String userBankId, String description, boolean isReSend) {
        // The boolean resend flag becomes the string "1" or "0" under RE_SEND_PARAM; for example
        // true sends IsReSend=1.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                ADD_UPLOAD_BANK_DES, R.string.url_add_upload_bank_des);
        request.setApiVersion("1.0");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("UserBankId", userBankId);
        request.addParams("Description", description);
        request.addParams(RE_SEND_PARAM, isReSend ? "1" : "0");
        sendRequest(request);
    }

    /**
     * 删除已上传的文件
     */
    public void deleteUploadFile(PictureInfo info) {
        // Only the file id is read from info, so info must be non-null; the reply for this code is
        // parsed back into a PictureInfo.
        SignedHttpRequest signedHttpRequest = new SignedHttpRequest(this.mediatorName,
                DELETE_UPLOAD_FILE, R.string.url_apply_Del_UpLoadFilee);
        signedHttpRequest.setApiVersion("2.9.5");
        signedHttpRequest.addParams("FileId", info.getFileID());
        sendRequest(signedHttpRequest);
    }

    /**
     * 获取渠道及邀请码
     */
    public void getRepackage(String InvitationCode) {
        // The invitation code is the only parameter, and the reply is raw json.
        SignedHttpRequest signedHttpRequest = new SignedHttpRequest(this.mediatorName,
                REPACKAGE, R.string.url_get_repackage);
        signedHttpRequest.setApiVersion("2.0");
        signedHttpRequest.addParams("InvitationCode", InvitationCode);
        sendRequest(signedHttpRequest);
    }

    /**
     * 校验短信口令
     */
    public void checkShortMsgCode(String code) {
        // The phone is not a parameter here; it is the current user's mobile number, sent next to
        // the code to check.
        SignedHttpRequest signedHttpRequest = new SignedHttpRequest(this.mediatorName,
                CHECK_SHORT_MSG_CODE, R.string.url_check_short_msg_code);
        signedHttpRequest.setApiVersion("3.5");
        signedHttpRequest.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        signedHttpRequest.addParams("Phone", OnLineApplication.getUser_2().getMobileNo());
        signedHttpRequest.addParams("MsgCode", code);
        sendRequest(signedHttpRequest);
    }

    /**
     * 获取安全问题列表
     */
    public void getSecurityQuestionList() {
        // SECURITY_QUESTION_LIST has no parsing case, so callers receive the json string.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                SECURITY_QUESTION_LIST, R.string.url_get_security_question_list);
        request.setApiVersion("2.8.5");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        sendRequest(request);
    }

    /**
     * 设置安全问题
     */
    public void setSecurityQuestions(SecurityQuestionSet oldSet, SecurityQuestionSet newSet) {
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                SET_SECURITY_QUESTIONS, R.string.url_set_my_security_questions);
        request.setApiVersion("2.8.5");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        // With a null oldSet only the three new questions are sent; a non-null oldSet also adds
        // its Id1 to Id3.
        if (oldSet != null) {
            request.addParams("Id1", oldSet.getId1());
            request.addParams("Id2", oldSet.getId2());
            request.addParams("Id3", oldSet.getId3());
        }
        // newSet must be non-null. Its three questions go as numbered triples of sort code, sort
        // name and answer.
        request.addParams("SortCode1", newSet.getSortCode1());
        request.addParams("SortName1", newSet.getSortName1());
        request.addParams("Answer1", newSet.getAnswer1());
        request.addParams("SortCode2", newSet.getSortCode2());
        request.addParams("SortName2", newSet.getSortName2());
        request.addParams("Answer2", newSet.getAnswer2());
        request.addParams("SortCode3", newSet.getSortCode3());
        request.addParams("SortName3", newSet.getSortName3());
        request.addParams("Answer3", newSet.getAnswer3());
        sendRequest(request);
    }

    /**
     * 获取我的安全问题
     */
    public void getMySecurityQuestions() {
        // The reply is parsed into a SecurityQuestionSet, the same type setSecurityQuestions
        // accepts as oldSet.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                MY_SECURITY_QUESTIONS, R.string.url_get_my_security_questions);
        request.setApiVersion("2.8.5");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        sendRequest(request);
    }

    /**
     * 校验安全问题
     */
    public void checkSecurityQuestions(String[] answer) {
        // answer must hold at least three entries. A shorter array throws
        // ArrayIndexOutOfBoundsException before sending, and entries past index 2 are ignored.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                CHECK_SECURITY_QUESTIONS, R.string.url_check_my_security_questions);
        request.setApiVersion("2.8.5");
        request.addParams("UserId", OnLineApplication.getUser_2().getUserId());
        request.addParams("Answer1", answer[0]);
        request.addParams("Answer2", answer[1]);
        request.addParams("Answer3", answer[2]);
        sendRequest(request);
    }

    /**
     * 校验身份证用于重置支付密码
     */
    public void checkIdCardForResetPayPwd(String realName, String idCard) {
        // It uses the same code and URL as checkPhoneIdCardForResetPayPwd, so replies to both
        // arrive under CHECK_ID_CARD_FOR_RESET; this one uses version 2.8 and sends the real name.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                CHECK_ID_CARD_FOR_RESET, R.string.url_reset_pay_pwd_check_id_card);
        request.setApiVersion("2.8");
        request.addParams("RealName", realName);
        request.addParams("IdentityCard", idCard);
        sendRequest(request);
    }

    /**
     * 校验手机号、身份证及短信验证码用于重置支付密码
     */
    public void checkPhoneIdCardForResetPayPwd(String phone, String identityCard, String checkcode) {
        // It uses version 4.1.4 and sends the phone and SMS code in place of the real name, under
        // the shared code.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
                CHECK_ID_CARD_FOR_RESET, R.string.url_reset_pay_pwd_check_id_card);
        request.setApiVersion("4.1.4");
        request.addParams("Phone", phone);
        request.addParams("IdentityCard", identityCard);
        request.addParams("MsgCode", checkcode);
        sendRequest(request);
    }

    /**
     * 月份资金汇总
     */
    public void getMonthFundSummary(String month) {
        // Month is sent in whatever form the caller gives, and the reply becomes a
        // MonthFundSummaryResponse.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, MONTH_FUND_SUMMARY, R.string.url_month_fund_summary);
        request.setApiVersion("4.2");
        request.addParams("Month", month);
        sendRequest(request);
    }

    /**
     * 获取借款人个人信息
     */
    public void getBorrowerPerInfo(String projectId, String userId) {
        // BORROWER_PER_INFO has no parsing case, so the reply is a raw json string.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, BORROWER_PER_INFO, R.string.url_GET_BORROWER_PER_INFO);
        request.setApiVersion("4.4.0");
        request.addParams("ProjectId", projectId);
        request.addParams("UserId", userId);
        sendRequest(request);
    }

    /**
     * 获取借款人机构信息
     */
    public void getBorrowerOrganInfo(String projectId) {
        // Like the personal-info call, this reply stays a raw json string.
        SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, BORROWER_ORGAN_INFO, R.string.url_GET_BORROWER_ORGAN_INFO);
        request.setApiVersion("4.4.0");
        request.addParams("ProjectId", projectId);
        sendRequest(request);
    }
}
