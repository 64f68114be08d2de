/*
 * Integer codes for network failure and reply parse failure, read by BaseResponseHandler.
 */
package com.raldefen.onlinefinance.net;

/**
 * 网络错误码
 */
public interface NetErrorCodes {
    int ERROR_NET = -0x00ffffff;


    /**
     * 数据解析错误
     */
    int ERROR_DATA_PARSE = -0x0000fff2;

}
