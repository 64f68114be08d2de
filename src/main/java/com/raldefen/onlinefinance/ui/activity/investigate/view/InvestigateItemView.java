/*
 * Builds one form row from the view_investigateitem layout. The row has a left title block with a
 * prompt and an optional subtitle, an optional edit field, right-hand content text, a right flag
 * label, an arrow image and two divider lines. The two-argument constructor inflates the layout
 * and reads the InvestigateItemView styleable attributes for texts, colors, visibility and sizes.
 * It can also install a two-decimal limiter on the edit field. Callers then adjust the row through
 * the public setters, and setViewMode switches it between editable and read-only display. Child
 * fields are assigned only in init, so most setters first check the child for null.
 */
package com.raldefen.onlinefinance.ui.activity.investigate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.ui.activity.auth.view.MyEditTextView;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIUtil;

public class InvestigateItemView extends RelativeLayout {
    private TextView    tvTitle;
    private TextView    tvPrompt;
    private TextView    tvSubtitle;
    private TextView    tvContent;
    private View        lineView;
    private View        jianduanLine;
    private ImageView   rightImg;
    private MyEditTextView edtContent;
    private TextView tvRightFlag;
    private RelativeLayout leftLayout;
    /**
     * Set once from iivLimitDecimals in init. It decides whether the decimal watcher is attached
     * and is not read afterwards.
     */
    private boolean limitDecimals;
    /**
     * Does not call init, so every child field stays null. The null checks in the setters let such
     * an instance ignore those calls.
     */
    public InvestigateItemView(Context context) {
        super(context);
    }

