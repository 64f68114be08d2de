/*
 * Groups the user's bank card, withhold and rebind flags, rebind check details and the expected
 * audit time.
 */
package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;

public class UserBankInfoBean implements Serializable{
    public UserBankCardBean bankCard;
    public boolean isSupportWithhold; //标识是否有维护代扣信息
    public boolean hasRebindApply;  //标识是否提交过重新绑卡申请 true: 已申请
    public RebindCardCheckBean rebindCheck;
    public long expectAuditTime; // 预计审核完成时间
    public boolean expectAuditTimeIsToday; //预计审核日期是否为当天
    //银行卡OCR开关
    public int bankCardOcrSwitch = 0;
}
