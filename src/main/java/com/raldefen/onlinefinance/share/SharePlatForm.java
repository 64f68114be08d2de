package com.raldefen.onlinefinance.share;

import java.io.Serializable;

/**
 * 分享平台：platForm 为平台键（WEIXIN_FRIEND、qq、SMS、belvoria_circle ...），name 为显示名
 */
public class SharePlatForm implements Serializable {
    private static final long serialVersionUID = 1L;
    public String platForm;
    public String name;

    public SharePlatForm() {
    }

    public SharePlatForm(String platForm, String name) {
        this.platForm = platForm;
        this.name = name;
    }
}
