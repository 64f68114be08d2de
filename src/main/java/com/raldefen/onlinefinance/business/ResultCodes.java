/*
 * Groups integer status codes into nested interfaces by area: general, session, payment, order,
 * account and product. Each constant's value equals the number in its name.
 */
package com.raldefen.onlinefinance.business;

/**
 * 代码配置
 */
public interface ResultCodes {

    /**
     * 公共状态
     */
    public interface GeneralCodes {
        /**
         * These are plain int constants, so callers match a status by number; nothing here maps a
         * code to a message.
         */
        int CODE_10001 = 10001;
        int CODE_1000 = 1000;
    }

    /**
     * Session状态
     */
    public interface SessionCodes {
        int CODE_1012 = 1012;
    }

    /**
     * 充值提现状态
     */
    public interface PaymentCodes {
        int CODE_312 = 312;
        int CODE_313 = 313;
        int CODE_321 = 321;
        int CODE_322 = 322;
    }

    /**
     * 投资状态
     */
    public interface OrderCodes {
        int CODE_501 = 501;
    }

    /**
     * 账户状态
     */
    public interface AccountCodes {
        int CODE_702 = 702;
        int CODE_701 = 701;
        int CODE_703 = 703;
        int CODE_705 = 705;
        int CODE_706 = 706;
        int CODE_708 = 708;
        int CODE_709 = 709;
        int CODE_710 = 710;
        int CODE_711 = 711;
    }

    /**
     * 产品状态
     */
    public interface ProductCodes {
        int CODE_804 = 804;
        int CODE_805 = 805;
    }
}
