/*
 * A form row built by inflating one layout into this RelativeLayout: a left label with an
 * importance marker, a right text, an edit field, an arrow image, top and bottom dividers and an
 * extra right flag text. Most setters are overload chains ending in the seven-argument setLeftInfo
 * for read-only rows or setEditInfoFull for edit rows. The shorter setLeftInfo resets the
 * importance marker to false, so wrappers that show the marker set it after delegating. Many
 * methods set colors directly, and the last call wins.
 */
package com.raldefen.onlinefinance.ui.activity.auth.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.view.TextViewImportant;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

/**
 * 自定义组合view包含左右TextView
 *
 */
public class InfoItemView extends RelativeLayout {
    private TextViewImportant leftText;
    private TextView rightText;
    /**
     * Hidden or shown by the layout at first; setRightFlagText and setRightFlagHint make it
     * visible, and nothing in this class hides it again.
     */
    private TextView rightFlagText;//为右侧红色区域专用
    /**
     * Its error display (setError) clears the field and shows the message as a red hint until the
     * next text change.
     */
    private MyEditTextView editText;
    private ImageView rightImage;
    private View topLine;
    private View bottomLine;

    /**
     * 构造函数
     *
     * @param context
     */
    public InfoItemView(Context context) {
        // Every constructor funnels into the three-argument one, so initView runs exactly once per
        // instance.
        this(context, null);
    }

