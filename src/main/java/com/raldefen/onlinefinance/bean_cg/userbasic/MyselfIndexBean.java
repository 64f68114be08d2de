package com.raldefen.onlinefinance.bean_cg.userbasic;

import java.io.Serializable;

/**
 * 描述：账户中心首页综合数据信息表
 */
public class MyselfIndexBean implements Serializable {

    /**
     * balanceAmount : 0
     * wealthAmountTotal : 0
     * investorActive : 2
     * borrowerActive : 2
     * giftTip : 2
     * borrowTip : 2
     * belvoriaScore : 0
     * evaluationLevel : 1  // 1 初级   2中级  3高级
     * headImage :
     * nickName :
     * guaranteeRecordNum : 2  //是否有担保记录 0没有 1有
     * belvoriaScoreTip : 2  // 1 is false  2.  is true
     */

      public int borrowTip;                  // 借款提醒   1是  2否
      public int giftTip;                    // 有赠送更多松果时给出提醒
      public int investorActive;             // 投资人激活情况  1是  2否
      /**
       * Unlike the neighbouring 1-yes flags, 2 means yes here; an unset int reads 0, which matches
       * neither value.
       */
      public int belvoriaScoreTip;             // 多次使用后有松果提醒   2是   1否
      public int belvoriaScore;               // 松果数  int类型
      public int borrowerActive;            // 借款人激活情况  1是  2否
      public int guaranteeRecordNum;        // 是否有担保记录 0没有 1有

      /**
       * These start as empty strings rather than null, so they need no null check unless null is
       * assigned later.
       */
      public String headImage = "";              // 用户头像
      public String nickName = "";               // 用户昵称

      public double balanceAmount;                // 可用余额
      public double wealthAmountTotal;            // 统计总额
      public int evaluationLevel;           //1 初级   2中级  3高级
      public int isFreeInvest;              //是否开通定投标 0 未开通 1 开通
      public int isOpenAutoInvest;          //是否开启自动投标 0未开启 1 开启
}
