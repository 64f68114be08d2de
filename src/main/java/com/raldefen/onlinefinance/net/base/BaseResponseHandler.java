/*
 * Subclasses build requests and implement analysisBelvoRiaData, while analysisData takes each raw
 * reply text first. It parses the envelope, picks the payload text by what the Data field holds,
 * fills or creates PageInfo for paged replies, and passes that text with the same request code to
 * the subclass. It returns a two-slot array: slot 0 is the success flag and slot 1 the subclass
 * result. On an error code it writes codeError's message, the raw Data text and both codes into
 * the HttpResponse; on any exception it writes parse-error values and calls onFailure.
 */
package com.raldefen.onlinefinance.net.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.BaseHttpController;
import com.raldefen.onlinefinance.net.NetErrorCodes;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;

/**
 * Reads the shared reply envelope (Result, ErrorCode, Message, Data, TotalCount) and hands only
 * the payload to analysisBelvoRiaData.
 */
public abstract class BaseResponseHandler extends BaseHttpController {
    public static final String KEY_CODE = "Result";
    public static final String KEY_ERCODE = "ErrorCode";
    public static final String KEY_MSG = "Message";
    public static final String KEY_DATA = "Data";
    /**
     * Holds the Message of the reply most recently parsed by analysisData and is overwritten on
     * every reply, so it reflects whichever response came last.
     */
    protected  String msg;
    public static final String KEY_TOTAL_COUNT = "TotalCount";
    public static final String KEY_IS_FIRSTPAGE = "isFirstPage";
    public static final String KEY_IS_LASTPAGE = "isLastPage";
    public static final String KEY_PAGE_INDEX = "pageIndex";
    public static final String UNKNOWN_ERROR = "网络访问失败";
    public static final String DATA_PARES_ERROR = "数据解析错误";
    public static final int TASK_REQUEST_ERROR = 100;
    public static final int CODE_TRUE = 1; // 成功
    /**
     * 接口版本号
     */
    protected static final String VERSION_1_0 = "1.0";
    protected static final String VERSION_2_0 = "2.0";
    protected static final String VERSION_2_6 = "2.6";
    protected static final String VERSION_2_7 = "2.7";
    protected static final String VERSION_2_7_5 = "2.7.5";
    protected static final String VERSION_2_8_0 = "2.8";
    protected static final String VERSION_2_8_5 = "2.8.5";
    protected static final String VERSION_2_9_2 = "2.9.2";
    protected static final String VERSION_2_9_5 = "2.9.5";
    /**
     * FadadaSignatureController uses this one; SignedHttpRequest sends it as the v parameter and
     * feeds it into the signature.
     */
    protected static final String VERSION_3_0 = "3.0";
    protected static final String VERSION_3_1 = "3.1";
    protected static final String VERSION_3_1_5 = "3.1.5";
    protected static final String VERSION_3_2 = "3.2";
    protected static final String VERSION_3_3 = "3.3";
    protected static final String VERSION_3_4 = "3.4";
    protected static final String VERSION_3_5 = "3.5";
    protected static final String VERSION_3_6 = "3.6";
    protected static final String VERSION_3_7 = "3.7";
    protected static final String VERSION_3_8 = "3.8";
    protected static final String VERSION_3_8_1 = "3.8.1";
    protected static final String VERSION_3_9 = "3.9";
    protected static final String VERSION_3_9_2 = "3.9.2";
    protected static final String VERSION_4_0 = "4.0";
    protected static final String VERSION_4_1 = "4.1";
    protected static final String VERSION_4_1_2 = "4.1.2";
    protected static final String VERSION_4_1_4 = "4.1.4";
    protected static final String VERSION_4_1_5 = "4.1.5";
    protected static final String VERSION_4_1_8 = "4.1.8";
    protected static final String VERSION_4_2_0 = "4.2";
    protected static final String VERSION_4_2_2 = "4.2.2";
    protected static final String VERSION_4_2_4 = "4.2.4";
    protected static final String VERSION_4_2_5 = "4.2.5";
    protected static final String VERSION_4_3_0 = "4.3.0";
    protected static final String VERSION_4_3_5 = "4.3.5";
    protected static final String VERSION_4_4_0 = "4.4.0";
    /**
     * Passed into each SignedHttpRequest a subclass builds, so setMediatorName only affects
     * requests created after the call.
     */
    protected String mediatorName;

    protected BaseResponseHandler(String mediatorName) {
        this.mediatorName = mediatorName;
    }

