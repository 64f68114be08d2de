/*
 * Integer error codes, mixing negative and positive values.
 */
package com.raldefen.onlinefinance.constant;

public interface ErrorCodes {

    int PERMISSION_DENIED = -1001;
    int ERROR_CODE_26006 = 26006;
    int ERROR_CODE_26007 = 26007;
    int  ERROR_CODE_4001 = -4001;

}
