/*
 * Builds a dialog whose body is a vertical list of ViewItem views, optionally separated by colored
 * divider views, and reports item clicks with the item's id to a ButtonClickListener. A static
 * field holds the latest dialog. Each create call dismisses that dialog if it is showing before
 * building a new one, and the dismiss listener clears the field again. Items are added with
 * appendItem or prependItem, and the dialog is then shown through showFromTop or showFromBottom.
 * Those two call the parent's show directly, because the overridden show and several setters here
 * are empty.
 */
package com.belvoria.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.dialog.util.DisplayUtil;
import com.belvoria.dialog.base.IDialog;
import com.belvoria.dialog.view.ViewItem;

/**
 * 对话框内容区的容器;<br/>
 */
public class ContentDialog extends IDialog implements View.OnClickListener {
    private static final int TAG_DIVIDER = 1;
    //分割线高度
    private int dividerHeight;
    //分割线颜色
    private int dividerColor;
    //是否隐藏分割线
    private boolean hiddenDivider = false;
    /**
     * Most recently created dialog. Each create reads it to dismiss one that is still showing, and
     * the dismiss listener sets it back to null only if it still points to this instance.
     */
    private static ContentDialog current;
    private ButtonClickListener clickListener;

    /*内部监听事件*/
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface arg0) {
            clearCacheView();//清空当前View;
            if (current == ContentDialog.this) current = null;//空掉current;
        }
    };

    /**
     * Private, so instances come only from the create methods.
     */
    private ContentDialog(Context context) {
        super(context, R.style.mydialog);
        initLayout();
        // Defaults are a divider 1 dp high in the d_divider_default color; the three-argument
        // create overwrites both after construction.
        dividerHeight = DisplayUtil.dip2px(context, 1.0F);
        dividerColor = context.getResources().getColor(R.color.d_divider_default);
        // Set through super because this class's own setOnDismissListener is empty.
        super.setOnDismissListener(dismissListener);
        // The window spans the full width and wraps its content height.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initLayout() {
        super.setInnerView(R.layout.p_dialog_cont);
    }

    @Override
    public void initView(View contentView) {
        contentView.setPadding(0, 0, 0, 0);
    }

    /**
     * Replaces the default divider height and color; the height goes straight into the divider's
     * layout params as pixels.
     */
    public static ContentDialog create(Activity context, int dividerHeight, int dividerColor) {
        if (current != null && current.isShowing()) current.dismiss();
        current = new ContentDialog(context);
        current.dividerHeight = dividerHeight;
        current.dividerColor = dividerColor;
        return current;
    }

    public static ContentDialog create(Activity context, int style) {
        if (current != null && current.isShowing()) current.dismiss();
        current = new ContentDialog(context);
        return current;
    }

    public static ContentDialog create(Context context, boolean style) {
        if (current != null && current.isShowing()) current.dismiss();
        current = new ContentDialog(context);
        // hiddenDivider is the negation, so passing false hides dividers and passing true keeps
        // them.
        current.hiddenDivider = !style;
        return current;
    }

    public static ContentDialog create(Context context) {
        if (current != null && current.isShowing()) current.dismiss();
        current = new ContentDialog(context);
        return current;
    }

    private View getDividerView() {
        View view = new View(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        view.setBackgroundColor(dividerColor);
        view.setLayoutParams(params);
        view.setTag(TAG_DIVIDER);
        return view;
    }

    /*创建View*/
    private View createItemView(ViewItem item) {
        // item.pInit must have run first, so that getView returns an inflated view. The view takes
        // the item's id, which onClick passes on to the listener. performInitView runs after the
        // layout params are set.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = item.getView();
        view.setId(item.getId());
        view.setLayoutParams(params);
        view.setOnClickListener(this);
        item.performInitView();
        return view;
    }

    public ContentDialog addItem(ViewItem item) {
        return this.appendItem(item);
    }

    /*填充前置项*/
    public ContentDialog prependItem(ViewItem item) {
        item.pInit(this.mContext);
        // A divider goes in only when the list already has children and dividers are shown, so the
        // first item never gets one. Both inserts use index 0 with the divider first: starting
        // from [A], prepending B gives [divider, A] and then [B, divider, A].
        if (this.getInnerView() != null && ((ViewGroup) this.getInnerView()).getChildCount() > 0 && !hiddenDivider)
            ((ViewGroup) this.getInnerView()).addView(getDividerView(), 0);
        ((ViewGroup) getInnerView()).addView(createItemView(item), 0);
        return this;
    }

    /*附加后续项*/
    public ContentDialog appendItem(ViewItem item) {
        item.pInit(this.mContext);
        // Same rule as prependItem, at the end: starting from [A], appending B gives [A, divider,
        // B].
        if (this.getInnerView() != null && ((ViewGroup) this.getInnerView()).getChildCount() > 0 && !hiddenDivider)
            ((ViewGroup) this.getInnerView()).addView(getDividerView());
        ((ViewGroup) getInnerView()).addView(createItemView(item));
        return this;
    }

    public ContentDialog setOutsideCancelable(boolean cancelable) {
        // Goes to super because this class's setCanceledOnTouchOutside override is empty.
        super.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ContentDialog showFromBottom() {
        // Gravity and animation go through super because the overridden setAnimation is empty, and
        // super.show is needed because show here does nothing.
        super.setShowGravity(Gravity.BOTTOM);
        super.setAnimation(R.style.bottom_show_animation);
        super.show();
        return this;
    }

    public ContentDialog setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public ContentDialog showFromTop() {
        super.setShowGravity(Gravity.TOP);
        super.setAnimation(R.style.top_show_animation);
        super.show();
        return this;
    }

    /**
     * Left empty, so calling show directly displays nothing; only showFromTop and showFromBottom
     * reach the parent's show.
     */
    @Override
    @Deprecated
    public void show() {
    }

    @Override
    public void onClick(View v) {
        // The id passed on is the one createItemView copied from the ViewItem.
        if (clickListener != null) clickListener.onItemClick(this, v.getId());
    }

    /**
     * Empty, so calls have no effect; the same holds for each deprecated override that follows.
     */
    @Override
    @Deprecated
    public void setCancelable(boolean flag) {
    }

    @Override
    @Deprecated
    public void setCanceledOnTouchOutside(boolean cancel) {
    }

    @Override
    @Deprecated
    public void setAnimation(int animationResource) {
    }

    @Override
    @Deprecated
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    }

    @Override
    @Deprecated
    public void setSize(int width, int height) {
    }

    @Override
    @Deprecated
    public void setWidth(int width) {
    }
}
