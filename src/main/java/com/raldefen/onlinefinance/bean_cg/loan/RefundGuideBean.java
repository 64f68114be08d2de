/*
 * Carries a refund-guide banner setup: an image, a link address and a title, with two int flags
 * read through boolean helpers.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

import com.raldefen.onlinefinance.bean.BaseBean;

public class RefundGuideBean extends BaseBean {

    // 标志位为2时表示开启
    public int isRepaymentActivity;
    public String imgUrl;
    public String addressUrl;
    public int isUpdateLimit;
    public String title;

    public boolean isRepaymentActivity() {
        return isRepaymentActivity == 2;
    }

    /**
     * Same rule as the activity flag, so the field's default 0 reads as false.
     */
    public boolean isUpdateLimit() {
        return isUpdateLimit == 2;
    }
}
