/*
 * Turns numeric loan status codes into display text. getStatusText serves list status codes, while
 * getDetailText uses a separate scheme where a coarse status is refined by a three-digit
 * subStatus. Unmatched codes return an empty string, and some results contain "\n" for two-line
 * display.
 */
package com.raldefen.onlinefinance.ui.activity.index.bean;

public class LoanStatusHelper {


    /**
     * 状态文案
     */
    public static String getStatusText(int status, int subStatus) {
        // The empty default is what callers get for any status not listed, such as 0 or 14.
        String content = "";
        switch (status) {
            case 1://尽调
                content = "等待尽调";
                break;
            case 11://等待发布-已尽调
                content = "等待发布";
                break;
            case 2://尽调中
                content = "尽调中";
                break;
            case 12://审核中-已尽调
                content = "审核中";
                break;
            case 3://担保中
                content = "担保中";
                break;
            case 4: //投资中
                content = "投资中";
                break;
            case 5://还款中
                content = "还款中";
                break;
            case 6://逾期
                content = "还款逾期";
                break;
            case 7://流标
                content = "已流标";
                break;
            case 8://已结束
                content = "已结束";
                break;
            case 9: //严重逾期
                content = "严重逾期";
                break;
            case 10://已结清
                content = "严重逾期\n已结清";
                break;
            case 13:
                // Status 13 is the only list case that reads subStatus: subStatus 4 gives the
                // approved-pending text, and any other value gives "借款退回".
                if (subStatus == 4) {
                    content = "审核通过\n待确认";
                } else {
                    content = "借款退回";
                }
                break;
        }
        return content;
    }

    /**
     * 详情页状态
     */
    public static String getDetailText(int status, int subStatus) {
        String statusDetail = "";

        switch (status) {
            case 1://审核中-尽调，待发布和借款退回
                // SubStatus 101, 107 or 108 mean returned, 106 means approved and awaiting
                // confirmation, and all other values fall back to "审核中".
                if (subStatus == 101 || subStatus == 107 || subStatus == 108) {
                    statusDetail = "借款退回";
                } else {
                    if (subStatus == 106)
                        statusDetail = "审核通过\n待确认";
                    else
                        statusDetail = "审核中";
                }
                break;
            case 2:
                if (subStatus == 201) {
                    statusDetail = "放款中";
                } else {
                    statusDetail = "投资中";
                }
                break;
            case 3:
                if (subStatus == 300) {
                    statusDetail = "还款中";
                } else if (subStatus == 301) {
                    statusDetail = "还款逾期";
                } else if (subStatus == 302) {
                    statusDetail = "严重逾期";
                } else {
                    // Any subStatus beyond 300–302 still shows a generic overdue label.
                    statusDetail = "逾期";
                }
                break;
            case 4:
                if (subStatus == 402) {
                    // Only 402 marks a settled severe overdue; for example, 401 shows "已结束".
                    statusDetail = "严重逾期\n已结清";
                } else {
                    statusDetail = "已结束";
                }
                break;
            case 5:
                statusDetail = "已流标";
                break;
        }
        return statusDetail;
    }
}
