/*
 * Holds an audit's type, status and request number; the two constants give the PASS and
 * WAITING_APPROVE status strings.
 */
package com.raldefen.onlinefinance.bean_cg.bankcard;

import java.io.Serializable;

public class HostBankResponse implements Serializable{

    public static final String STATUS_PASS = "PASS";
    public static final String STATUS_WAITING = "WAITING_APPROVE";
    public String auditType;
    public String auditStatus;
    public String requestNo;
    private long orderId;
}