    /**
     * Shared Gson instance that subclasses use to map payload text to beans, as with AutoResult
     * for request code 804.
     */
    protected Gson mGson = new Gson();

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    @Override
    public Object[] analysisData(String data, int requestCode, PageInfo pageInfo, HttpResponse hResponse) {
        // results[0] is the success flag and results[1] the parsed payload; the error-code path
        // never assigns results[1].
        Object[] results = new Object[2];
        try {
            Logs.logI("NIIWOOHTTP", hResponse.getRequestUrl() + "----" + data);
            Logs.logV("HT_TP", "http back: \nrequest url :" + hResponse.getRequestUrl() + "\nresponse data:" + data);
            Logs.v("所有的http请求的log", data);
            JSONObject jsonObject = new JSONObject(data);
            // A missing Result reads as 0, which is neither success code, so such replies fall to
            // the default error branch.
            int code = jsonObject.optInt(KEY_CODE);                    //状态码
            // ErrorCode is kept as text and is null when absent; it is only copied into the
            // response on the error path.
            String ercode = jsonObject.optString(KEY_ERCODE, null);    //错误码
            String msg = jsonObject.optString(KEY_MSG);                //状态信息
            // TotalCount above zero marks a paged reply; a missing field counts as zero.
            int countSize = jsonObject.optInt(KEY_TOTAL_COUNT, 0);    //总页数

            this.msg = msg;

            switch (code) {
                case CODE_TRUE:
                // 500510 counts as success, so its payload is still parsed, but it also sends a
                // service_error broadcast that carries the server Message.
                case 500510:                //请求成功
                    results[0] = true;
                    // optJSONObject gives null when Data is missing or holds an array, string,
                    // number or null, and that sends the reply to the non-object branch below.
                    JSONObject jsonData = jsonObject.optJSONObject(KEY_DATA);
                    if (code == 500510) { // 服务器卡机了
                        Context context = OnLineApplication.getContext();
                        Intent ncificationIntent = new Intent("service_error");
                        ncificationIntent.putExtra("service_msg", msg);
                        context.sendBroadcast(ncificationIntent);
                        Logs.v("service_error", "服务器荡机了~~~");
                    }
                    //Data 为 JSON 对象
                    if (jsonData != null) {
                        // Example: TotalCount 3 with Data
                        // {isFirstPage:true,isLastPage:false,pageIndex:1} gives first true, last
                        // false, total pages 3 and index 1; a missing flag reads as false and a
                        // missing index as 0.
                        if (countSize > 0) {
                            if (pageInfo == null){
                                pageInfo = new PageInfo();
                            }
                            pageInfo.setFirstPage(jsonData.optBoolean(KEY_IS_FIRSTPAGE));
                            pageInfo.setLastPage(jsonData.optBoolean(KEY_IS_LASTPAGE));
                            pageInfo.setTotolPages(countSize);
                            pageInfo.setCurrentIndex(jsonData.optInt(KEY_PAGE_INDEX));
                            // countSize is always Integer.MAX_VALUE here; the real total from
                            // TotalCount goes into totolPages.
                            pageInfo.setCountSize(Integer.MAX_VALUE);
                            results[1] = analysisBelvoRiaData(jsonData.toString(), requestCode, pageInfo, false);
                            // The pipe data held by the HttpResponse is copied onto the result
                            // when it is a ResponseInfo or ResultInfo, and each of the five
                            // payload branches repeats this step.
                            if (results[1] != null && results[1] instanceof ResponseInfo) {
                                ((ResponseInfo) results[1]).setPipData(hResponse.getPipeData());
                            }
                            if (results[1] != null && results[1] instanceof ResultInfo) {
                                ((ResultInfo) results[1]).setPipData(hResponse.getPipeData());
                            }
                        } else {
                            // When TotalCount is present but zero, a fresh PageInfo with total
                            // pages 0 replaces whatever was passed in. When TotalCount is absent,
                            // the caller's pageInfo, possibly null, goes to the subclass
                            // unchanged.
                            if (jsonObject.has(KEY_TOTAL_COUNT)) {
                                pageInfo = new PageInfo();
                                pageInfo.setTotolPages(countSize);
                            }
                            results[1] = analysisBelvoRiaData(
                                    jsonData.toString(), requestCode, pageInfo, false);
                            if (results[1] != null && results[1] instanceof ResponseInfo) {
                                ((ResponseInfo) results[1]).setPipData(hResponse.getPipeData());
                            }
                            if (results[1] != null && results[1] instanceof ResultInfo) {
                                ((ResultInfo) results[1]).setPipData(hResponse.getPipeData());
                            }
                        }
                    }
                    //Data 不是 JSON 对象
                    else {
                        // With non-object Data only the total pages and countSize are set; the
                        // first, last and index flags are not read because there is no object to
                        // read them from.
                        if (countSize > 0) {
                            if (pageInfo == null) {
                                pageInfo = new PageInfo();
                            }
                            pageInfo.setTotolPages(countSize);
                            pageInfo.setCountSize(Integer.MAX_VALUE);
                        }
                        // Payload choice when Data is not an object: the Data text if the key
                        // exists (an array becomes its JSON text), otherwise a non-empty Message,
                        // otherwise the whole envelope text.
                        if (jsonObject.has(KEY_DATA)) {
                            results[1] = analysisBelvoRiaData(jsonObject.getString(KEY_DATA), requestCode, pageInfo, false);
                            if (results[1] != null && results[1] instanceof ResponseInfo) {
                                ((ResponseInfo) results[1]).setPipData(hResponse.getPipeData());
                            }
                            if (results[1] != null && results[1] instanceof ResultInfo) {
                                ((ResultInfo) results[1]).setPipData(hResponse.getPipeData());
                            }
                        } else {
                            if (!TextUtils.isEmpty(msg)) {
                                results[1] = analysisBelvoRiaData(msg, requestCode, pageInfo, false);
                                if (results[1] != null && results[1] instanceof ResponseInfo) {
                                    ((ResponseInfo) results[1]).setPipData(hResponse.getPipeData());
                                }
                                if (results[1] != null && results[1] instanceof ResultInfo) {
                                    ((ResultInfo) results[1]).setPipData(hResponse.getPipeData());
                                }
                            } else {
                                // Here the subclass receives the full envelope, including Result
                                // and Message, so its parser must handle that shape.
                                results[1] = analysisBelvoRiaData(jsonObject.toString(), requestCode, pageInfo, false);
                                if (results[1] != null && results[1] instanceof ResponseInfo) {
                                    ((ResponseInfo) results[1]).setPipData(hResponse.getPipeData());
                                }
                                if (results[1] != null && results[1] instanceof ResultInfo) {
                                    ((ResultInfo) results[1]).setPipData(hResponse.getPipeData());
                                }
                            }
                        }

                    }

                    break;
                // Result 2 means the login token is invalid, so a user_login_invalid broadcast
                // goes out. The local msg becomes the localized login tip while this.msg keeps the
                // server Message. With no break, control falls into default and the reply is
                // reported as a failure carrying that tip.
                case 2: {
                    //token 已经失效，之后按错误处理
                    Context context = OnLineApplication.getContext();
                    Intent notifyIntent = new Intent("user_login_invalid");
                    context.sendBroadcast(notifyIntent);
                    msg = context.getString(R.string.tip_login_invalid);
                    Logs.v("token_refresh", "请求响应   url:" + hResponse.getRequestUrl() + "   token失效了");
                }
                default:
                    //数据错误,返回错误码
                    String errorMsg = ""; // 错误原因
                    // The raw Data text, if any, becomes the error message, while codeError's
                    // cleaned Message becomes the response data.
                    if (jsonObject.has("Data")) {
                        errorMsg = jsonObject.optString("Data");
                    }

                    results[0] = false;
                    // Example: Result 0 with Message " No funds " stores "No funds"; Result 503
                    // stores UNKNOWN_ERROR whatever the Message says.
                    hResponse.setData(codeError(requestCode, code, msg));
                    hResponse.setErrorMsg(errorMsg);
                    hResponse.setCode(code);
                    hResponse.setErrorCode(ercode);
            }
        } catch (Exception e) {
            // Any exception, whether from malformed JSON or thrown by analysisBelvoRiaData, marks
            // the reply failed. It fills the response with the parse-error text, ERROR_DATA_PARSE
            // and error code -1000, then calls onFailure; the error-code path above does not call
            // onFailure itself.
            results[0] = false;
            Logs.logE(e);
            //返回”数据解析错误”
            hResponse.setData(DATA_PARES_ERROR);
            hResponse.setErrorMsg(DATA_PARES_ERROR);
            hResponse.setCode(NetErrorCodes.ERROR_DATA_PARSE);
            hResponse.setErrorCode("-1000");
            onFailure(hResponse);
        }

        return results;
    }

