/*
 * Shows a full-width tip bubble with a settable title, positioned relative to an EditText.
 * showAboveEditText remembers the EditText, measures the content for its height, and shifts the
 * drop-down upward by that height. Tapping the bubble's root clears that EditText's focus, hides
 * the keyboard through KeyBoardUtil, and dismisses the popup.
 */
package com.raldefen.onlinefinance.ui.activity.my.pupup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.KeyBoardUtil;

/**
 * 个人资料提示框
 */
public class PersonInfoTipsPopupWindow extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener {
    private View contentView;
    /**
     * Set only by showAboveEditText, so it stays null until the popup has been shown that way.
     */
    private EditText inputEdit;
    private TextView titleView;

    private Context mContext;

    public PersonInfoTipsPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_person_info_tips, null);
        // Measuring with unspecified specs (0, 0) yields the layout's natural size.
        contentView.measure(0, 0);
        contentView.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tips_title);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent color, so only the layout's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup needs the input method, so it keeps working alongside the soft keyboard of the
        // EditText it points at.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        contentView.setOnClickListener(this);
        setOnDismissListener(this);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_main:
                // Guards the case where the popup was shown without showAboveEditText.
                if (inputEdit != null) {
                    inputEdit.clearFocus();
                    KeyBoardUtil.hideInput(mContext, inputEdit);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    public void showAboveEditText(EditText editText, int xOff, int yOff, int height) {
        inputEdit = editText;
        // Re-measures at show time because the title may have changed the height since
        // construction.
        contentView.measure(0, 0);
        int popupHeight = contentView.getMeasuredHeight();
        // A drop-down's origin is the anchor's bottom edge. Shifting up by popupHeight + yOff ends
        // the bubble yOff pixels above that edge. For example, height 120 and yOff 10 give an
        // offset of -130.
        showAsDropDown(editText, xOff, -yOff - popupHeight);
    }
}
