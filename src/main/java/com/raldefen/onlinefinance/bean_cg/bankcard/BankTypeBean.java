/*
 * Describes one bank with its id, name, code, withhold support and sequence, plus a selection
 * flag.
 */
package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;

/**
 * 银行类型
 */
public class BankTypeBean implements Serializable {
    public int bankTypeId;
    public String bankName;
    public String bankCode;
    public boolean isSupportWithhold;
    public int sequence;
    //记录用户是否选择了银行
    public boolean isChoosed;
}
