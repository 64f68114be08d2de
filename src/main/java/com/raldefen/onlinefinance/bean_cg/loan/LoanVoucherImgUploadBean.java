package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class LoanVoucherImgUploadBean implements Serializable {

    private String imgUrl;
    private String imgThumbnailUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgThumbnailUrl() {
        return imgThumbnailUrl;
    }

    public void setImgThumbnailUrl(String imgThumbnailUrl) {
        this.imgThumbnailUrl = imgThumbnailUrl;
    }
}