    public InfoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the layout's children to this view, so the returned view
        // is this view and the lookups below find the row's children.
        View view = inflate(context, R.layout.view_infoitem, this);
        leftText = (TextViewImportant) view.findViewById(R.id.leftTv);
        rightText = (TextView) view.findViewById(R.id.rightTv);
        rightImage = (ImageView) view.findViewById(R.id.arrow);
        topLine = view.findViewById(R.id.bview);
        bottomLine = view.findViewById(R.id.tview);
        editText = (MyEditTextView) view.findViewById(R.id.etView);
        rightFlagText = (TextView) view.findViewById(R.id.rightFlagTv);
    }

    /**
     * 设置EditText字体大小
     *
     * @param textSize
     * @param unit
     */
    public void setEditTextSize(int textSize, int unit) {
        // The arguments are reordered here: this method takes size then unit, while
        // TextView.setTextSize takes unit then size.
        editText.setTextSize(unit, textSize);
    }

    /**
     * 该v是左半部分的样式
     *
     * @param leftInfo      左侧TextView显示的内容
     * @param isTopLineShow 是否显示顶部分割线
     * @param isLineShow    中间分隔线
     * @param width         分割线左边距
     * @param width2        分割线右边距
     * @param showRightView 是否显示右边箭头
     * @param showImportant 是否显示左图标
     */
    public void setLeftInfo(String leftInfo, boolean isTopLineShow, boolean isLineShow, int width, int width2, boolean showRightView, boolean showImportant) {
        // An empty or null label keeps the text already shown instead of clearing it.
        if (!TextUtils.isEmpty(leftInfo)) {
            leftText.setText(leftInfo);
        }
        topLine.setVisibility(isTopLineShow ? View.VISIBLE : View.GONE);
        bottomLine.setVisibility(isLineShow ? View.VISIBLE : View.GONE);
        // Only the top divider gets the margins; the bottom divider keeps its layout margins.
        setMargins(width, width2, topLine);
        // The arrow is shown exactly when showRightView is true.
        rightImage.setVisibility(!showRightView ? View.GONE : View.VISIBLE);
        // Always sets the marker, so any call of this method overwrites an earlier
        // setImportantFlag.
        leftText.setImportant(showImportant);
    }

    public void setImportantFlag(boolean isShow) {
        leftText.setImportant(isShow);
    }

    /**
     * 该v是左半部分的样式
     *
     * @param leftInfo      //第一个参数，左边显示的内容
     * @param isTopLineShow 是否显示顶部分割线
     * @param isLineShow    中间分隔线
     * @param width
     * @param width2
     * @param showRightView
     */
    public void setLeftInfo(String leftInfo, boolean isTopLineShow, boolean isLineShow, int width, int width2, boolean showRightView) {
        // Passes false for showImportant, so this overload and its callers always hide the
        // importance marker.
        setLeftInfo(leftInfo, isTopLineShow, isLineShow, width, width2, showRightView, false);
    }

    /**
     * 没有底部线
     *
     * @param leftInfo
     * @param isTopLineShow
     * @param width
     * @param width2
     * @param showRightView
     */
    public void setLeftInfoNoBottom(String leftInfo, boolean isTopLineShow, int width, int width2, boolean showRightView) {
        // Forces the bottom divider off; everything else passes straight through.
        setLeftInfo(leftInfo, isTopLineShow, false, width, width2, showRightView);
    }

    /**
     * 只有上下线的宽版
     *
     * @param leftInfo
     * @param showImportant
     */
    public void setLeftTextImportant(String leftInfo, boolean showImportant) {
        // Top divider on, bottom divider off, no margins, no arrow.
        setLeftInfo(leftInfo, true, false, 0, 0, false, showImportant);
    }

    /**
     * 只有上下线
     *
     * @param leftInfo
     */
    public void setLeftText(String leftInfo) {
        // Same row shape as setLeftTextImportant, always with the marker shown.
        setLeftTextImportant(leftInfo, true);
    }

    /**
     * 只有上下线
     *
     * @param leftInfo
     * @param hint
     */
    public void setLeftAndEditHint(String leftInfo, String hint) {
        setLeftAndEditHintVisible(leftInfo, hint, true);
    }

    /**
     * 只有上下线
     *
     * @param leftInfo
     * @param hint
     * @param showImportant
     */
    public void setLeftAndEditHintVisible(String leftInfo, String hint, boolean showImportant) {
        // Sets up an edit row with the top divider, no margins and no arrow, then sets the marker
        // last so it isn't overwritten.
        setEditInfo(leftInfo, hint, true, 0, 0, false);
        setImportantFlag(showImportant);
    }

    /**
     * 都是上下线
     *
     * @param leftInfo
     * @param hint
     * @param isTopLineShow
     * @param width
     * @param width2
     * @param showRightView
     */
    public void setEditInfo(String leftInfo, String hint, boolean isTopLineShow, int width, int width2, boolean showRightView) {
        // Forces the bottom divider off for this edit row.
        setEditInfoFull(leftInfo, hint, isTopLineShow, false, width, width2, showRightView);
    }

    /**
     * 设置左侧文字与输入框提示
     *
     * @param leftInfo
     * @param hint
     * @param isTopLineShow
     * @param isLineShow
     * @param width
     * @param width2
     * @param showRightView
     */
    public void setEditInfoFull(String leftInfo, String hint, boolean isTopLineShow, boolean isLineShow, int width, int width2, boolean showRightView) {
        if (!TextUtils.isEmpty(leftInfo)) {
            leftText.setText(leftInfo);
        }
        topLine.setVisibility(isTopLineShow ? View.VISIBLE : View.GONE);
        bottomLine.setVisibility(isLineShow ? View.VISIBLE : View.GONE);
        setMargins(width, width2, topLine);
        rightImage.setVisibility(showRightView ? View.VISIBLE : View.GONE);
        // The edit field takes the right text's place: the right text is hidden and the edit field
        // shown, whatever they showed before.
        rightText.setVisibility(View.GONE);
        editText.setVisibility(View.VISIBLE);
        // An empty hint keeps the previous hint.
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    /**
     * hint类
     *
     * @param textColor
     * @param hintColor
     * @param text
     */
    public void setEditHint(int textColor, int hintColor, String text) {
        // With empty text nothing changes, including the colors.
        if (!TextUtils.isEmpty(text)) {
            editText.setHint(text);
            editText.setHintTextColor(hintColor);
            rightText.setHint(text);
            rightText.setHintTextColor(hintColor);
            editText.setTextColor(textColor);
            rightText.setTextColor(textColor);
        }
    }

    // 我的资料设置文本颜色
    public void setEditTextColor(int textColor) {
        editText.setTextColor(textColor);
    }

    /**
     * 只有Edit组件,设置enable颜色
     */
    public void setEnabledColors(boolean success, boolean flag, int yesColor, int noColor) {
        // The overridden setEnabled also enables or disables the edit field and the arrow.
        this.setEnabled(success);
        editText.setEnabled(success);
        // When flag is false the arrow keeps its current visibility; when true it is shown only
        // for success.
        if (flag) {
            rightImage.setVisibility(success ? View.VISIBLE : View.GONE);
        }
        if (success) {
            editText.setTextColor(yesColor);
            rightText.setTextColor(yesColor);
        } else {
            editText.setTextColor(noColor);
            rightText.setTextColor(noColor);
        }
    }

    /**
     * 我的资料里面设置右侧  右侧字体属性
     */
    public void setRightText(String text, int textColor, int drawable) {
        if (!TextUtils.isEmpty(text)) {
            rightText.setText(text);
        }
        // A color of 0 selects the default gray; a fully transparent color is also 0, so it can't
        // be set through this method.
        if (textColor != 0) {
            rightText.setTextColor(textColor);
        } else {
            rightText.setTextColor(getResources().getColor(R.color.color_828282));
        }
        // 0 means no drawable is given; the id goes to UIUtil.setRoundDrawable.
        if (drawable != 0) {
            UIUtil.setRoundDrawable(rightText, drawable, 0);
        } else {
            UIUtil.setRoundDrawable(rightText, 0, 0);
        }
    }

    /**
     * 设置边距
     *
     * @param left
     * @param right
     * @param v
     */
    public void setMargins(int left, int right, View v) {
        if (v != null) {
            // The params are read from topLine whatever view v is; every call in this class passes
            // topLine.
            LayoutParams params = (LayoutParams) topLine.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dip2px(0.5f));
            }
            // Only left and right are set; the top and bottom margins are reset to 0.
            params.setMargins(left, 0, right, 0);
            v.setLayoutParams(params);
        }
    }

    //----------------------------------------------------------------
    /*-----------------------》editText操作《------------------------*/
    //设置PasswordET是否可以输入
    public void setEditEnable(boolean flag) {
        if (editText != null) {
            editText.setEnabled(flag);
            // Disabled and enabled text each get a fixed color, replacing any color set earlier.
            if (!flag) {
                editText.setTextColor(getResources().getColor(R.color.color_CCCCCC));
            } else {
                editText.setTextColor(getResources().getColor(R.color.color_828282));
            }
        }
    }

    // 设置PasswordET ET的默认值
    public void setEditValue(String value) {
        if (editText != null) {
            // Forces a fixed text color before setting the value, replacing colors set by earlier
            // calls.
            editText.setTextColor(getResources().getColor(R.color.color_333333));
            editText.setText(value);
        }
    }

    public void setEditValueWithColor(String value, int color) {
        if (editText != null) {
            editText.setTextColor(color);
            editText.setText(value);
        }
    }

    // 设置PasswordET错误的提示
    public void setEditError(String tip) {
        if (editText != null) {
            // Goes through MyEditTextView.setError, which clears the field and shows the tip as a
            // red hint with an error icon; the next text change restores the original hint.
            editText.setError(tip);
        }
    }

    /**
     * 获取输入框中的内容
     *
     * @return
     */
    public String getEditValue() {
        // Returns the trimmed text, or "" when there is no edit field.
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * 修改 Edittext密文和明文
     *
     * @param flag
     */
    public void setEditPassword(boolean flag) {
        if (flag) {
            // true masks the input as a password; false shows it as plain text.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    /**
     * 设置ED的键盘输入类型为纯数字
     *
     * @param isNumber
     */
    public void setEditInt(boolean isNumber) {
        // false does nothing, so a numeric key listener set earlier stays in place.
        if (isNumber) {
            editText.setKeyListener(new NumberKeyListener() {

                // Asks the keyboard for its number layout, while getAcceptedChars limits input to
                // the ten digits.
                public int getInputType() {
                    return InputType.TYPE_CLASS_NUMBER;
                }

                @Override
                protected char[] getAcceptedChars() {
                    char[] chars = new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
                    return chars;
                }
            });
        }
    }

    public void setMaxLength(int maxLength) {
        // The length filter is appended to the existing filters, not swapped in; after
        // setMaxLength(11) and then setMaxLength(6) both filters apply and the limit is 6.
        addFilter(new InputFilter.LengthFilter(maxLength));
    }

    /**
     * 设置rightImgView图片,非下载
     *
     * @param resId
     */
    public void setRightImageResource(int resId) {
        if (rightImage != null) {
            rightImage.setImageResource(resId);
        }
    }

    public ImageView getRightImgView() {
        return rightImage;
    }

    /**
     * 设置rightImgView图片,下载
     *
     * @param imgUrl
     */
    public void loadRightImage(String imgUrl) {
        // The same drawable is shown while loading and on failure, and the image is made visible
        // before the load finishes.
        FinalBitmap fb = FinalBitmap.create(getContext());
        BitmapDisplayConfig displayConfig = fb.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.check_box_alpha);
        displayConfig.setLoadingBitmapRes(R.drawable.check_box_alpha);
        fb.displayThumbnail(rightImage, imgUrl, displayConfig);
        rightImage.setVisibility(View.VISIBLE);
    }

    //设置图片事件
    public void setRightImgClickListener(OnClickListener l) {
        if (rightImage != null) {
            rightImage.setOnClickListener(l);
        }
    }

    //设置小图标
    public void setDrawableLeft(int resId) {
        UIUtil.setRoundDrawable(leftText, resId, 0);
    }

    /**
     * 左边带有底色的,右边带检查框的
     *
     * @param leftText       左侧TextView显示的值
     * @param isTopLineShow  上侧分割线
     * @param isLineShow     底下分割线
     * @param lineMarginId   底色资源
     * @param rightText      右侧值
     * @param showRightImage 是否显示右侧图片
     */
    public void setLeftInfoWithRight(String leftText, boolean isTopLineShow, boolean isLineShow, int lineMarginId, String rightText, boolean showRightImage) {
        // lineMarginId is a dimension resource id turned into pixels for the left margin of the
        // top line. 0 means no margin.
        setLeftInfo(leftText, isTopLineShow, isLineShow, lineMarginId != 0 ? getResources().getDimensionPixelSize(lineMarginId) : lineMarginId, 0, showRightImage);
        // Uses the default gray and drawable id 0; an empty rightText keeps the previous right
        // text.
        setRightText(rightText, 0, 0);
    }

    public void setLeftInfoImportantWithRight(boolean showImportant, String leftText, boolean isTopLineShow, boolean isLineShow, int lineMarginId, String rightText, boolean showRightImage) {
        setLeftInfoWithRight(leftText, isTopLineShow, isLineShow, lineMarginId, rightText, showRightImage);
        // Has to follow the delegate call, which goes through the six-argument setLeftInfo and
        // resets the marker to false.
        this.leftText.setImportant(showImportant);
    }

    public void setRightFlagText(String text, int color) {
        if (rightFlagText != null) {
            // Setting text or hint always makes the flag view visible.
            rightFlagText.setVisibility(View.VISIBLE);
            rightFlagText.setText(text);
            rightFlagText.setTextColor(color);
        }
    }

    public void setRightFlagHint(String hint, int color) {
        if (rightFlagText != null) {
            rightFlagText.setVisibility(View.VISIBLE);
            rightFlagText.setHint(hint);
            rightFlagText.setHintTextColor(color);
        }
    }

    /**
     * 强制设置edittext文本的位置
     *
     * @param textAlign
     */
    public void setEditGravity(int textAlign) {
        if (editText != null) {
            editText.setGravity(textAlign);
        }
    }

    public void setEditInputType(int inputType) {
        if (editText != null) {
            editText.setInputType(inputType);
        }
    }

    public void showRightImage() {
        if (rightImage != null) {
            rightImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置右侧编辑框值
     *
     * @param leftText       左侧显示值
     * @param isTopLineShow  是否显示顶部分割线
     * @param isLineShow     是否显示底部分割线
     * @param lineMarginId   左侧显示小图标 存放结果0
     * @param rightText      右侧值
     * @param rightTextColor 右侧颜色
     * @param showRightImage 是否显示右侧图片
     */
    public void setRightTextInfo(boolean showImportant, String leftText, boolean isTopLineShow, boolean isLineShow, int lineMarginId, String rightText, int rightTextColor, boolean showRightImage) {
        // lineMarginId is a dimension resource turned into pixels for the top divider's left
        // margin; 0 means no margin.
        setLeftInfo(leftText, isTopLineShow, isLineShow, lineMarginId != 0 ? getResources().getDimensionPixelSize(lineMarginId) : lineMarginId, 0, showRightImage);
        // Unlike setRightText, an empty value clears the right text here instead of keeping the
        // old one.
        if (!StringUtil.isEmpty(rightText)) {
            this.rightText.setText(rightText);
        } else {
            this.rightText.setText("");
        }
        if (rightTextColor != 0) {
            // rightTextColor is a color resource id, not a color value as in setRightText; 0
            // selects a default gray resource.
            this.rightText.setTextColor(getResources().getColorStateList(rightTextColor));
        } else {
            this.rightText.setTextColor(getResources().getColorStateList(R.color.color_A8A8A8));
        }
        // Set last, because setLeftInfo above reset the marker to false.
        this.leftText.setImportant(showImportant);
    }

    /**
     * 设置右侧编辑框值且为ET值且设置事件
     *
     * @param leftText       左侧显示值
     * @param rightText      右侧ET值
     * @param hintText       右侧hintText
     * @param editbClickabel 编辑框是否可用
     * @param showRightView  是否显示底部分割线
     * @param isTopLineShow  是否显示顶部分割线
     * @param lineMarginId   分割线左边距资源
     * @param isEtClickabel  是否显示右箭头并响应点击
     * @param l              点击事件OnClickListener
     */
    public void setEditInfoClickable(String leftText, String rightText, String hintText, boolean editbClickabel, boolean showRightView, boolean isTopLineShow, int lineMarginId, boolean isEtClickabel, OnClickListener l) {
        // The mapping is not one to one: showRightView controls the bottom divider, isEtClickabel
        // controls the arrow, and lineMarginId becomes the divider margin in pixels.
        setEditInfoFull(leftText, hintText, isTopLineShow, showRightView, lineMarginId != 0 ? getResources().getDimensionPixelSize(lineMarginId) : lineMarginId, 0, isEtClickabel);
        if (!StringUtil.isEmpty(rightText)) {
            // An empty value leaves the field's current text in place.
            setEditValue(rightText);
        }
        // Runs after setEditValue, so its enabled or disabled color replaces the color
        // setEditValue just applied.
        setEditEnable(editbClickabel);
        // The whole row becomes clickable only when isEtClickabel is true and a listener is given;
        // otherwise it is marked not clickable.
        if (isEtClickabel && l != null) {
            setClickable(true);
            setOnClickListener(l);
        } else {
            setClickable(false);
        }
    }

    /**
     * 设置右侧编辑框值且为ET值且设置事件,并设置左侧重要标识
     *
     * @param showImportant  是否显示左侧重要标识
     * @param leftText       左侧显示值
     * @param rightText      右侧ET值
     * @param hintText       右侧hintText
     * @param editbClickabel 编辑框是否可用
     * @param showRightView  是否显示底部分割线
     * @param isTopLineShow  是否显示顶部分割线
     * @param lineMarginId   分割线左边距资源
     * @param isEtClickabel  是否显示右箭头并响应点击
     * @param l              点击事件OnClickListener
     */
    public void setEditInfoClickableImportant(boolean showImportant, String leftText, String rightText, String hintText, boolean editbClickabel, boolean showRightView, boolean isTopLineShow, int lineMarginId, boolean isEtClickabel, OnClickListener l) {
        setEditInfoClickable(leftText, rightText, hintText, editbClickabel, showRightView, isTopLineShow, lineMarginId, isEtClickabel, l);
        // Set after delegating, because the inner setLeftInfo call resets the marker to false.
        this.leftText.setImportant(showImportant);
    }

    /**
     * 设置InfoItem上分割线的位置
     *
     * @param left
     */
    public void setTopLineMargin(int left) {
        // Also resets the right margin of the top divider to 0.
        setMargins(left, 0, topLine);
    }

    /**
     * 获取右边TextText的值
     *
     * @return
     */
    public String getRightText() {
        // Returns "" only when the view is missing; empty text also gives "".
        return rightText != null ? rightText.getText().toString() : "";
    }

    /**
     * 获取右侧红色区域TextView
     *
     * @return
     */
    public TextView getmRightFlagTv() {
        return rightFlagText;
    }

    public void addFilter(InputFilter filter) {
        if (editText != null) {
            InputFilter[] inputFilter = editText.getFilters();
            if (inputFilter != null) {
                // Copies the current filters into an array one slot longer; with two filters
                // present the result has three, the new one last.
                InputFilter[] filters = new InputFilter[inputFilter.length + 1];
                for (int i = 0; i < inputFilter.length; i++) {
                    filters[i] = inputFilter[i];
                }
                filters[filters.length - 1] = filter;
                editText.setFilters(filters);
            } else {
                // Fallback for a null array: the new filter becomes the only one.
                editText.setFilters(new InputFilter[] { filter });
            }
        }
    }

    public MyEditTextView getmEt() {
        return editText;
    }

    public TextView getLeftTv() {
        return leftText;
    }

    public TextView getmRightTv() {
        return rightText;
    }

    public void setEnabled(boolean enabled) {
        // Enables the edit field and arrow along with the row itself, so one call keeps all three
        // in step.
        editText.setEnabled(enabled);
        rightImage.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setEnabledDefaultColor(boolean enabled) {
        // Hint colors are set only when enabling; disabling keeps whatever hint colors were set
        // before.
        if (enabled) {
            int color = getResources().getColor(R.color.color_828282);
            int leftColor = getResources().getColor(R.color.color_404040);
            int hintColor = getResources().getColor(R.color.color_DCDCDC);
            leftText.setTextColor(leftColor);
            rightText.setTextColor(color);
            editText.setTextColor(color);
            rightFlagText.setTextColor(color);
            rightText.setHintTextColor(hintColor);
            editText.setHintTextColor(hintColor);
            rightFlagText.setHintTextColor(hintColor);
            rightImage.setImageResource(R.drawable.arrow_right_gray);
        } else {
            // Loaded as a ColorStateList from a color resource, so all four texts share one state
            // list.
            ColorStateList cl = getResources().getColorStateList(R.color.color_CCCCCC);
            leftText.setTextColor(cl);
            rightText.setTextColor(cl);
            editText.setTextColor(cl);
            rightFlagText.setTextColor(cl);
            rightImage.setImageResource(R.drawable.arrow_right_gray);
        }
    }

    public void resetEditColors() {
        // Applies the same disabled color as setEnabledDefaultColor(false), but leaves the arrow
        // image unchanged.
        ColorStateList cl = getResources().getColorStateList(R.color.color_CCCCCC);
        leftText.setTextColor(cl);
        rightText.setTextColor(cl);
        editText.setTextColor(cl);
        rightFlagText.setTextColor(cl);
    }
}
