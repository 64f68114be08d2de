/*
 * Holds a paged bill history grouped by year and month, with a total description, a count and a
 * page count. getBillDateBean flattens every month group into one BillInfo list for the month-bill
 * screen. It copies selected fields from each entry, and each entry also gets its month's total
 * amount.
 */
package com.raldefen.onlinefinance.bean_cg.bill;

import com.raldefen.onlinefinance.bean.BaseBean;
import com.raldefen.onlinefinance.bean.BillInfo;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillDateBean;

import java.util.ArrayList;
import java.util.List;

public class BillTimeBean extends BaseBean {

    public String totalDesc;
    public int totalCount;
    public int totalPage;
    public List<ItemsBean> items;

    /**
     * 转成月账单列表
     */
    public BillDateBean getBillDateBean() {
        BillDateBean billDateBean = new BillDateBean();
        // With no month groups, the result is a BillDateBean with nothing set, not even the
        // subtotal description.
        if (items == null || items.isEmpty()) {
            return billDateBean;
        }
        billDateBean.setSubTotalDesc(totalDesc);
        List<BillInfo> bills = new ArrayList<>();

        for (ItemsBean item : items) {
            List<ItemsBean.ReponseDTOListBean> reponseDTOList = item.reponseDTOList;
            // Months with a null or empty entry list add no bills and are skipped.
            if (reponseDTOList == null || reponseDTOList.isEmpty()) {
                continue;
            }
            for (ItemsBean.ReponseDTOListBean dto : reponseDTOList) {
                BillInfo billInfo = new BillInfo();
                billInfo.setFundAmount(dto.amount);
                billInfo.setFundImage(dto.relationImgSrc);
                billInfo.setFundId(dto.billId);
                billInfo.setFundStatus(dto.status);
                billInfo.setCreateTime(dto.createTime);
                billInfo.setFundTitle(dto.title);
                billInfo.setBankCode(dto.bankCode);
                //月交易总额
                billInfo.setMonthTotalAmount(item.yearMonthTotalAmount);
                bills.add(billInfo);
            }
        }
        billDateBean.setFundList(bills);

        return billDateBean;
    }


    public static class ItemsBean {
        public String year;
        public String month;
        /**
         * Stays -1.0 unless assigned, and that value is then copied into each bill's month total.
         */
        public double yearMonthTotalAmount = -1.0;

        public List<ReponseDTOListBean> reponseDTOList;

        public static class ReponseDTOListBean {
            public long billId;
            public long orderId;
            public double amount;
            public int inOutType;
            public long createTime;
            public String relationImgSrc;
            public String title;
            public int status;
            public String bankCode;
        }
    }
}
