package com.raldefen.onlinefinance.bean_cg.bill;

import java.io.Serializable;

public class BillProjectChildBean implements Serializable {

    public String title;
    public String statusDesc;
    public int amount;
    public String createTime;
    public String billId;
    private boolean showAnim;

    public boolean isShowAnim() {
        return showAnim;
    }

    public void setShowAnim(boolean showAnim) {
        this.showAnim = showAnim;
    }
}
