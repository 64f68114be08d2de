/*
 * Holds the key strings for persisted preferences and the server result codes and states, as
 * interface constants grouped by use.
 */
package com.raldefen.onlinefinance.constant;

public final class CommonConstants {

    /**
     * 持久化缓存key
     */
    public interface PrefKeys {
        String KEY_LATEST_ACCOUNT = "latest_account";
        String KEY_LAST_USER_ID = "lastuserid";
        String KEY_NICKNAME = "nickname";
        String KEY_HEAD_IMAGE = "headimage";
        String KEY_MOBILE_NO = "mobileNo";
        String KEY_FAST_LOAN = "fastLoan";
        String KEY_FAST_LOAN_DIALOG_FROM_H5 = "fastLoanShowDialogFromH5";
    }

    /**
     * 返回码
     */
    public interface ResultCode {
        /**
         * Codes and statuses are strings, while STATE_IDLE and STATE_BUSY are ints, so each must
         * be compared with a value of its own type.
         */
        String RESULT_CODE_SUCCESS = "0000";
        String RESULT_CODE_2008 = "2008";
        String STATUS_SUCCESS = "SUCCESS";
        String STATUS_PROCESSING = "PROCESSING";
        int STATE_IDLE = 0;
        int STATE_BUSY = 1;
    }
}
