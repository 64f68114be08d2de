/*
 * Wraps two nested holders: one for the borrower's profile details and one for the borrower's loan
 * record counts and amounts. Both are static, so neither holds a reference to an outer instance.
 */
package com.raldefen.onlinefinance.bean_cg.bid;

import com.raldefen.onlinefinance.bean.BaseBean;

public class PersonDrawBean extends BaseBean {

    public BorrowUserPortraitDataBean borrowUserPortraitData;
    public BelvoriaLoanRecordDataBean belvoriaLoanRecordData;

    public static class BorrowUserPortraitDataBean{

        /**
         * Values are kept as strings. Several start as "0" or an empty string, so an unpopulated
         * object still returns non-null text. headImage, realName, identityCard and mobilePhone
         * start as null.
         */
        public String headImage;
        public String realName;
        public String identityCard;
        public String mobilePhone;
        public String score = "0";
        public String scoreLevel = "";
        public String beatOther = "0";
        public String socialSecurityConsMonth = "";
        public String isHasHouse = "0";
        public String isHasCar = "0";
        public String m3ApplyNum = "";
        public String m6ApplyNum = "";
        public String assessTime = "";
        public String phoneOnlineTime = "";
        public String overdue = "0";
        public String otherOverdue = "1";

    }

    /**
     * Counts are ints and amounts are doubles, all 0 until populated.
     */
    public static class BelvoriaLoanRecordDataBean{
        public int successProjectNum;
        public double inRepaymentAmount;
        public int settlementNum;
        public double inOverdueAmount;
        public double settlementAmount;
        public int inOverdueNum;
        public int inRepaymentNum;

    }

}
