package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * H5 二级页用的网页控件（带 JS 桥，见 JsWebView）
 */
public class MyWebView extends JsWebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
