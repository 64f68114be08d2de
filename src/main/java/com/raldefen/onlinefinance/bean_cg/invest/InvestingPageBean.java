/*
 * Holds one page of projects open for investment, an int sold-out flag, and the guidance block
 * that goes with the sold-out state. InvestingBean is a non-static inner class, so each item needs
 * an enclosing page instance. SoldOutGuidanceResponseVO is static and can be created on its own.
 */
package com.raldefen.onlinefinance.bean_cg.invest;

import com.raldefen.onlinefinance.bean.BaseBean;

import java.util.List;

public class InvestingPageBean extends BaseBean {

    /**
     * Null until assigned, so readers must check it before they iterate.
     */
    public List<InvestingBean> items;

    /**
     * 是否已卖完
     */
    public int isSoldOut;
    /**
     * 售完状态提示
     */
    public SoldOutGuidanceResponseVO soldOutGuidanceResponseVO;

    /**
     * Being non-static, each project item keeps a reference to its enclosing page object.
     */
    public class InvestingBean extends BaseBean {

        /**
         * 项目id
         */
        public long projectId;
        /**
         * 标题
         */
        public String title;
        /**
         * 项目状态
         */
        public int projectStatus;
        /**
         * 地区
         */
        public String area;
        /**
         * 城市
         */
        public String city;
        /**
         * 借款金额
         */
        public double contractAmount;
        /**
         * 借款年利率
         */
        public double borrowRate;
        /**
         * 借款次数
         */
        public int loanTimes;
        /**
         * 借款期限
         */
        public int deadline;
        /**
         * 借款期限单位
         */
        public int deadlineUnit;
        /**
         * 发布时间
         */
        public long publishTime;
        /**
         * 正在投资金额
         */
        public double investingAmount;
        /**
         * 昵称
         */
        public String borrowerNickName;
        /**
         * 借款人性别
         */
        public int borrowerGender;
        /**
         * 借款人头像
         */
        public String borrowerHeadImage;
        /**
         * 借款人用户id
         */
        public String borrowerUserId;

        public int borrowerBelvoriaScore;
    }

    /**
     * Its isShow is an int code, not a boolean, so callers compare it to a value.
     */
    public static class SoldOutGuidanceResponseVO extends BaseBean {
        public String title;//标题
        public String content;//详情内容
        public String buttonText;//按钮内容
        public String link; //链接
        public int type;//类型
        public int isShow; //是否显示
        public int pageType;//页面类型
    }
}
