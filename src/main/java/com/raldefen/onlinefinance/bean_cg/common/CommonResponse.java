package com.raldefen.onlinefinance.bean_cg.common;

import java.io.Serializable;

/**
 * 新接口的统一返回：respCode（"0000" 为成功）、message，以及 data 的原始 JSON 文本
 */
public class CommonResponse implements Serializable {

    private String respCode;
    private String message;
    private String data;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
