/*
 * Inflates a row with a left label and a right side that is either fixed text or an editable
 * field, plus a delete icon, a divider and an optional right icon, all configured from XML
 * attributes. A non-empty cieRightText selects fixed-text mode; otherwise the field is shown with
 * its initial text and hint, and this choice is made only in the constructor. getRightText reads
 * whichever side is visible. The delete icon clears the field once the caller has shown it with
 * setDeleteVisible.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class CommonIconEditView extends RelativeLayout {
    private TextView leftTextView;
    private TextView rightTextView;
    private EditText rightEditText;
    private ImageView deleteIcon;
    private ImageView divider;
    private ImageView rightIcon;
    private String rightText;

    public CommonIconEditView(Context context) {
        this(context, null);
    }

    public CommonIconEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonIconEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = inflate(context, R.layout.view_common_icon_edit, this);
        leftTextView = (TextView)view.findViewById(R.id.tv_text_left);
        rightTextView = (TextView)view.findViewById(R.id.tv_text_right);
        rightEditText = (EditText)view.findViewById(R.id.et_right);
        divider = (ImageView)view.findViewById(R.id.iv_line);
        rightIcon = (ImageView)view.findViewById(R.id.iv_right_icon);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_right_delete);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonIconEditView);

        String leftStr = array.getString(R.styleable.CommonIconEditView_ciePleftText);
        // Kept in a field because its presence decides below between fixed-text and edit mode.
        rightText = array.getString(R.styleable.CommonIconEditView_cieRightText);
        String rightEditStr = array.getString(R.styleable.CommonIconEditView_cieRightEdit);
        String editHintStr = array.getString(R.styleable.CommonIconEditView_cieEditHint);
        boolean isShowDivider = array.getBoolean(R.styleable.CommonIconEditView_cieShowDivider, true);
        int rightIconId = array.getResourceId(R.styleable.CommonIconEditView_cieRightIcon, 0);
        int rightTxtHexColorId = array.getResourceId(R.styleable.CommonIconEditView_cieRightTextColor, 0);

        leftTextView.setText(TextUtils.isEmpty(leftStr) ? "" : leftStr);

        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(VISIBLE);
            rightEditText.setVisibility(GONE);
            rightTextView.setText(TextUtils.isEmpty(rightText) ? "" : rightText);

        } else {
            rightTextView.setVisibility(GONE);
            rightEditText.setVisibility(VISIBLE);
            rightEditText.setText(rightEditStr);
            rightEditText.setHint(editHintStr);
        }

        // Clearing also hides the icon, so the caller must call setDeleteVisible(true) again to
        // offer it.
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteIcon.getVisibility() == VISIBLE) {
                    setDeleteVisible(false);
                    setRightEdit("");
                }
            }
        });
        // INVISIBLE rather than GONE, so a hidden divider still keeps its space in the layout.
        divider.setVisibility(isShowDivider ? VISIBLE : INVISIBLE);
        if (rightIconId != 0) {
            // The icon goes into the view background, not its image source.
            rightIcon.setBackgroundResource(rightIconId);
        }
        if (rightTxtHexColorId != 0) {
            rightTextView.setTextColor(getResources().getColor(rightTxtHexColorId));
        }
        array.recycle();
    }

    /**
     * 设置右边的显示文字，且显示右边文字颜色
     */
    public void setRightTextWithColor(String txt, int color) {
        // The color is a resource id, 0 keeps the current color; empty text skips the color change
        // as well.
        if (!TextUtils.isEmpty(txt)) {
            rightTextView.setText(txt);
            if (color != 0) {
                rightTextView.setTextColor(getResources().getColor(color));
            }
        }
    }

    /**
     * 获取右边的文字，输入框可见时取输入框内容
     */
    public String getRightText() {
        // Edit-field visibility decides the source, matching the mode chosen in the constructor;
        // both results are trimmed.
        return rightEditText.getVisibility() == VISIBLE ? rightEditText.getText().toString().trim()
                                                        : rightTextView.getText().toString().trim();
    }

    public void setDeleteVisible(boolean isShow) {
        deleteIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setRightEdit(String edtStr) {
        rightEditText.setText(edtStr);
    }

    /**
     * Returns the field itself, so callers can attach their own listeners to it.
     */
    public EditText getRightEdit() {
        return this.rightEditText;
    }

    /**
     * 返回右边图片控件
     */
    public ImageView getRightIcon() {
        return rightIcon;
    }
}