    /**
     * Turns payload text into a result for the given request code and may return null; whatever it
     * throws becomes the parse-error result. The data may be object text, the Data string, the
     * Message or the whole envelope, pageInfo may be null, and isErrorReported is always false
     * when analysisData calls it.
     */
    public abstract Object analysisBelvoRiaData(String data,
                                              int requestCode, PageInfo pageInfo, boolean isErrorReported)
            throws Exception;


    /**
     * Codes ERROR_NET, 404 and 502 to 505 always map to UNKNOWN_ERROR and hide the server text.
     * Any other code keeps the trimmed message, or gets UNKNOWN_ERROR when the message is empty.
     */
    @Override
    public String codeError(int requestCode, int code, String msg) {
        // 服务器异常为502 or 503;
        // 自定义异常为-0x00ffffff
        if (code != NetErrorCodes.ERROR_NET
                && code != 404
                && code != 502
                && code != 503
                && code != 504
                && code != 505) {
            if (TextUtils.isEmpty(msg)) {
                msg = UNKNOWN_ERROR;
            } else {
                msg = msg.trim();
            }
        } else {
            msg = UNKNOWN_ERROR;
        }
        return msg;
    }

    public String getMediatorName() {
        return mediatorName;
    }

    public void setMediatorName(String mediatorName) {
        this.mediatorName = mediatorName;
    }

}
