/*
 * An abstract parser for the server's JSON envelope of code, msg and data, shared by request
 * controllers. analysisData returns a two-slot array: slot 0 is the success flag, slot 1 the
 * parsed payload or error text. On code 0 it picks the payload string by the shape of the reply
 * and passes it to the subclass's analysisBelvoRiaData, then attaches pipe data when the result is
 * a ResponseInfo. A non-zero code fills the response's error fields. Unparseable JSON or a failing
 * subclass parse sets the data-parse error code and calls onFailure.
 */
package com.raldefen.onlinefinance.net.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.BaseHttpController;
import com.raldefen.onlinefinance.net.NetErrorCodes;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.util.zip.GZipUtil;
import com.belvoria.util.log.Logs;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务器约定 数据结构
 * * ｛
 * code: 0,
 * data:｛
 * is_first_page: 1,
 * is_last_page: 1,
 * page_size:0,
 * page_index:0,
 * row_count:0,
 * list：
 * ｝
 * ｝
 */
public abstract class ResponseAnalyzer extends BaseHttpController {

    /**
     * 网络访问失败
     */
    public final static String UNKNOWN_ERROR = "网络访问失败";

    /**
     * code
     */
    public final static String KEY_CODE = "code";

    /**
     * 错误信息
     */
    public final static String KEY_MSG = "msg";

    /**
     * data
     */
    public final static String KEY_DATA = "data";

    /**
     * 是否是首页
     */
    public final static String KEY_IS_FIRSTPAGE = "is_first_page";

    /**
     * 是否是最后一页
     */
    public final static String KEY_IS_LASTPAGE = "is_last_page";

    /**
     * page_size
     */
    public final static String KEY_PAGE_SIZE = "page_size";

    /**
     * current page
     */
    public static final String KEY_PAGE_INDEX = "page_index";

    /**
     * total list count
     */
    public static final String KEY_ROWCOUNT = "row_count";

    /**
     * list
     */
    public static final String KEY_LIST = "list";

    /**
     * 默认返回条数
     */
    public static final int PAGE_SIZE_COUNT = 20;

    /**
     * 数据解析错误
     */
    public static final String DATA_PARES_ERROR = "数据解析错误";

    /**
     * code 为 0 的返回
     */
    public static final int CODE_TRUE = 0;

    /**
     * One Gson instance per analyzer for subclasses to reuse; not used in this class.
     */
    protected Gson mGson;

    /**
     * Only stored and exposed through the getter and setter here.
     */
    protected String mediatorName;

    public ResponseAnalyzer(String mediatorName) {
        mGson = new Gson();
        this.mediatorName = mediatorName;
    }

