package com.raldefen.onlinefinance.loan.fastloan.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 极速借款接口的返回，构造时自行解析原始 JSON 文本
 */
public class LoanInfo implements Serializable {

    public final JSONObject data;

    public LoanInfo(String result) {
        data = JSON.parseObject(result);
    }
}
