/*
 * Shows a full-screen popup with up to three menu rows inflated from a layout, each forwarding its
 * click to an OnMenuClickListener. Only the two-argument constructor builds the content. The
 * single-argument one leaves view and the row fields null, so the setters and visibility methods
 * need an instance from the listener constructor. Clicks on the rows or the surrounding root view
 * all close the window first.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

/***
 * 底部菜单 popupWindow
 */
public class BottomMenuPopupWindow extends PopupWindow implements View.OnClickListener {
    private View view;
    private TextView topView;
    private TextView middleView;
    private TextView bottomView;
    private OnMenuClickListener listener;

    public BottomMenuPopupWindow(Context context) {
        super(context);
    }

    public BottomMenuPopupWindow(Context context, OnMenuClickListener listener) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.ui_bottom_menu, null);
        topView = (TextView) view.findViewById(R.id.menuTop);
        middleView = (TextView) view.findViewById(R.id.menuMiddle);
        bottomView = (TextView) view.findViewById(R.id.menuBottom);
        setContentView(view);
        setAnimationStyle(R.style.bottomMenuAnim);
        // Matching the parent both ways makes the root view fill the screen, so a tap outside the
        // three rows lands on the root and closes the menu.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        this.listener = listener;
        topView.setOnClickListener(this);
        middleView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    public void setTopText(String top) {
        topView.setText(top);
    }

    public void setMiddleText(String middle) {
        middleView.setText(middle);
    }

    public void setBottomText(String bottom) {
        bottomView.setText(bottom);
    }

    public void setTopVisible(boolean visible) {
        // The spacer next to a row hides and shows together with it, so no empty gap remains. The
        // top row pairs with spcTop, the middle row with spcBottom, and the bottom row has no
        // spacer.
        View viewTmp = view.findViewById(R.id.spcTop);
        if (visible) {
            topView.setVisibility(View.VISIBLE);
            viewTmp.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
            viewTmp.setVisibility(View.GONE);
        }
    }

    public void setMiddleVisible(boolean visible) {
        View viewTmp = view.findViewById(R.id.spcBottom);
        if (visible) {
            middleView.setVisibility(View.VISIBLE);
            viewTmp.setVisibility(View.VISIBLE);
        } else {
            middleView.setVisibility(View.GONE);
            viewTmp.setVisibility(View.GONE);
        }
    }

    public void setBottomVisible(boolean visible) {
        if (visible) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    public interface OnMenuClickListener {
        void onTopClick();

        void onMiddleClick();

        void onBottomClick();
    }

    @Override
    public void onClick(View v) {
        // dismiss runs for every registered view. The root view's id matches no case, so a
        // backdrop tap only closes the window. A null listener is tolerated for each row.
        dismiss();
        switch (v.getId()) {
            case R.id.menuTop:
                if (listener != null) listener.onTopClick();
                break;
            case R.id.menuMiddle:
                if (listener != null) listener.onMiddleClick();
                break;
            case R.id.menuBottom:
                if (listener != null) listener.onBottomClick();
                break;
        }
    }
}