    @Override
    public Object[] analysisData(String responseString, int dataType, PageInfo pageInfo, HttpResponse response) {
        // Slot 1 stays null when parsing fails before a payload is assigned.
        Object[] objects = new Object[2];
        try {
            // Used only in the log line below.
            boolean isCachePage = pageInfo != null ? pageInfo.isCachePage() : false;

            Logs.logV("HT_TP", "http back: \n" + "request url :" + response.getRequestUrl() + "\n" + "is cache data:" + isCachePage + "\n" + "response data:" + responseString);
            JSONObject object = new JSONObject(responseString);

            // optInt gives 0 when code is absent, so a reply with no code counts as success.
            int code = object.optInt(KEY_CODE);
            String msg = object.optString(KEY_MSG);

            if (code == CODE_TRUE) {
                objects[0] = true;
                try {
                    // optJSONObject returns null both when data is missing and when it is not an
                    // object, such as an array or a string.
                    JSONObject data = object.optJSONObject(KEY_DATA);
                    if (data != null) {
                        // Paging is applied only when both page flags are present; otherwise the
                        // whole data object goes to the subclass.
                        if (data.has(KEY_IS_FIRSTPAGE)
                                && data.has(KEY_IS_LASTPAGE)) {
                            // A newly created PageInfo reaches only analysisBelvoRiaData; the
                            // caller's reference stays null.
                            if (pageInfo == null) {
                                pageInfo = new PageInfo();
                            }

                            pageInfo.setFirstPage(data.optInt(KEY_IS_FIRSTPAGE) == 1 ? true : false);
                            pageInfo.setLastPage(data.optInt(KEY_IS_LASTPAGE) == 1 ? true : false);
                            pageInfo.setPageSize(data.optInt(KEY_PAGE_SIZE));
                            pageInfo.setCurrentIndex(data.optInt(KEY_PAGE_INDEX));
                            pageInfo.setCountSize(data.optInt(KEY_ROWCOUNT));
                            // Total pages is a ceiling division: row_count 45 and page_size 20
                            // give 45 % 20 = 5, so 2 + 1 = 3 pages; row_count 40 gives 2. A
                            // page_size of 0 with rows throws ArithmeticException, which the inner
                            // catch reports as a parse error.
                            if (pageInfo.getCountSize() != 0) {
                                if (pageInfo.getCountSize() % pageInfo.getPageSize() == 0) {
                                    pageInfo.setTotolPages(pageInfo.getCountSize() / pageInfo.getPageSize());
                                } else {
                                    pageInfo.setTotolPages(pageInfo.getCountSize() / pageInfo.getPageSize() + 1);
                                }
                            }

                            // A missing list becomes an empty JSON array, so the subclass always
                            // receives array text for paged data.
                            String dataString = data.has(KEY_LIST) ? data.getString(KEY_LIST) : "[]";
                            objects[1] = analysisBelvoRiaData(dataString, dataType, pageInfo, true);
                            if (objects[1] != null && objects[1] instanceof ResponseInfo) {
                                ((ResponseInfo) objects[1]).setPipData(response.getPipeData());
                            }
                        } else {
                            objects[1] = analysisBelvoRiaData(data.toString(), dataType, pageInfo, false);
                            if (objects[1] != null && objects[1] instanceof ResponseInfo) {
                                ((ResponseInfo) objects[1]).setPipData(response.getPipeData());
                            }
                        }
                    } else {
                        // data exists but is not an object, for example an array or a scalar, so
                        // its string form is parsed instead.
                        if (object.has(KEY_DATA)) {
                            objects[1] = analysisBelvoRiaData(object.getString(KEY_DATA), dataType, pageInfo, false);

                            if (objects[1] != null && objects[1] instanceof ResponseInfo) {
                                ((ResponseInfo) objects[1]).setPipData(response.getPipeData());
                            }
                        } else if (!TextUtils.isEmpty(msg)) {
                            // With no data, the message text is handed to the subclass as the
                            // payload.
                            objects[1] = analysisBelvoRiaData(msg, dataType, pageInfo, false);
                            if (objects[1] != null && objects[1] instanceof ResponseInfo) {
                                ((ResponseInfo) objects[1]).setPipData(response.getPipeData());
                            }
                        } else {
                            // Last fallback: the whole envelope as text.
                            objects[1] = analysisBelvoRiaData(object.toString(), dataType, pageInfo, false);
                            if (objects[1] != null && objects[1] instanceof ResponseInfo) {
                                ((ResponseInfo) objects[1]).setPipData(response.getPipeData());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches subclass parse errors and paging failures alike; the flag turns
                    // false and onFailure is notified.
                    Logs.logE(e);
                    objects[0] = false;
                    Logs.logE(e);
                    response.setData(DATA_PARES_ERROR);
                    response.setErrorMsg(DATA_PARES_ERROR);
                    response.setCode(NetErrorCodes.ERROR_DATA_PARSE);
                    onFailure(response);
                }
            } else {
                // For a server error code, data gets codeError's text, while slot 1 and the error
                // message get data's text, else msg's, else an empty string. onFailure is not
                // called on this path.
                objects[0] = false;
                response.setData(codeError(dataType, code, msg));
                String errorText = "";
                if (object.has(KEY_DATA)) {
                    errorText = object.optString(KEY_DATA);
                } else if (object.has(KEY_MSG)) {
                    errorText = object.optString(KEY_MSG);
                }

                objects[1] = errorText;
                response.setCode(code);
                response.setErrorMsg(errorText);
            }
        } catch (JSONException e) {
            // Reached when the body is not valid JSON; slot 1 stays null.
            objects[0] = false;
            Logs.logE(e);
            response.setData(DATA_PARES_ERROR);
            response.setErrorMsg(DATA_PARES_ERROR);
            response.setCode(NetErrorCodes.ERROR_DATA_PARSE);
            onFailure(response);
        }
        return objects;
    }

    /**
     * Returns the input unchanged without headers; each header equal to GZIP_HEADER_NAME with
     * GZIP_VALUE unzips the current string, and a failure logs and returns the text as it was
     * before the failing step.
     */
    private String unGzipData(String response, Header[] headers) {
        if (headers == null || headers.length < 1) {
            return response;
        }

        try {
            for (int i = 0; i < headers.length; i++) {
                if (ApiRequest.GZIP_HEADER_NAME.equals(headers[i].getName())) {
                    if (ApiRequest.GZIP_VALUE.equals(headers[i].getValue())) {
                        response = GZipUtil.unZip(response);
                    }
                }
            }
        } catch (Exception e) {
            Logs.v("HTTP", " GZIP 解压失败");
            Logs.logE(e);
        }

        return response;
    }

    @Override
    public String codeError(int dataType, int code, String msg) {
        // ERROR_NET and 404, 502 to 505 always map to the fixed network-failure text; other codes
        // use the trimmed msg, so code 1001 with msg " bad " gives "bad", and an empty msg falls
        // back to the fixed text.
        switch (code) {
            case NetErrorCodes.ERROR_NET:
            case 404:
            case 502:
            case 503:
            case 504:
            case 505:
                return "网络访问失败";
            default:
                return !TextUtils.isEmpty(msg) ? msg.trim() : "网络访问失败";
        }
    }

    public String getMediatorName() {
        return mediatorName;
    }

    public void setMediatorName(String mediatorName) {
        this.mediatorName = mediatorName;
    }

    /**
     * 解析业务数据
     *
     * @param responseString 未解析过的业务数据
     * @param dataType       dataType
     * @param pageInfo       分页信息，如果没有则为null
     * @param isPage         true为分页的数据 false 不是分页数据
     * @return 返回解析后的业务数据
     */
    public abstract Object analysisBelvoRiaData(String responseString, int dataType, PageInfo pageInfo, boolean isPage) throws Exception;
}