    public InvestigateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With attachToRoot set to true, the layout's children are added directly under this
        // RelativeLayout, and findViewById on the returned view finds them.
        View v = LayoutInflater.from(context).inflate(R.layout.view_investigateitem, this, true);
        tvTitle = (TextView) v.findViewById(R.id.leftTvTop);
        tvPrompt = (TextView) v.findViewById(R.id.leftTvRight);
        tvSubtitle = (TextView) v.findViewById(R.id.leftTvbottom);
        tvContent = (TextView) v.findViewById(R.id.rightTv);
        lineView = v.findViewById(R.id.bview_line);
        jianduanLine = v.findViewById(R.id.bview_jianduan);
        rightImg = (ImageView) v.findViewById(R.id.arrow);
        edtContent = (MyEditTextView) v.findViewById(R.id.etView);
        tvRightFlag = (TextView) v.findViewById(R.id.rightFlagTv);
        leftLayout = (RelativeLayout)v.findViewById(R.id.left_ly);
        // The indices passed to the getters below are positions in the InvestigateItemView
        // styleable array.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InvestigateItemView);
        String strTitle = typedArray.getString(R.styleable.InvestigateItemView_iivTitle);
        String strSubtitle = typedArray.getString(R.styleable.InvestigateItemView_iivSubtitle);
        String strEdtContent = typedArray.getString(R.styleable.InvestigateItemView_iivEdtContent);
        String strEdtHint = typedArray.getString(R.styleable.InvestigateItemView_iivEdtHint);
        String strRightContent = typedArray.getString(R.styleable.InvestigateItemView_iivRightContent);
        String strRightFlagText = typedArray.getString(R.styleable.InvestigateItemView_iivRightFlagText);
        limitDecimals = typedArray.getBoolean(R.styleable.InvestigateItemView_iivLimitDecimals,false);
        // Each color falls back to a fixed default parsed from a hex string when its attribute is
        // absent.
        int titleColor = typedArray.getColor(R.styleable.InvestigateItemView_iivTitleColor, Color.parseColor("#828282"));
        int subTitleColor = typedArray.getColor(R.styleable.InvestigateItemView_iivSubTitleColor, Color.parseColor("#828282"));
        int edtColor = typedArray.getColor(R.styleable.InvestigateItemView_iivEdtColor, Color.parseColor("#404040"));
        int hintColor = typedArray.getColor(R.styleable.InvestigateItemView_iivHintColor, Color.parseColor("#dcdcdc"));
        int rightConColor = typedArray.getColor(R.styleable.InvestigateItemView_iivRightContentColor, Color.parseColor("#404040"));
        int rightFlagColor = typedArray.getColor(R.styleable.InvestigateItemView_iivRightFlagColor, Color.parseColor("#404040"));
        // Defaults: the subtitle, edit field, arrow, full line and right flag are hidden. The
        // right content, prompt and jianduanLine are shown, and the edit field is enabled.
        boolean showSubtitle = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowSubtitle, false);
        boolean showEdt = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowEdt, false);
        boolean showRight = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowRight, true);
        // 右边箭头,默认为false
        boolean showArrow = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowArrow, false);
        boolean showPrompt = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowPrompt, true);
        boolean enabled = typedArray.getBoolean(R.styleable.InvestigateItemView_iivEnabled, true);
        boolean showJianduan = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowJianduan, true);
        boolean showLine = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowLine, false);
        boolean showRightFlag = typedArray.getBoolean(R.styleable.InvestigateItemView_iivShowRightFlag,false);
        boolean singleLine = typedArray.getBoolean(R.styleable.InvestigateItemView_iivSingleLine,false);
        // Without iivArrow the arrow shows R.drawable.arrow_right_gray. The image is set even when
        // the arrow ends up invisible.
        int arrowId = typedArray.getResourceId(R.styleable.InvestigateItemView_iivArrow, R.drawable.arrow_right_gray);
        rightImg.setImageResource(arrowId);
        // Both margins default to 0, and in that case setLineMargins leaves the line's layout
        // params untouched.
        int lineLeft = typedArray.getDimensionPixelSize(R.styleable.InvestigateItemView_iivLineLeft, 0);
        int lineRight = typedArray.getDimensionPixelSize(R.styleable.InvestigateItemView_iivLineRight, 0);
        // getDimension returns pixels, which is why the size is applied later with COMPLEX_UNIT_PX
        // rather than sp.
        float edtContentSize = typedArray.getDimension(R.styleable.InvestigateItemView_iivEdtContentSize,
                getResources().getDimension(R.dimen.font_small));
        if(limitDecimals){
            // 最多保留两位小数,且不能以小数点开头
            edtContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Runs after every edit, including its own deletions. Deleting from s fires the
                // watcher again, which re-checks the shortened text. Example: pasting 12.3456 puts
                // the dot at index 2 with four digits after it, so index 5 is removed, giving
                // 12.346. The rerun removes index 5 again, giving 12.34. That has two decimals, so
                // it stops.
                @Override
                public void afterTextChanged(Editable s) {
                    String  str = edtContent.getText().toString();
                    if(!TextUtils.isEmpty(str)){
                        // Only the first dot is examined, and the characters after it are counted
                        // to the end of the text.
                        int indexPoint = str.indexOf(".");
                        if(indexPoint>=0){
                            if(str.length()-indexPoint-1>2){
                                   // Removes exactly one character, the one in the third decimal
                                   // place, which is not necessarily the one just typed.
                                   s.delete(indexPoint+3,indexPoint+4);
                            }else {
                                // A leading dot is checked only once the decimals are within two.
                                // So .123 first becomes .12, then on the rerun the dot goes,
                                // leaving 12.
                                if(indexPoint==0){
                                    s.delete(indexPoint,indexPoint+1);
                                }
                            }
                        }
                    }
                }
            });
        }
        // An attribute string that StringUtil.isEmpty rejects leaves the text defined in the
        // layout in place.
        if (!StringUtil.isEmpty(strTitle))
            tvTitle.setText(strTitle);

        if (!StringUtil.isEmpty(strSubtitle))
            tvSubtitle.setText(strSubtitle);

        if (!StringUtil.isEmpty(strEdtContent))
            edtContent.setText(strEdtContent);

        if (!StringUtil.isEmpty(strEdtHint))
            edtContent.setHint(strEdtHint);

        if (!StringUtil.isEmpty(strRightContent))
            tvContent.setText(strRightContent);

        if (!StringUtil.isEmpty(strRightFlagText))
            tvRightFlag.setText(strRightFlagText);

        tvTitle.setTextColor(titleColor);
        tvSubtitle.setTextColor(subTitleColor);
        edtContent.setTextColor(edtColor);
        edtContent.setHintTextColor(hintColor);
        edtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, edtContentSize);
        tvContent.setTextColor(rightConColor);
        tvRightFlag.setTextColor(rightFlagColor);
        // Margins from the attributes are applied only to lineView. jianduanLine keeps the margins
        // from the layout.
        setLineMargins(lineLeft, lineRight, lineView);
        tvSubtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);
        edtContent.setVisibility(showEdt ? View.VISIBLE : View.GONE);
        // The arrow uses INVISIBLE rather than GONE, so it keeps its space in the row even when
        // hidden.
        rightImg.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
        tvContent.setVisibility(showRight ? View.VISIBLE : View.GONE);
        tvPrompt.setVisibility(showPrompt ? View.VISIBLE : View.GONE);
        lineView.setVisibility(showLine ? View.VISIBLE : View.GONE);
        jianduanLine.setVisibility(showJianduan ? View.VISIBLE : View.GONE);
        tvRightFlag.setVisibility(showRightFlag ? View.VISIBLE : View.GONE);
        // Only the edit field is enabled or disabled here. The row itself and its other text views
        // are not touched by this attribute.
        edtContent.setEnabled(enabled);
        edtContent.setSingleLine(singleLine);

        // Goes through addInputFilter, so the EmojiFilter is appended after any filters the edit
        // field already has, which stay ahead of it.
        this.addInputFilter(new EmojiFilter());
        // Recycled last, after every attribute value has been copied into a local or field.
        typedArray.recycle();
    }

    /**
     * Read-only mode disables the row and its children through the overridden setEnabled. It also
     * hides the arrow, disables the edit field and greys every text with color_CCCCCC. Leaving
     * view mode shows the arrow and calls resetColors, so colors and arrow visibility from XML
     * attributes are not restored. The hint is cleared in both directions.
     */
    public void setViewMode(boolean isViewMode) {
        this.setEnabled(!isViewMode);
        setRightImgVisible(isViewMode ? View.INVISIBLE : View.VISIBLE);
        setEdtEnable(!isViewMode);
        setEdtHint("");
        if (isViewMode) {
            this.setDisableColor(getColor(R.color.color_CCCCCC));
        } else {
            resetColors();
        }
    }

    /**
     * Resolves a color resource id to an ARGB int through this view's resources.
     */
    private int getColor(int res) {
        return getResources().getColor(res);
    }

    /**
     * Applies one color to all five text views. The edit field's hint color is left unchanged.
     */
    private void setDisableColor(int color) {
        this.tvTitle.setTextColor(color);
        this.tvSubtitle.setTextColor(color);
        this.edtContent.setTextColor(color);
        this.tvContent.setTextColor(color);
        this.tvRightFlag.setTextColor(color);
    }

    /**
     * Applies fixed resource colors: color_404040 to the title and subtitle, color_828282 to the
     * edit field, content and flag. These are not the colors read from XML in init.
     */
    public void resetColors() {
        this.tvTitle.setTextColor(getColor(R.color.color_404040));
        this.tvSubtitle.setTextColor(getColor(R.color.color_404040));
        this.edtContent.setTextColor(getColor(R.color.color_828282));
        this.tvContent.setTextColor(getColor(R.color.color_828282));
        this.tvRightFlag.setTextColor(getColor(R.color.color_828282));
    }


    /**
     * This and the setters below do nothing when init has not run and the target view is null.
     */
    public void setContentText(String text) {
        if (tvContent != null) {
            tvContent.setText(text);
        }
    }

    public void setTitleText(String text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }
    }

    public void setSubtitleText(String text) {
        if (tvSubtitle != null) {
            tvSubtitle.setText(text);
        }
    }

    public void setEdtText(String text) {
        if (edtContent != null) {
            edtContent.setText(text);
        }
    }

    public void setEdtHint(String hint) {
        if (edtContent != null) {
            edtContent.setHint(hint);
        }
    }

    public void setRightFlagText(String text) {
        if (tvRightFlag != null) {
            tvRightFlag.setText(text);
        }
    }

    public void setTitleColor(int color) {
        if (tvTitle != null) {
            tvTitle.setTextColor(color);
        }
    }

    public void setContentColor(int color) {
        if (tvContent != null) {
            tvContent.setTextColor(color);
        }
    }

    public void setRightFlagColor(int color) {
        if (tvRightFlag != null) {
            tvRightFlag.setTextColor(color);
        }
    }

    public void setSubtitleVisible(int visibility) {
        if (tvSubtitle != null) {
            tvSubtitle.setVisibility(visibility);
        }
    }

    public void setEdtconVisible(int visibility) {
        if (edtContent != null) {
            edtContent.setVisibility(visibility);
        }
    }

    public void setRightConVisible(int visibility) {
        if (tvContent != null) {
            tvContent.setVisibility(visibility);
        }
    }

    public void setRightImgVisible(int visibility) {
        if (rightImg != null) {
            rightImg.setVisibility(visibility);
        }
    }

    public void setTvPromptVisible(int visibility) {
        if (tvPrompt != null) {
            tvPrompt.setVisibility(visibility);
        }
    }

    public void setViewJianduanLineVisible(int visibility) {
        if (jianduanLine != null) {
            jianduanLine.setVisibility(visibility);
        }
    }

    public void setViewLineVisible(int visibility) {
        if (lineView != null) {
            lineView.setVisibility(visibility);
        }
    }

    public void setFlagVisible(int visibility) {
        if (tvRightFlag != null) {
            tvRightFlag.setVisibility(visibility);
        }
    }

    /**
     * setTitleSize and setContentSize read size as sp. setFlagSize uses the one-argument
     * setTextSize, which TextView also treats as sp.
     */
    public void setTitleSize(int size) {
        if (tvTitle != null) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setContentSize(int size) {
        if (tvContent != null) {
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setFlagSize(int size) {
        if (tvRightFlag != null) {
            tvRightFlag.setTextSize(size);
        }
    }

    public void setEdtEnable(boolean enabled) {
        if (edtContent != null) {
            this.edtContent.setEnabled(enabled);
        }
    }

    /**
     * 获取标题textview
     */
    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvCon() {
        return tvContent;
    }

    public MyEditTextView getEdtCon() {
        return edtContent;
    }

    /**
     * Returns the trimmed text, or an empty string when the edit field was never assigned.
     */
    public String getEdtConValue() {
        if (edtContent == null)
            return "";
        return edtContent.getText().toString().trim();
    }

    public String getTvConText() {
        if (tvContent == null)
            return "";
        return tvContent.getText().toString().trim();
    }

    public TextView getTvRightFlag() {
        return tvRightFlag;
    }

    public void setEdtSingleLine(boolean single) {
        if (edtContent != null) {
            edtContent.setSingleLine(single);
        }
    }

    public void setEdtEllipsize(TextUtils.TruncateAt where) {
        if (edtContent != null) {
            edtContent.setEllipsize(where);
        }
    }

    /**
     * 设置分割线的左右间距
     */
    public void setLineMargins(int left, int right, View lineView) {
        // Does nothing unless at least one margin is positive, so passing 0 and 0 does not reset
        // margins set earlier.
        if (lineView == null) {
            return;
        }
        if (left > 0 || right > 0) {
            ViewGroup.LayoutParams lp = lineView.getLayoutParams();
            RelativeLayout.LayoutParams rlps = null;
            // A line without layout params gets new RelativeLayout params that fill the width,
            // with a height from Tools.dip2px(0.5f). Existing params are cast to
            // RelativeLayout.LayoutParams, which requires the line to sit inside a RelativeLayout.
            if (lp == null) {
                rlps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Tools.dip2px(0.5f));
            } else {
                rlps = (RelativeLayout.LayoutParams) lp;
            }
            // Top and bottom margins are overwritten with 0 every time.
            rlps.setMargins(left, 0, right, 0);
            lineView.setLayoutParams(rlps);
        }
    }

    /**
     * height is a pixel value written into leftLayout's existing params, which must already be
     * present and be RelativeLayout params.
     */
    public void setLeftHeight(int height) {
        if (leftLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams)leftLayout.getLayoutParams();
            layoutParams.height = height;
            leftLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Works like setLeftHeight, but passes the value through Tools.dip2px before using it as the
     * height.
     */
    public void setLeftTitleHeight(float value){
        if(leftLayout!=null){
            RelativeLayout.LayoutParams layoutParams = (LayoutParams)leftLayout.getLayoutParams();
            layoutParams.height = Tools.dip2px(value);
            leftLayout.setLayoutParams(layoutParams);
        }
    }

    public void setRightFlagDrawableLeft(int resId){
        UIUtil.setRoundDrawable(tvRightFlag,resId,0);
    }

    public void setInputType(int type) {
        if (edtContent != null) {
            edtContent.setInputType(type);
        }
    }

    public void setEditGravity(int gravity) {
        if (edtContent != null) {
            edtContent.setGravity(gravity);
        }
    }

    /**
     * 添加 InputFilter
     */
    public void addInputFilter(InputFilter filter) {
        // Copies the current filters into an array one element longer and puts the new filter
        // last. When no filters exist, it sets a one-element array. Adding the same filter twice
        // leaves two entries.
        if (edtContent != null) {
            InputFilter oldFilters[] = edtContent.getFilters();
            if (oldFilters != null) {
                InputFilter newFilters[] = new InputFilter[oldFilters.length + 1];
                for (int i = 0; i < oldFilters.length; i++) {
                    newFilters[i] = oldFilters[i];
                }
                newFilters[newFilters.length - 1] = filter;
                edtContent.setFilters(newFilters);
            } else {
                edtContent.setFilters(new InputFilter[] { filter });
            }
        }
    }

    /**
     * 为myEditText设置keyListener
     */
    public void setKeyListener(KeyListener keyListener) {
        if (edtContent != null) {
            edtContent.setKeyListener(keyListener);
        }
    }

    public void addTextWatcher(TextWatcher watcher){
        edtContent.addTextChangedListener(watcher);
    }

    /**
     * Empty content keeps the current text. A color of 0 falls back to color_828282, so fully
     * transparent black cannot be chosen here. A drawable id of 0 is still passed to
     * UIUtil.setRoundDrawable.
     */
    public void setContentWithStyle(String content,int conTextColor,int convertDrawableResId){
        if(!TextUtils.isEmpty(content)){
            tvContent.setText(content);
        }
        if(conTextColor!=0){
            tvContent.setTextColor(conTextColor);
        }else {
            tvContent.setTextColor(getResources().getColor(R.color.color_828282));
        }
        if(convertDrawableResId!=0){
            UIUtil.setRoundDrawable(tvContent,convertDrawableResId,0);
        }else {
            UIUtil.setRoundDrawable(tvContent,0,0);
        }
    }

    /**
     * Passes the enabled state on to the edit field and the four text views. The edtContent check
     * tells whether init ran, since all the children are assigned there together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(edtContent!=null){
            edtContent.setEnabled(enabled);
            this.tvTitle.setEnabled(enabled);
            this.tvSubtitle.setEnabled(enabled);
            this.tvContent.setEnabled(enabled);
            this.tvRightFlag.setEnabled(enabled);
        }
    }
}
