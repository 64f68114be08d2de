package com.raldefen.onlinefinance.bean_cg.operate;

import java.io.Serializable;

public class IndexCopyBean implements Serializable {

    private String borrowTitle;
    private String borrowDesc;

    public String getBorrowTitle() {
        return borrowTitle;
    }

    public void setBorrowTitle(String borrowTitle) {
        this.borrowTitle = borrowTitle;
    }

    public String getBorrowDesc() {
        return borrowDesc;
    }

    public void setBorrowDesc(String borrowDesc) {
        this.borrowDesc = borrowDesc;
    }
}
