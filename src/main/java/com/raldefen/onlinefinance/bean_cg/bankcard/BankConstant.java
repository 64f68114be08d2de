package com.raldefen.onlinefinance.bean_cg.bankcard;

import com.raldefen.onlinefinance.R;

/**
 * 银行编码与图标；未知编码取 DEFAULT
 */
public enum BankConstant {

    ICBC("ICBC", "工商银行"),
    ABC("ABC", "农业银行"),
    BOC("BOC", "中国银行"),
    CCB("CCB", "建设银行"),
    BOCOM("BOCOM", "交通银行"),
    CMB("CMB", "招商银行"),
    CEB("CEB", "光大银行"),
    CIB("CIB", "兴业银行"),
    CMBC("CMBC", "民生银行"),
    CITIC("CITIC", "中信银行"),
    SPDB("SPDB", "浦发银行"),
    PSBC("PSBC", "邮储银行"),
    PAB("PAB", "平安银行"),
    HXB("HXB", "华夏银行"),
    GDB("GDB", "广发银行"),
    DEFAULT("", "银行");

    public final String Code;
    public final String Name;
    public final int ResourceId;

    BankConstant(String code, String name) {
        this.Code = code;
        this.Name = name;
        this.ResourceId = R.drawable.data_bank_icon;
    }

    public static BankConstant getByCode(String code) {
        if (code != null) {
            for (BankConstant bank : values()) {
                if (bank.Code.equalsIgnoreCase(code)) {
                    return bank;
                }
            }
        }
        return DEFAULT;
    }
}
