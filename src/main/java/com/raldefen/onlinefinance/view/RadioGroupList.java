package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选的一排选项（如学历、婚姻状况）。选项来自 android:entries，
 * 没有时用布局里写的子 TextView。选中前先问 OnItemSelectListener 是否允许。
 */
public class RadioGroupList extends LinearLayout implements View.OnClickListener {

    public interface OnItemSelectListener {
        /**
         * @param groupId 本控件的id
         * @param id      要选中的选项序号
         * @return false 时保持原来的选择
         */
        boolean allowSelection(int groupId, int id);
    }

    private static final int[] ATTRS = {android.R.attr.entries};

    private final List<TextView> items = new ArrayList<>();
    private int checkedIndex = -1;
    private OnItemSelectListener listener;

    public RadioGroupList(Context context) {
        this(context, null);
    }

    public RadioGroupList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                for (CharSequence entry : entries) {
                    TextView item = new TextView(context);
                    item.setText(entry);
                    LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                    int margin = dp(4);
                    lp.setMargins(margin, margin, margin, margin);
                    addView(item, lp);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        items.clear();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                TextView item = (TextView) child;
                item.setTag(items.size());
                item.setGravity(Gravity.CENTER);
                item.setPadding(dp(6), dp(6), dp(6), dp(6));
                item.setBackgroundDrawable(itemBackground());
                item.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{Color.parseColor("#FF3E8BF5"), Color.parseColor("#FF666666")}));
                item.setOnClickListener(this);
                items.add(item);
            }
        }
    }

    public void setOnItemClickListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 选中的序号，未选为 -1
     */
    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * 选中项的文字，未选为 null
     */
    public String getCheckedTitle() {
        if (checkedIndex < 0 || checkedIndex >= items.size()) {
            return null;
        }
        return items.get(checkedIndex).getText().toString();
    }

    /**
     * 按文字选中（不经过监听）；找不到时清除选择
     */
    public void setChecked(String title) {
        int index = -1;
        if (!TextUtils.isEmpty(title)) {
            for (int i = 0; i < items.size(); i++) {
                if (title.equals(items.get(i).getText().toString())) {
                    index = i;
                    break;
                }
            }
        }
        check(index);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index == checkedIndex) {
            return;
        }
        if (listener != null && !listener.allowSelection(getId(), index)) {
            return;
        }
        check(index);
    }

    private void check(int index) {
        checkedIndex = index;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == index);
        }
    }

    private StateListDrawable itemBackground() {
        GradientDrawable selected = new GradientDrawable();
        selected.setColor(Color.parseColor("#FFEAF2FE"));
        selected.setStroke(dp(1), Color.parseColor("#FF3E8BF5"));
        selected.setCornerRadius(dp(3));
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.WHITE);
        normal.setStroke(dp(1), Color.parseColor("#FFDDDDDD"));
        normal.setCornerRadius(dp(3));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, selected);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
