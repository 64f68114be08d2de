package com.belvoria.frame.model.response;

/**
 * 一次 HTTP 请求的结果，带回请求的 mediatorName、请求码、地址和 pipeData
 */
public class HttpResponse {

    private String meditorName;
    private int requestId;
    private String requestUrl;
    private Object pipeData;
    private int code;
    private String data;
    private String errorCode = "";
    private String errorMsg = "";

    public HttpResponse(String meditorName) {
        this.meditorName = meditorName;
    }

    public String getMeditorName() {
        return meditorName;
    }

    public void setMeditorName(String meditorName) {
        this.meditorName = meditorName;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Object getPipeData() {
        return pipeData;
    }

    public void setPipeData(Object pipeData) {
        this.pipeData = pipeData;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * 从不返回 null，没有错误码时为 ""
     */
    public String getErrorCode() {
        return errorCode == null ? "" : errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * 2xx 为成功
     */
    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /**
     * 非 2xx 时能否从输入流读到内容：HttpURLConnection 对 4xx/5xx 的 getInputStream 会抛异常，
     * 只有 1xx/3xx 可读
     */
    public boolean canReadError() {
        return code > 0 && code < 400 && !isSuccess();
    }

    @Override
    public String toString() {
        return "code:" + code + " requestId:" + requestId + " url:" + requestUrl
                + " errorCode:" + errorCode + " errorMsg:" + errorMsg + "\n" + data;
    }
}
