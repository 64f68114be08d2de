package com.raldefen.onlinefinance.im.model;

import com.belvoria.frame.model.response.PageInfo;

/**
 * 接口返回结果：解析后的数据、分页信息，以及请求时带下去、随结果带回的管道数据
 */
public class ResponseInfo {

    private Object data;
    private PageInfo pageInfo;
    private boolean cache;
    private Object pipData;

    public ResponseInfo() {
    }

    public ResponseInfo(Object data, PageInfo pageInfo, boolean cache) {
        this.data = data;
        this.pageInfo = pageInfo;
        this.cache = cache;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public Object getPipData() {
        return pipData;
    }

    public void setPipData(Object pipData) {
        this.pipData = pipData;
    }
}
