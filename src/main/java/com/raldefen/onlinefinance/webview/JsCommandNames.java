/*
 * String constants that name JavaScript bridge commands. Fields of an interface are implicitly
 * public, static and final, so any class can read them as JsCommandNames.X without implementing
 * the interface. Each value is a plain, case-sensitive string, so renaming a value changes the
 * text that is matched, while renaming a field does not.
 */
package com.raldefen.onlinefinance.webview;

/**
 * Js命令常量
 */
public interface JsCommandNames {
    /**
     * 安卓登录
     */
    String LOGIN = "login";
    /**
     * Undocumented constants such as this one and LOGOUT below are used by value only, so the
     * string literal is what has to stay stable.
     */
    String SEND_LOGIN_DATA = "sendLoginData";
    String LOGOUT = "logout";
    /**
     * 组队聊天
     */
    String CREATE_GROUP_CHAT = "createGroupChat";
    /**
     * 设置 webview
     */
    String SET_WEB_VIEW = "setWebView";
    /***
     * 获取系统数据
     */
    String GET_SYSTEM_INFO = "getSystemInfo";
    /***
     * 分享
     */
    String SET_SHARE = "setShare";
    /**
     * A constant's value can differ in case from its field name, as with TEL and "tel", so compare
     * against the value and not the name.
     */
    String TEL = "tel";
    /***
     * 复制
     */
    String COPY = "copy";
    /***
     * 设置原生导航
     */
    String SET_NAV = "setNav";
    /**
     * 获取 app 数据
     */
    String GET_APP_DATA = "getAppData";
    /***
     * 显示弹窗
     */
    String SHOW_POPUP = "showPopop";
    /***
     * 跳转
     */
    String GO_TO_PAGE = "goToPage";
    /***
     * 获取位置
     */
    String GET_POSITION = "getPosition";
    /***
     * 返回上一页
     */
    String GO_BACK = "goBack";
    /**
     * The value is the exact field-name text in camel case, as with most constants here.
     */
    String SET_NATIVE_VIEW = "setNativeView";
    /***
     * 千校儿
     */
    String QIAN_XIAO_ER = "qianXiaoEr";

    /**
     * 活动列表
     */
    String ACTIVITY_LIST = "activityList";
    /**
     * 风险黑名单
     */
    String BLACK_LIST = "blackList";
    /**
     * 投资页面
     */
    String INVEST_LIST = "investList";

    /**
     * 担保机构列表
     */
    String GUARANTEE_LIST = "guaranteeList";

    /***
     * 加急借款
     */
    String SPEED_LOAN_HOME = "speedLoanHome";

    /***
     * 公司简介
     */
    String CORPS = "corps";


    /***
     * 联系人
     */
    String CONTACT_LOAN_USER = "contactLoanUser";

    /***
     * 更换或绑定银行卡
     */
    String CHANGE_OR_BIND_BANK_CARD = "changeOrBindBankCard";

    /***
     * 应还款列表
     */
    String BILL_LIST = "billList";

    /***
     * 还款中的借款列表
     */
    String LOAN_BID_IS_RETURNED = "loanBidIsReturned";

    /***
     * 借款还款详情
     */
    String LOAN_REPAY_DETAIL = "loanRepayDetail";

    /**
     * 机构担保认证
     */
    String GUARANTEE_IDENTIFY = "guaranteeIdentify";

    /**
     * No comment covers this one, so its meaning rests only on where its value is compared.
     */
    String EVALUATE_INVESTIGATION_USER = "evaluateInvestigationUser";

    String SET_VOUCHER = "setVoucher";

    /***
     * 跳转到开户
     */
    String OPEN_ACCOUNT = "openAccount";

    /***
     * 跳转到法大大认证
     */
    String FADADA_AUTH = "fadadaAuth";


    /**
     * REPAY_NOW, ADVANCE_REPAY and CANCEL_LOAN are a group with no comments. The extra space
     * before the literal in ADVANCE_REPAY does not change its value.
     */
    String REPAY_NOW = "repayNow";


    String ADVANCE_REPAY =  "advanceRepay";


    String CANCEL_LOAN = "cancelLoan";

    /**
     * 合同
     */
    String NI_WO_FINANCIAL_LOAN_CONTRACT = "niWoFinancialLoanContract";

    /**
     * The last constant. Any new command name added below must get a value that no other field
     * already uses, or the two commands could not be told apart by string.
     */
    String MY_ORDER_CONTRACT = "myOrderContract";


}
