/*
 * Asks the user to rate the app in a store, send feedback, or decline, using a custom dialog built
 * in the constructor. Whichever button is pressed, the overridden dismiss writes a boolean
 * preference under a key ending in the current user id. That means declining records the flag just
 * as the other two choices do. The rating choice waits one second after closing before it looks up
 * a store package and opens it.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.MyFeedBackActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;

/**
 * 应用市场评价对话框
 */
public class MarketCommentDialog extends Dialog implements View.OnClickListener {
    private TextView commentView;
    private TextView feedbackView;
    private TextView giveUpView;
    private View rootView;
    private BelvoRiaBaseActivity mContext;

    public MarketCommentDialog(BelvoRiaBaseActivity context) {
        super(context, R.style.MyDialog);
        mContext = context;
        // initView must run before setContentView, because it creates rootView.
        initView();
        setContentView(rootView);
    }

    private void initView() {
        rootView = View.inflate(mContext, R.layout.dialog_comment_market, null);
        giveUpView = (TextView) rootView.findViewById(R.id.market_giveup);
        feedbackView = (TextView) rootView.findViewById(R.id.market_tickling);
        commentView = (TextView) rootView.findViewById(R.id.markent_comment);
        giveUpView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        commentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.markent_comment:
                // The delayed task is posted on the click thread and runs after the dismiss below.
                // If no store package name is found, a toast is shown instead of opening a store.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String markerPkgName = MarketHelper.getInstance().getMarketPackageName(mContext);
                        if (StringUtil.isEmpty(markerPkgName)) {
                            ToastUtil.showScreenWidthToast(mContext, "不存在相对应的应用市场");
                        } else {
                            String thirdPkgName = AppMarketHelper.getInstance().getTopPackage(mContext);
                            MarketHelper.getInstance().openAppMarket(thirdPkgName, markerPkgName, mContext);
                        }
                    }
                }, 1000);
                this.dismiss();
                break;
            case R.id.market_tickling:
                // A user with an empty id is sent to login instead of to the feedback screen.
                if (StringUtil.isEmpty(OnLineApplication.getUser_2().getUserId())) {
                    mContext.gotoLogin();
                } else {
                    mContext.startActivity(new Intent(mContext, MyFeedBackActivity.class));
                }
                this.dismiss();
                break;
            case R.id.market_giveup:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // The key is a fixed prefix plus the user id, so each account keeps its own flag. It is
        // written before super.dismiss on every path that closes the dialog through dismiss.
        AdvancedSP.getInstance().saveBooleanPref("key_market_isshow" + OnLineApplication.getUser_2().getUserId(), true);
        super.dismiss();
    }
}
