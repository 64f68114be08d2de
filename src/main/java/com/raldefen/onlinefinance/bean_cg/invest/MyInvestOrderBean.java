package com.raldefen.onlinefinance.bean_cg.invest;

/**
 * 订单详情
 */

public class MyInvestOrderBean {
    /**
     * title   : 标题
     * contractUrl  : 合同下载地址
     * riskTipsContractUrl : 风险提示合同地址
     * h5InvestDetailUrl : h5详情地址
     * borrowerHeadImage : 借款人头像地址
     * borrowerNickName : 借款人昵称
     * borrowerUserId : 借款人ID
     * borrowerLoanTimes : 借款人已成功借款次数
     * loanArea : 借款人所在的地区
     * projectType : 借款类型
     * contractAmount : 合同金额
     * borrowRate : 借款利率
     * deadLine : 借款期限
     * deadLineUnit:时间单位
     * publishTime : 发布时间
     * fullSuccessDate : 满标时间
     * interest : 利息
     * orderStatus : 订单状态
     * investedAmount : 投标金额
     * currentPeriod : 当前期数
     * overdueTip : 逾期提示
     */
    public String  title;
    public String  contractUrl;
    public String  riskTipsContractUrl;
    public String  h5InvestDetailUrl;
    public String  borrowerHeadImage;
    public String  borrowerNickName;
    public String  borrowerUserId;
    public int borrowerLoanTimes;
    public String  loanCity;
    public String  loanArea;
    public int  projectType;
    public double  contractAmount;
    public double  borrowRate;
    /**
     * A count whose unit comes from deadLineUnit; read the two together.
     */
    public int deadLine;
    public int deadLineUnit;
    public long publishTime;
    public long  fullSuccessDate;
    public double interest;
    public int orderStatus;
    public double  investedAmount;
    public int currentPeriod;
    public String  overdueTip;
    /**
     * Both ids are longs, while borrowerUserId is a String.
     */
    public long  investOrderId;
    public long  projectId;
    public int borrowerBelvoriaScore;
    public int borrowerGender;


}
