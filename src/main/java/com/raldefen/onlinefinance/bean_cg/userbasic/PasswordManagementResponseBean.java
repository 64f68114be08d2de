/*
 * Carries a user's password and account settings as int status codes, with constants that name the
 * valid codes for each field. Every int field starts at 0, which matches the OFF constants and
 * ACCOUNT_STATUS_NOT_OPEN, so a bean nobody has filled in reads as nothing configured. Only
 * isOpenNonePwdInvest turns a code into a boolean; callers compare the other getters with the
 * constants themselves.
 */
package com.raldefen.onlinefinance.bean_cg.userbasic;

/**
 * TODO(密码管理)
 */
public class PasswordManagementResponseBean {
	public static final int ACCOUNT_STATUS_NOT_OPEN = 0; // 未开通
	public static final int ACCOUNT_STATUS_NOT_ACTIVE = 1; // 未激活
	public static final int ACCOUNT_STATUS_ACTIVE = 2; // 激活
	
	private int loginPwdSettingStatus; // 登陆密码设置状态（0 未设置 1 已设置）
	private int gesturePwdSettingStatus; // 手势密码设置状态（0 未设置 1 已设置）
	
	private int nonePwdInvestStatus; // 免密投标设置状态(0 未设置 1 已设置开通免密投标)
	/**
	 * Expected to hold ACCOUNT_STATUS_NOT_OPEN, ACCOUNT_STATUS_NOT_ACTIVE or
	 * ACCOUNT_STATUS_ACTIVE, but the setter stores any int without a range check.
	 */
	private int accountStatus; // 账户状态(0 未开通 1 未激活 2 激活)
	/**
	 * Uses the same 0/1 encoding as FINGER_PRINT_PWD_STATUS_OFF and FINGER_PRINT_PWD_STATUS_ON.
	 */
	private int fingerPrintPwdSettingStatus; //指纹密码设置状态
	public static final int LOGIN_PWD_STATUS_ON = 1; //已设置登陆密码
	public static final int LOGIN_PWD_STATUS_OFF  = 0; //未设置登陆密码
	
	public static final int GESTURE_PWD_STATUS_ON = 1;//已设置手势密码
	public static final int GESTURE_PWD_STATUS_OFF = 0;//未设置手势密码
	
	public static final int FINGER_PRINT_PWD_STATUS_ON = 1;//已设置指纹密码
	public static final int FINGER_PRINT_PWD_STATUS_OFF = 0;//未设置指纹密码
	
	public static final int NONE_PWD_STATUS_ON = 1; //已开通免密投标
	public static final int NONE_PWD_STATUS_OFF = 0;//未开通免密投标
	
	private int autoRepaymentStatus;//自动还款状态 （0 未设置，1 已设置）
	public static final int AUTO_REPAYMENT_STATUS_ON = 1; //自动还款已设置（0 未设置，1 已设置）
	public static final int AUTO_REPAYMENT_STATUS_OFF = 0;//自动还款未设置
	private int existNotSettlementLoan;//是否存在未结清的借款（0 不存在， 1 存在）
	/**
	 * Compare getExistNotSettlementLoan() with this value; any other code, including the default
	 * 0, means no unsettled loan.
	 */
	public static final int EXIST_NOT_SETTLE_LOAN = 1;

	public int getLoginPwdSettingStatus() {
		return loginPwdSettingStatus;
	}

	public void setLoginPwdSettingStatus(int loginPwdSettingStatus) {
		this.loginPwdSettingStatus = loginPwdSettingStatus;
	}

	public int getGesturePwdSettingStatus() {
		return gesturePwdSettingStatus;
	}

	public void setGesturePwdSettingStatus(int gesturePwdSettingStatus) {
		this.gesturePwdSettingStatus = gesturePwdSettingStatus;
	}
	public int getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}

	public int getNonePwdInvestStatus() {
		return nonePwdInvestStatus;
	}

	public void setNonePwdInvestStatus(int nonePwdInvestStatus) {
		this.nonePwdInvestStatus = nonePwdInvestStatus;
	}

	public int getFingerPrintPwdSettingStatus() {
		return fingerPrintPwdSettingStatus;
	}

	public void setFingerPrintPwdSettingStatus(int fingerPrintPwdSettingStatus) {
		this.fingerPrintPwdSettingStatus = fingerPrintPwdSettingStatus;
	}
	
	/**
	 * True only when the status equals NONE_PWD_STATUS_ON (1); 0 or any unexpected code, such as
	 * 2, gives false.
	 */
	public boolean isOpenNonePwdInvest() {
		return nonePwdInvestStatus == NONE_PWD_STATUS_ON;
	}

	public int getAutoRepaymentStatus() {
		return autoRepaymentStatus;
	}

	public void setAutoRepaymentStatus(int autoRepaymentStatus) {
		this.autoRepaymentStatus = autoRepaymentStatus;
	}

	public int getExistNotSettlementLoan() {
		return existNotSettlementLoan;
	}

	public void setExistNotSettlementLoan(int existNotSettlementLoan) {
		this.existNotSettlementLoan = existNotSettlementLoan;
	}
}
