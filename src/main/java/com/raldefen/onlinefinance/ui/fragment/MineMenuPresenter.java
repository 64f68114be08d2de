/*
 * Runs the menu part of the "mine" page: borrow, customer service, credit score and settings
 * entries. It finds the views once, hangs a red dot on the borrow icon, and lets reset and update
 * set the dot, the credit "new" icon and the score text. Each tap is sent to a single
 * MenuClickListener as an integer code and then tracked.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.fragment.guarantee.RequestCodes;
import com.raldefen.onlinefinance.util.RedDotView;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 我的-菜单模块
 */
public class MineMenuPresenter  implements View.OnClickListener, RequestCodes {
    //借款
    private LinearLayout borrowLayout;
    //我的借款
    private ImageView borrowIcon;
    //客服中心
    private RelativeLayout serviceLayout;
    //信用
    private RelativeLayout scoreLayout;
    //设置
    private RelativeLayout settingLayout;

    //显示红点
    private RedDotView redDotView;
    //信用：多少分
    private TextView scoreText;
    //信用 NEW图标
    private ImageView scoreHotIcon;

    //根布局
    private View mRootView;
    /**
     * When null, onClick skips both the listener call and the tracking event.
     */
    private MineMenuPresenter.MenuClickListener menuListener;

    public MineMenuPresenter(View rootView, MineMenuPresenter.MenuClickListener listener) {
        menuListener = listener;
        mRootView = rootView;
        initViews();
    }

    private void initViews() {
        borrowIcon  = (ImageView)mRootView.findViewById(R.id.iv_borrow);
        borrowLayout = (LinearLayout)mRootView.findViewById(R.id.ll_borrow);
        serviceLayout = (RelativeLayout)mRootView.findViewById(R.id.rl_service);
        scoreLayout  = (RelativeLayout)mRootView.findViewById(R.id.rl_score);
        settingLayout  = (RelativeLayout)mRootView.findViewById(R.id.rl_setting);

        scoreHotIcon = (ImageView)mRootView.findViewById(R.id.iv_score_hot);
        scoreText = (TextView)mRootView.findViewById(R.id.tv_score);

        // The dot is tied to the borrow icon; the negative left margin of 5 dip, converted to
        // pixels, shifts it relative to that icon.
        redDotView = new RedDotView(mRootView.getContext(), borrowIcon);
        redDotView.setMargin(Tools.dip2px(-5.0F), 0, 0 , 0);

        borrowLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    /**
     * Passing 0 for every state hides the red dot and the "new" icon, and the score line is left
     * empty.
     */
    public void reset() {
        setRedDotState(0, 0, 0);
        scoreText.setText("");
    }

    /**
     * The score line is filled from the gold argument; only newMsgState and scoreHotState change
     * the icons.
     */
    public void update(int newMsgState, int jiandouState, int scoreHotState, int score, int gold, int card, int tag) {
        setRedDotState(newMsgState, jiandouState, scoreHotState);
        // String.valueOf turns an int such as 85 into "85", so the text is never empty after
        // update, unlike after reset.
        scoreText.setText(String.valueOf(gold));
    }

    private void setRedDotState(int newMsgState, int jiandouState, int scoreHotState) {
        //0表示不显示， 1表示显示
        if (newMsgState == 1) {
            redDotView.show();
        } else {
            redDotView.hide();
        }

        // GONE rather than INVISIBLE, so the hidden icon takes up no layout space.
        scoreHotIcon.setVisibility(scoreHotState == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The listener is checked once here for all four entries.
        if (menuListener != null) {
            switch (view.getId()) {
                case R.id.ll_borrow:
                    // Each entry sends its own fixed code to the listener, which decides what to
                    // open; the event is tracked after the listener returns.
                    menuListener.onMenuClick(257);
                    reportPoint(R.string.pd_click_mpp_mine_to_loan);
                    break;
                case R.id.rl_service:
                    menuListener.onMenuClick(261);
                    reportPoint(R.string.pd_click_mpp_contact_customer);
                    break;
                case R.id.rl_score:
                    menuListener.onMenuClick(262);
                    reportPoint(R.string.pd_click_mpp_mine_belvoria_credit);
                    break;
                case R.id.rl_setting:
                    menuListener.onMenuClick(264);
                    reportPoint(R.string.pd_click_mpp_mine_to_setting);
                    break;
            }
        }
    }

    /**
     * Uses the same category, empty second field, page name and value of 0 as the header, so only
     * the label differs between menu items.
     */
    private void reportPoint(int id) {
        OnLineApplication.getPointingControl().trackEvent(
                OnLineApplication.getContext().getString(R.string.pd_category_4_5_4_new),
                "",
                OnLineApplication.getContext().getString(id),
                OnLineApplication.getContext().getString(R.string.pd_page_my),
                0);
    }

    public interface MenuClickListener {
        void onMenuClick(int type);
    }

}
