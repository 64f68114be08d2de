package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

/**
 * 旧接口统一返回结果：Result、Message、Data、TotalCount，以及错误码和随请求带回的管道数据
 */
public class ResultInfo implements Serializable {

    /** Result 为 1 时表示成功 */
    public static final int RESULT_OK = 1;

    private int result;
    private String message;
    private Object data;
    private int totalCount;
    private int status;
    private Object pipData;

    public ResultInfo() {
    }

    public ResultInfo(String message, Object data) {
        this.message = message;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /** 错误码（ErrorCode） */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getPipData() {
        return pipData;
    }

    public void setPipData(Object pipData) {
        this.pipData = pipData;
    }

    /** 处理器把 msg.obj 直接提示出来时，提示的是服务器的消息 */
    @Override
    public String toString() {
        return message;
    }
}
