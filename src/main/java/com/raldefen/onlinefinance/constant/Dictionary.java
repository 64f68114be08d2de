/*
 * Maps numeric codes to the Chinese labels shown for gender and repayment type, and holds grouped
 * integer and string constants for keys, loan status, kinds and steps. Both lookups compare
 * against constants declared in this class and fall back to a default label, so neither returns
 * null or an empty string.
 */
package com.raldefen.onlinefinance.constant;

public class Dictionary {
    /**
     * 根据性别值获取性别名称
     *
     * @param i
     * @return
     */
    public static String getGenderName(int i) {
        // 1 (GENDER_MALE) gives "男" and 2 (GENDER_FEMALE) gives "女". Any other value, including
        // GENDER_UNKNOWN 0 or a negative number, gives "未知". The empty initial value is always
        // overwritten.
        String type = "";
        if (i == GENDER_MALE) {
            type = "男";
        } else if (i == GENDER_FEMALE) {
            type = "女";
        } else {
            type = "未知";
        }
        return type;
    }

    /**
     * String keys for passing values. "status", "title", "type" and "url" have the same values as
     * fields in FlowConstants.ExtraKeys, so a value stored under one constant can be read with the
     * other.
     */
    public static class IntentKeys {

        public static final String KEY_STATUS = "status";
        public static final String KEY_TITLE = "title";
        public static final String KEY_TYPE = "type";
        public static final String KEY_URL = "url";
        public static final String KEY_ORDER_ID = "orderId";
        public static final String KEY_PROJECT_ID = "projectId";
        public static final String KEY_PROJECT_STATUS = "projectStatus";
        public static final String KEY_PROJECT_TYPE = "projectType";
        public static final String KEY_OBJECT = "object";
    }

    /**
     * getDesc compares these numbers by value, so they must stay distinct from one another.
     */
    public static class RepaymentType {
        public static final int REPAY_AT_MATURITY = 1;  //到期还本息
        public static final int REPAY_EQUAL_PRINCIPAL = 2;  //等额本息
        public static final int REPAY_MONTHLY_INTEREST = 3;  //每月付息

        /**
         * Checks 3 and then 2; every other code, including 1 and unknown values such as 0 or 9,
         * falls to "到期还本息". Example: getDesc(2) returns "等额本息", and getDesc(7) returns "到期还本息".
         */
        public static String getDesc(int code) {
            String desc = "";
            if (code == REPAY_MONTHLY_INTEREST) {
                desc = "每月付息";
            } else if (code == REPAY_EQUAL_PRINCIPAL) {
                desc = "等额本息";
            } else {
                desc = "到期还本息";
            }
            return desc;
        }
    }

    public static class KindValues {
        public static final int KIND_A = 1;
        public static final int KIND_B = 2;
        public static final int KIND_C = 3;

    }

    public static class StepValues {
        public static final int STEP_1 = 1;
        public static final int STEP_2 = 2;
        public static final int STEP_3 = 3;
        public static final int STEP_4 = 4;
        public static final int STEP_5 = 5;
    }

    /**
     * The loan status values run from 1 through 5 without gaps.
     */
    public static class LoanStatus {
        public static final int STATUS_INIT = 1;
        public static final int STATUS_PENDING = 2;
        public static final int STATUS_DONE = 3;
        public static final int STATUS_CLOSED = 4;
        /**
         * 失败
         */
        public static final int STATUS_FAIL = 5;

        /**
         * Nested inside LoanStatus, so callers reach these as LoanStatus.ResultErrorCode fields;
         * the codes are grouped by hundreds.
         */
        public static class ResultErrorCode {

            public static final int CODE_100 = 100;
            public static final int CODE_101 = 101;
            public static final int CODE_102 = 102;
            public static final int CODE_103 = 103;
            public static final int CODE_104 = 104;
            public static final int CODE_105 = 105;
            public static final int CODE_106 = 106;
            public static final int CODE_107 = 107;

            public static final int CODE_108 = 108;
            public static final int CODE_200 = 200;
            public static final int CODE_201 = 201;

            public static final int CODE_300 = 300;
            public static final int REPAYMENT_OVERDUE = 301;
            public static final int CODE_302 = 302;

            public static final int CODE_400 = 400;
            public static final int CODE_401 = 401;
            public static final int CODE_402 = 402;
            public static final int CODE_403 = 403;

            public static final int CODE_500 = 500;
            public static final int CODE_501 = 501;
            public static final int CODE_502 = 502;
            public static final int CODE_503 = 503;
            public static final int CODE_504 = 504;
            public static final int CODE_505 = 505;
            public static final int CODE_506 = 506;
            public static final int CODE_507 = 507;

        }

    }

    public static class PlatformNames {
        public static final String PLATFORM_KAOLA = "kaolalicai";
        public static final String PLATFORM_HONGTE = "hongte";
        public static final String PLATFORM_TUANDAI = "tuandai";
        public static final String PLATFORM_APP = "app";
    }

    /**
     * GENDER_MALE_ALT and GENDER_FEMALE_ALT equal GENDER_MALE and GENDER_FEMALE, so getGenderName
     * gives the same label whichever of the pair a caller passes.
     */
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_MALE_ALT = 1;
    public static final int GENDER_FEMALE_ALT = 2;

}
