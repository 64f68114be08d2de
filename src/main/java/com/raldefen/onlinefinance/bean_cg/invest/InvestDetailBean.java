package com.raldefen.onlinefinance.bean_cg.invest;

/**
 * 投资详细bean
 */
public class InvestDetailBean {
    /**
     * 项目标题
     */
    public String projectTitle;
    /**
     * 借款人
     */
    public String borrowerUserId;
    /**
     * 头像
     */
    public String borrowerHeadImage;
    /**
     * 项目id
     */
    public long projectId;
    /**
     * 项目发布时间
     */
    public long publishTime;
    /**
     * 满标时间
     */
    public long fullSuccessDate;
    /**
     * 订单状态
     */
    public int orderStatus;
}
