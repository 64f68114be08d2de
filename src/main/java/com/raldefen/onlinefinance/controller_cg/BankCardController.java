package com.raldefen.onlinefinance.controller_cg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankCardApplyRequest;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.bankcard.SupportBankListBean;
import com.raldefen.onlinefinance.bean_cg.bankcard.UserBankInfoBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡绑定
 *
 */
public class BankCardController extends BaseController {

    /**
     * These request codes are also the keys analysisBelvoRiaData switches on.
     */
    public static final int USER_BANK_INFO_CODE = 10001;// 获取用户银行卡信息
    public static final int BANK_TYPE_CODE = 10002;// 通过银行卡号获取银行卡类型
    public static final int SUPPORT_BANK_LIST_CODE = 10003;// 支持的银行卡类型
    public static final int DEPOSIT_POST_CODE = 10004;// 提交重新绑定银行卡
    public static final int UPLOAD_FILE_CODE = 10005;// 上传照片

    public BankCardController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * Unknown codes pass the raw data string through unchanged.
     */
    @Override
    protected Object analysisBelvoRiaData(String result, int requestCode) {
        ResponseInfo responseInfo = new ResponseInfo();
        switch (requestCode) {
            case USER_BANK_INFO_CODE:
                responseInfo.setData(JSON.parseObject(result, UserBankInfoBean.class));
                break;
            case BANK_TYPE_CODE:
                responseInfo.setData(parseBankType(result));
                break;
            case SUPPORT_BANK_LIST_CODE:
                // Unwraps the bankTypeList field, so the data is the list itself, not the wrapper.
                responseInfo.setData(JSON.parseObject(result, SupportBankListBean.class).bankTypeList);
                break;
            case DEPOSIT_POST_CODE:
                responseInfo.setData(DepositPostBean.getDepositPostBean(result));
                break;
            // Delivers only fileUrl. optString gives "" when the key is missing. On malformed JSON
            // the data is left unset.
            case UPLOAD_FILE_CODE:
                try {
                    JSONObject object = new JSONObject(result);
                    responseInfo.setData(object.optString("fileUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                responseInfo.setData(result);
                break;
        }
        return responseInfo;
    }

    /**
     * Returns null for empty input, for a missing or empty bankType, or for malformed JSON. The
     * bankType value is nested JSON text that is parsed again by fastjson.
     */
    private BankTypeBean parseBankType(String result) {
        BankTypeBean bankTypeBean = null;

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String bankType = jsonObject.optString("bankType");
                if (!TextUtils.isEmpty(bankType)) {
                    bankTypeBean = JSON.parseObject(bankType, BankTypeBean.class);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bankTypeBean;
    }

    /**
     * 获取用户银行卡信息
     */
    public void loadUserBankCard() {
        SignedHttpRequest request = createRequest(USER_BANK_INFO_CODE, R.string.url_get_user_bank_card);
        sendRequest(request);
    }

    /**
     * 通过银行卡号获取银行类型
     */
    public void loadBankTypeByCardBin(String cardBin) {
        SignedHttpRequest request = createRequest(BANK_TYPE_CODE, R.string.url_get_bank_type);
        // the value is serialized so that quotes and control characters are escaped
        request.setRequestBody(RequestBody.build().addJSONBody("{\"cardBinNo\":" + JSON.toJSONString(cardBin) + "}"));
        sendRequest(request);
    }

    /**
     * 获取支持的银行卡类型
     */
    public void loadSupportBankTypes() {
        SignedHttpRequest request = createRequest(SUPPORT_BANK_LIST_CODE, R.string.url_get_support_bank_type_list);
        sendRequest(request);
    }

    /**
     * 提交重新绑定银行卡信息
     */
    public void submitRebindBankCard(BankCardApplyRequest bankCardApplyRequest) {
        SignedHttpRequest request = createRequest(DEPOSIT_POST_CODE, R.string.url_rebind_bank_card_submit);
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(bankCardApplyRequest)));
        sendRequest(request);
    }

    /**
     * 上传照片
     */
    public void uploadRebindBankFile(String fileBase64Code) {
        SignedHttpRequest request = createRequest(UPLOAD_FILE_CODE, R.string.url_rebind_bank_card_upload_file);
        // JSON.toJSONString quotes and escapes the image text. A null argument becomes JSON null.
        request.setRequestBody(RequestBody.build().addJSONBody("{\"base64Image\":" + JSON.toJSONString(fileBase64Code) + "}"));
        sendRequest(request);
    }

    /**
     * All bank card calls are JSON POSTs. Unlike the loan calls, they set no API version.
     */
    private SignedHttpRequest createRequest(int requestCode, int urlID) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, requestCode, urlID);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        return request;
    }

}
