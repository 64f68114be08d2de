/*
 * Presents a bottom sheet with instant-message, phone and cancel buttons, and reports the first
 * two choices to a ConsultListener. Window styling and content are applied in onCreate, which the
 * platform runs during the first show. The overridden show then stretches the window to the full
 * screen width. Each button closes the dialog before the listener is told.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.raldefen.onlinefinance.R;

public class BillConsultDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private ConsultListener listener;

    public BillConsultDialog(Context context, ConsultListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title must happen before setContentView below, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting gravity on the existing attributes object anchors the sheet to the bottom of the
        // screen, and the platform's input-method animation is reused for its entry and exit.
        params.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);

        this.setContentView(R.layout.dialog_bill_consult);

        initView();
    }

    @SuppressWarnings("deprecation")
    public void initView() {
        Button im = (Button) findViewById(R.id.bn_im);
        Button phone = (Button) findViewById(R.id.bn_phone);
        Button cancel = (Button) findViewById(R.id.bn_cancel);

        // The phone button label appends the number from string resources, so changing the number
        // needs no code change.
        phone.setText("联系客服 " + mContext.getString(R.string.server_phone));

        im.setOnClickListener(this);
        phone.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_im:
                // dismiss comes first in each branch, so the listener runs after the sheet has
                // started closing.
                dismiss();
                listener.onImClicked();
                break;
            case R.id.bn_phone:
                dismiss();
                listener.onPhoneClicked();
                break;
            case R.id.bn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Width is applied after super.show, once onCreate has configured the window. For example,
        // on a screen 1080 pixels wide, lp.width becomes 1080.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getScreenWidth(mContext);
        getWindow().setAttributes(lp);
    }

    public int getScreenWidth(Context context) {
        //得到屏幕的宽
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Returns the pixel width of the default display, not the width of the hosting activity
        // window.
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public interface ConsultListener {
        public void onImClicked();

        public void onPhoneClicked();
    }
}
