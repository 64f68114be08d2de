package com.raldefen.onlinefinance.constant;

/**
 * 应用常量：H5 页面地址、通用地址和还款方式。
 * The page addresses are built on ServerConfig's getters when the nested class is first used, so
 * the server setting in force at that time applies.
 */
public class OnlineConstant {

    /**
     * H5 页面（ServerConfig.getH5Url() + 路径）
     */
    public static class H5Urls {
        private static final String H5_HOST = ServerConfig.getH5Url();

        /** 关于我们 */
        public static final String URL_ABOUT_US = H5_HOST + "/h5/about.html";
        /** 注册服务协议 */
        public static final String URL_AGREEMENT_BELVORIA = H5_HOST + "/h5/agreement/register.html";
        /** 绑定银行卡说明 */
        public static final String URL_BANK_CARD_BINDING = H5_HOST + "/h5/bankcard/binding.html";
        /** 银行限额说明 */
        public static final String URL_BANK_LIMIT = H5_HOST + "/h5/bankcard/limit.html";
        /** 信用分 */
        public static final String URL_BELVORIA_SCORE = H5_HOST + "/h5/score.html";
        /** 能力指数 */
        public static final String URL_CAPABILITY_INDEX = H5_HOST + "/h5/capability.html";
        /** 通讯录授权帮助 */
        public static final String URL_CONTACTS_HELP = H5_HOST + "/h5/help/contacts.html";
        /** 信用借开放城市 */
        public static final String URL_CREDIT_LOAN_CITY = H5_HOST + "/h5/creditloan/city.html";
        /** 安全保障 */
        public static final String URL_INSURANCE = H5_HOST + "/h5/insurance.html";
        /** 新手课堂 */
        public static final String URL_NOVICE_HELP = H5_HOST + "/h5/help/novice.html";
        /** 充值 */
        public static final String URL_RECHARGE = H5_HOST + "/h5/recharge.html";
        /** 学堂项目 */
        public static final String URL_SCHOOL_PROJECT = H5_HOST + "/h5/school/project.html";
        /** 签到活动 */
        public static final String URL_SIGN_ACTIVITY = H5_HOST + "/h5/activity/sign.html";
    }

    /**
     * 通用地址
     */
    public static class UrlConstants {
        /** 学堂项目，同 H5Urls.URL_SCHOOL_PROJECT */
        public static final String URL_SCHOOL_PROJECT = H5Urls.URL_SCHOOL_PROJECT;
    }

    /**
     * 还款方式，Value 为接口中的取值（同 Dictionary.RepaymentType）。
     */
    public enum RepaymentType {
        /** 到期还本息 */
        EXPIRE_PRINCIPAL_INTEREST(1, "到期还本息", "到期一次性还本付息"),
        /** 等额本息 */
        MONTHLY_PRINCIPAL_INTEREST(2, "等额本息", "按月等额本息"),
        /** 每月付息 */
        MONTHLY_INTEREST(3, "每月付息", "按月付息，到期还本");

        public final int Value;
        public final String ShortDesc;
        public final String FullDesc;

        RepaymentType(int value, String shortDesc, String fullDesc) {
            this.Value = value;
            this.ShortDesc = shortDesc;
            this.FullDesc = fullDesc;
        }

        /**
         * Null for a value that names no repayment type.
         */
        public static RepaymentType getByValue(int value) {
            for (RepaymentType type : values()) {
                if (type.Value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * 按 FullDesc 查找；找不到时为 null。
         */
        public static RepaymentType getByDesc(String desc) {
            for (RepaymentType type : values()) {
                if (type.FullDesc.equals(desc)) {
                    return type;
                }
            }
            return null;
        }
    }
}
