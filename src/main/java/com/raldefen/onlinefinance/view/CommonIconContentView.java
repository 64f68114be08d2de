/*
 * Inflates a row of left label, right value, unit text, edit field, icons, arrow and divider
 * lines, and configures it once in the constructor from XML attributes. The right side shows
 * either the plain value text or the edit field, never both. No method of this class changes the
 * edit field's visibility, so that choice is fixed at construction. In edit mode a TextWatcher
 * normalizes the input and then notifies the TextChangeListener. That listener can only be
 * registered while the edit field is visible. Later setters adjust icons, text and colors.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

public class CommonIconContentView extends RelativeLayout {
    private TextView leftText;
    private TextView rightText;
    private TextView rightUnitText;
    private ImageView arrowIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView bottomLine;
    private ImageView topLine;
    private EditText mEditText;

    private TextChangeListener textChangeListener;

    public CommonIconContentView(Context context) {
        this(context, null);
    }

    public CommonIconContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonIconContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passing this as root attaches the layout to this view, so the lookups below search
        // inside it.
        View view = inflate(context, R.layout.view_common_icon_text, this);
        leftText = (TextView)view.findViewById(R.id.tv_left_text);
        rightText = (TextView)view.findViewById(R.id.tv_right_text);
        rightUnitText = (TextView)view.findViewById(R.id.tv_right_unit);
        arrowIcon = (ImageView)view.findViewById(R.id.iv_arrow);
        leftIcon = (ImageView)view.findViewById(R.id.iv_left_icon);
        rightIcon = (ImageView)view.findViewById(R.id.iv_right_icon);
        bottomLine = (ImageView)view.findViewById(R.id.iv_bottom_line);
        mEditText = (EditText)view.findViewById(R.id.edit_right);
        topLine = (ImageView)view.findViewById(R.id.iv_top_line);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CommonIconContentView);

        String leftvalueStr = array.getString(R.styleable.CommonIconContentView_cicLeftValue);
        String rightvalueStr = array.getString(R.styleable.CommonIconContentView_cicRightValue);
        String rightUnitStr = array.getString(R.styleable.CommonIconContentView_cicRightUnit);
        String edTextStr = array.getString(R.styleable.CommonIconContentView_cicEditText);
        // These attributes are color resource ids, not color values; 0 means unset and leaves the
        // layout's color, the same convention setRightColor uses.
        int rightTxtHexColor = array.getResourceId(R.styleable.CommonIconContentView_cicRightTextColor, 0);
        int leftTxtHexColor = array.getResourceId(R.styleable.CommonIconContentView_cicLeftTextColor, 0);
        // An icon id of 0 leaves that icon at the visibility the layout gives it; a non-zero id
        // makes it visible.
        int leftIconId = array.getResourceId(R.styleable.CommonIconContentView_cicLeftIcon, 0);
        int rightIconId = array.getResourceId(R.styleable.CommonIconContentView_cicRightIcon, 0);
        boolean isShowRightArrow = array.getBoolean(R.styleable.CommonIconContentView_cicShowRightArrow, true);
        boolean isShowBottomLine = array.getBoolean(R.styleable.CommonIconContentView_cicShowBottomLine, true);
        boolean isShowRightUnit = array.getBoolean(R.styleable.CommonIconContentView_cicShowRightUnit, false);
        boolean isShowEditText = array.getBoolean(R.styleable.CommonIconContentView_cicShowEditText, false);
        boolean isShowTopLine = array.getBoolean(R.styleable.CommonIconContentView_cicShowTopLine, false);

        // Empty attribute strings leave the layout's own text in place rather than clearing it.
        if (!TextUtils.isEmpty(leftvalueStr)) {
            leftText.setText(leftvalueStr);
        }
        if (!TextUtils.isEmpty(rightvalueStr)) {
            rightText.setText(rightvalueStr);
        }
        if (!TextUtils.isEmpty(rightUnitStr)) {
            rightUnitText.setText(rightUnitStr);
        }
        if (!TextUtils.isEmpty(edTextStr)) {
            mEditText.setText(edTextStr);
        }
        if (rightTxtHexColor != 0) {
            rightText.setTextColor(getResources().getColor(rightTxtHexColor));
        }
        if (leftTxtHexColor != 0) {
            leftText.setTextColor(getResources().getColor(leftTxtHexColor));
        }
        if (leftIconId != 0) {
            leftIcon.setVisibility(View.VISIBLE);
            leftIcon.setImageResource(leftIconId);
        }
        if (rightIconId != 0) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(rightIconId);
        }
        // Arrow and bottom line default to visible; top line, unit text and edit field default to
        // hidden.
        arrowIcon.setVisibility(isShowRightArrow ? VISIBLE : GONE);
        bottomLine.setVisibility(isShowBottomLine ? VISIBLE : GONE);
        topLine.setVisibility(isShowTopLine ? VISIBLE : GONE);
        rightUnitText.setVisibility(isShowRightUnit ? VISIBLE : GONE);
        mEditText.setVisibility(isShowEditText ? VISIBLE : GONE);
        rightText.setVisibility(isShowEditText ? GONE : VISIBLE);
        if (isShowEditText) {
            // The watcher is attached only in edit mode, so other rows never normalize input or
            // notify.
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String str = mEditText.getText().toString().trim();
                    // A leading zero not followed by a decimal point collapses the whole field to
                    // "0", so "05" becomes "0" while "0.5" is kept. setText re-enters this method,
                    // where "0" passes both checks and ends the recursion, so the listener fires
                    // once for the inner pass and once for the outer one.
                    if (str.length() > 1 && str.startsWith("0") && !str.startsWith("0.")) {
                        mEditText.setText("0");
                    }
                    // An empty or whitespace-only field is reset to "0"; as with the leading-zero
                    // case, setText re-enters this method before the listener below runs.
                    if (TextUtils.isEmpty(str)) {
                        mEditText.setText("0");
                    }
                    if (textChangeListener != null) {
                        textChangeListener.onValueChanged();
                    }
                }
            });
        }
        array.recycle();
    }

    /**
     * Resource id 0 hides the icon; any other id shows it with that image.
     */
    public void setLeftIcon(int imageId) {
        if (imageId == 0) {
            leftIcon.setVisibility(GONE);
            return;
        }
        leftIcon.setVisibility(VISIBLE);
        leftIcon.setImageResource(imageId);
    }

    public void setRightIcon(int imageId) {
        if (imageId == 0) {
            rightIcon.setVisibility(GONE);
            return;
        }
        rightIcon.setVisibility(VISIBLE);
        rightIcon.setImageResource(imageId);
    }

    public void setRightColor(int colorId) {
        if (colorId != 0) {
            rightText.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Empty text is ignored, so this cannot clear the value; setRightEditText follows the same
     * rule.
     */
    public void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightText.setText(text);
        }
    }

    public void setRightEditText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mEditText.setText(text);
        }
    }

    public void setBottomLine(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Returns the trimmed field text, which the watcher never leaves empty on rows in edit mode.
     */
    public String getRightEditText() {
        return mEditText.getText().toString().trim();
    }

    public String getRightText() {
        String text = rightText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? "" : text;
    }

    /**
     * Registration only succeeds when the edit field is visible, which holds only for rows built
     * with cicShowEditText set; on other rows the listener is silently dropped.
     */
    public void setOnTextChangeListener(TextChangeListener listener) {
        if (mEditText.getVisibility() == VISIBLE) {
            textChangeListener = listener;
        }
    }

    /**
     * Called after each normalized edit of the field, with no arguments; the new value is read
     * through getRightEditText.
     */
    public interface TextChangeListener {
        void onValueChanged();
    }
}
