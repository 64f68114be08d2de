package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BaseBean;
import com.raldefen.onlinefinance.bean.DeviceInfoBean;
import com.raldefen.onlinefinance.bean_cg.loan.FastLoanConfirmSubmitCheckBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanDataStatusBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanPreviewContractUrlBean;
import com.raldefen.onlinefinance.bean_cg.loan.RedPackagePrizeBean;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.loan.fastloan.bean.FastLoanApplyResult;
import com.raldefen.onlinefinance.loan.fastloan.bean.FastLoanBillFee;
import com.raldefen.onlinefinance.loan.fastloan.bean.LoanInfo;
import com.raldefen.onlinefinance.loan.fastloan.bean.SpeedLoanConfigResponse;
import com.raldefen.onlinefinance.loan.fastloan.controller.FastLoanView;
import com.raldefen.onlinefinance.loan.fastloan.entity.FastLoanBill;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.util.DeviceInfoUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款逻辑处理
 *
 */
public class FastLoanController extends BaseController implements FastLoanView {
    /**
     * Request code for the loan data status call. It is both the id passed to SignedHttpRequest
     * and the key that analysisBelvoRiaData switches on.
     */
    public static final int LOAN_DATA_STATUS_CODE = 12001;

    public FastLoanController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * Turns the unwrapped data of each reply into a bean by request code. Codes 12102–12108 match
     * the requests sent by the methods below. Unknown codes return a ResponseInfo with no data.
     */
    @Override
    protected Object analysisBelvoRiaData(String result, int requestCode) {
        ResponseInfo responseInfo = new ResponseInfo();

        switch (requestCode) {
            case LOAN_DATA_STATUS_CODE:
                responseInfo.setData(JSON.parseObject(result, LoanDataStatusBean.class));
                break;
            case 12102:
                // Each constructor parses the raw text itself. A null reply gives null data
                // instead of a bean.
                responseInfo.setData(result != null ? new SpeedLoanConfigResponse(result) : null);
                break;
            case 12103:
                responseInfo.setData(result != null ? new LoanInfo(result) : null);
                break;
            case 12104:
                responseInfo.setData(result != null ? new FastLoanBillFee(result) : null);
                break;
            case 12105:
                responseInfo.setData(result != null ? new FastLoanApplyResult(result) : null);
                break;
            case 12106:
                // Stays null for a null reply or an empty array, so callers get null, never an
                // empty list.
                List<LoanPreviewContractUrlBean> contractUrlBeans = null;
                if (result == null) {
                    responseInfo.setData(contractUrlBeans);
                    break;
                }
                // A bad element stops the loop. The entries parsed before it are still delivered
                // through the catch.
                try {
                    JSONArray arrays = new JSONArray(result);
                    if (arrays != null && arrays.length() != 0) {
                        contractUrlBeans = new ArrayList<LoanPreviewContractUrlBean>();
                        for (int i = 0; i < arrays.length(); i++) {
                            JSONObject object = arrays.getJSONObject(i);
                            contractUrlBeans.add(new LoanPreviewContractUrlBean(object));
                        }
                    }
                    responseInfo.setData(contractUrlBeans);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseInfo.setData(contractUrlBeans);
                }
                break;
            case 12107:
                List<RedPackagePrizeBean> prizeList = null;
                if (result == null) {
                    responseInfo.setData(prizeList);
                    break;
                }
                // Each element is turned back into text with optString and parsed by fastjson.
                // Only a malformed top-level array reaches the catch.
                try {
                    JSONArray arrays = new JSONArray(result);
                    if (arrays != null && arrays.length() != 0) {
                        prizeList = new ArrayList<RedPackagePrizeBean>();
                        for (int i = 0; i < arrays.length(); i++) {
                            prizeList.add(JSON.parseObject(arrays.optString(i), RedPackagePrizeBean.class));
                        }
                    }
                    responseInfo.setData(prizeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    responseInfo.setData(prizeList);
                }
                break;
            case 12108:
                responseInfo.setData(JSON.parseObject(result, FastLoanConfirmSubmitCheckBean.class));
                break;
            default:
                break;
        }

        return responseInfo;
    }

    /**
     * Posts with no body. The reply is parsed into LoanDataStatusBean under LOAN_DATA_STATUS_CODE.
     */
    public void loadLoanDataStatus() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, LOAN_DATA_STATUS_CODE, R.string.url_loan_data_status);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        sendRequest(request);
    }

    /**
     * Requests the fast-loan config. The reply comes back under 12102 as SpeedLoanConfigResponse.
     */
    @Override
    public void showLoading() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12102, R.string.url_get_fast_loan_config);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        sendRequest(request);
    }

    /**
     * Requests the fast-loan info. The reply comes back under 12103 as LoanInfo.
     */
    @Override
    public void hideLoading() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12103, R.string.url_get_fast_loan_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        sendRequest(request);
    }

    /**
     * Asks for the cost of the loan in bill. The reply comes back under 12104 as FastLoanBillFee.
     * bill and its location info must be non-null.
     */
    @Override
    public void showBill(FastLoanBill bill) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12104, R.string.url_get_fast_loan_cost_calculation);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);

        JSONObject httpBody = new JSONObject();
        try {
            httpBody.put("latitude", bill.getLocationInfo().getLatitude());
            httpBody.put("longitude", bill.getLocationInfo().getLongitude());
            httpBody.put("loanAmount", bill.getLoanAmount());
            // The server's loanTerm is the bill's loan time, and loanUsage is its title.
            httpBody.put("loanTerm", bill.getLoanTime());
            httpBody.put("loanUsage", bill.getLoanTitle());

            request.setRequestBody(RequestBody.build().addJSONBody(httpBody));
        } catch (JSONException e) {
        }

        sendRequest(request);
    }

    /**
     * Submits the loan under 12105, so the reply parses into FastLoanApplyResult. bill, its
     * location info and its param rate must all be non-null.
     */
    @Override
    public void updateBill(FastLoanBill bill) {
        int urlId = R.string.url_confirm_fast_loan;

        // A non-empty projectId switches to the "for back" confirm URL. Otherwise the normal
        // confirm URL is used.
        if (!StringUtil.isEmpty(bill.getProjectId())) {
            urlId = R.string.url_confirm_fast_loan_for_back;
        }

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12105, urlId);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        JSONObject httBody = new JSONObject();
        try {
            httBody.put("area", bill.getLocationInfo().getDistrict());
            httBody.put("city", bill.getLocationInfo().getCity());
            httBody.put("commissionGuaranteRate", bill.getParamRate().getCommissionGuaranteRate());
            httBody.put("deadline", bill.getLoanTime());
            httBody.put("deviceInfo", buildDeviceInfo());
            httBody.put("fromSource", 1);
            httBody.put("latitude", bill.getLocationInfo().getLatitude());
            httBody.put("longitude", bill.getLocationInfo().getLongitude());
            httBody.put("loanAmount", bill.getLoanAmount());
            httBody.put("loanTilte", bill.getLoanTitle());
            httBody.put("loanRate", bill.getParamRate().getLoanRate());
            httBody.put("loanDesc", "");
            httBody.put("platFormManageFeeRate", bill.getParamRate().getPlatformManageFeeRate());
            httBody.put("platFormServiceFeeRate", bill.getParamRate().getPlatformServiceFeeRate());
            httBody.put("arbitrationServiceFeeRate", bill.getParamRate().getArbitrationServiceFeeRate());// 仲裁费
            httBody.put("prizeId", bill.getPrizeId());
            // A null projectId is sent as an empty string, so the key is always present.
            httBody.put("projectId", bill.getProjectId() == null ? "" : bill.getProjectId());
            httBody.put("province", bill.getLocationInfo().getProvince());
            httBody.put("repaymentType", bill.getParamRate().getRepaymentType());

            request.setRequestBody(RequestBody.build().addJSONBody(httBody));
        } catch (JSONException e) {
        }

        sendRequest(request);
    }

    /**
     * Submits under the same code and URL rule as updateBill, with the phone contacts attached.
     * Unlike updateBill it sends no fee rates.
     */
    @Override
    public void showBillWithContacts(FastLoanBill bill, List<PhoneContactInfo> phoneContactInfos) {
        int urlId = R.string.url_confirm_fast_loan;
        if (!StringUtil.isEmpty(bill.getProjectId())) {
            urlId = R.string.url_confirm_fast_loan_for_back;
        }

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12105, urlId);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);

        // fastjson is used here so the DeviceInfo and ContactInfo beans are serialized field by
        // field into the body.
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        jsonObject.put("area", bill.getLocationInfo().getDistrict());
        jsonObject.put("city", bill.getLocationInfo().getCity());
        jsonObject.put("deadline", bill.getLoanTime());
        jsonObject.put("deviceInfo", buildDeviceInfo());
        jsonObject.put("fromSource", 1);
        jsonObject.put("latitude", bill.getLocationInfo().getLatitude());
        jsonObject.put("longitude", bill.getLocationInfo().getLongitude());
        jsonObject.put("loanAmount", bill.getLoanAmount());
        jsonObject.put("loanTitle", bill.getLoanTitle());
        jsonObject.put("loanRate", bill.getParamRate().getLoanRate());
        jsonObject.put("loanDesc", "");
        // prizeId and prizeType are sent together, and only when a prize is chosen. Otherwise both
        // keys are omitted.
        if (!StringUtil.isEmpty(bill.getPrizeId())) {
            jsonObject.put("prizeId", bill.getPrizeId());
            jsonObject.put("prizeType", bill.getPrizeType());
        }
        // projectId is omitted when empty rather than sent as "".
        if (!StringUtil.isEmpty(bill.getProjectId())) {
            jsonObject.put("projectId", bill.getProjectId());
        }
        jsonObject.put("province", bill.getLocationInfo().getProvince());
        // Never null. With no contacts this is an empty list, so the key is still sent.
        jsonObject.put("addressInfoVOList", buildContactInfos(phoneContactInfos));
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(jsonObject)));
        sendRequest(request);
    }

    /**
     * Copies the fields from the shared DeviceInfoUtil bean into the shape the loan APIs expect.
     */
    private DeviceInfo buildDeviceInfo() {
        DeviceInfoBean deviceInfoBean = DeviceInfoUtil.getInstance(OnLineApplication.getInstance()).getDeviceInfoBean();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.brandType = deviceInfoBean.DeviceBrand;
        deviceInfo.deviceId = deviceInfoBean.DeviceId;
        // deviceStatus and dsds are both taken from isDoubleTelephone: 1 when true, 0 otherwise.
        deviceInfo.deviceStatus = deviceInfoBean.isDoubleTelephone ? 1 : 0;
        deviceInfo.dsds = deviceInfoBean.isDoubleTelephone ? 1 : 0;
        deviceInfo.gps = deviceInfoBean.gps;
        deviceInfo.ip = deviceInfoBean.Ip;
        deviceInfo.network = deviceInfoBean.netWork;
        deviceInfo.os = deviceInfoBean.Os;
        deviceInfo.wifiSsid = deviceInfoBean.WifiSsid;
        deviceInfo.blackBox = deviceInfoBean.blackBox;
        deviceInfo.mapType = 0;
        return deviceInfo;
    }

    /**
     * Requests the contract preview URLs. The reply comes back under 12106 as a list.
     */
    @Override
    public void showSubmitSuccess() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12106, R.string.url_get_loan_contract_url);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        sendRequest(request);
    }

    /**
     * Requests the user's prizes, limited to prize type ids 11 and 12 and suitProjectType 4. The
     * reply comes back under 12107 as a list of RedPackagePrizeBean.
     */
    @Override
    public void showSubmitFailure() {
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        object.put("prizeTypeIds", new int[]{11, 12});
        object.put("suitProjectType", 4);

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12107, R.string.url_get_user_prize_list, true);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     * Runs the limit check for the chosen repayment type and term. The reply comes back under
     * 12108.
     */
    @Override
    public void onStatusChanged(int repaymentType, int loanTime) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 12108, R.string.url_limit_check);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        JSONObject body = new JSONObject();
        try {
            // The repayment type is sent as checkType.
            body.put("checkType", repaymentType);
            body.put("deadline", loanTime);

            request.setRequestBody(RequestBody.build().addJSONBody(body));
        } catch (JSONException e) {
        }

        sendRequest(request);
    }

    /**
     * The field names are the JSON keys the device info is sent under.
     */
    public class DeviceInfo extends BaseBean {
        public String brandType;
        public String deviceId;
        public int deviceStatus;
        public int dsds;
        public String gps;
        public String ip;
        public String network;
        public String os;
        public String wifiSsid;
        public String blackBox;
        public int mapType;
    }

    /**
     * Serialized through its getters as mobile and remark. The constructor is private, so only
     * this controller creates instances.
     */
    public class ContactInfo implements Serializable {
        String mobile;
        String remark;

        private ContactInfo(String mobile, String remark) {
            this.mobile = mobile;
            this.remark = remark;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }

    /**
     * Maps phone contacts to ContactInfo in order: the phone number becomes mobile and the name
     * becomes remark. A null or empty input gives an empty list, and null entries are skipped. For
     * example, [A, null, B] gives 2 entries.
     */
    public List<ContactInfo> buildContactInfos(List<PhoneContactInfo> phoneContactInfos) {
        List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        if (phoneContactInfos == null || phoneContactInfos.size() == 0) {
            return contactInfoList;
        }

        for (PhoneContactInfo phoneContactInfo : phoneContactInfos) {
            if (phoneContactInfo != null) {
                contactInfoList.add(new ContactInfo(phoneContactInfo.getPhoneNo(), phoneContactInfo.getName()));
            }
        }
        return contactInfoList;
    }
}
