/*
 * Shows either a looping GIF spinner or an error panel with a logo, a tip text and a tap-to-reload
 * label. showLoading and showError switch the visibility of the same inflated children, and
 * isErrorShown and isLoadingShown read those visibilities back. A tap on the view calls the reload
 * listener only while the error panel is up, and switches to loading first. While loading, the GIF
 * restarts itself through the animation callback, each time with a loop count one higher than
 * before.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ReloadTipsView extends RelativeLayout implements AnimationListener {
    private ImageView logoImage;
    private TextView tipTextView;
    private GifImageView spinnerImageView;

    /**
     * Taken from the spinner's drawable in init and null when the spinner has no drawable; every
     * GIF helper checks for null before using it.
     */
    private GifDrawable gifDrawable;

    private int iconResId;
    private int tipTextResId;
    private CharSequence tipText;

    /**
     * Grows by one on every restartGif call and is never reset, so the loop count set on the GIF
     * keeps rising for the life of the view.
     */
    private int mCount = 0;

    private View contentView;
    private TextView loadText;

    public ReloadTipsView(Context context) {
        super(context);
        init(context);
    }

    public ReloadTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are parsed before init so init's icon check sees the configured iconResId; in
        // the one-argument constructor iconResId stays 0 and the resize is skipped.
        parseAttributes(context, attrs);
        // In the layout editor nothing is inflated, so the child fields stay null.
        if (!isInEditMode()) {
            init(context);
            tipTextView.setText(tipTextResId);
            logoImage.setImageResource(iconResId);
            loadText.setText(tipText);
        }
    }

    private void init(Context context) {
        // With attachToRoot true, inflate returns the root passed in, so contentView is this view
        // itself and the layout's children are added directly to it.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_load_tips, this, true);
        contentView.setBackgroundColor(0xFFFFFFFF);
        logoImage = (ImageView) contentView.findViewById(R.id.imgLogo);
        tipTextView = (TextView) contentView.findViewById(R.id.txtTip);
        loadText = (TextView) contentView.findViewById(R.id.tvLoad);
        spinnerImageView = (GifImageView) contentView.findViewById(R.id.spinnerImageView);
        gifDrawable = (GifDrawable) spinnerImageView.getDrawable();
        // Only the default network-error icon gets a fixed 200 x 170 dp size, converted to pixels
        // by Tools.dip2px.
        if (iconResId == R.drawable.icon_network_error){
            ViewGroup.LayoutParams params = logoImage.getLayoutParams();
            params.width = Tools.dip2px(200);
            params.height = Tools.dip2px(170);
            logoImage.setLayoutParams(params);
        }
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReloadTipsView);
        // Without the attributes, the common failure tip and the network-error icon are used.
        tipTextResId = typedArray.getResourceId(R.styleable.ReloadTipsView_rtvTipText, R.string.common_failure_tips);
        iconResId = typedArray.getResourceId(R.styleable.ReloadTipsView_rtvIcon, R.drawable.icon_network_error);
        tipText = typedArray.getText(R.styleable.ReloadTipsView_rtvTip);
        // The common reload prompt is filled in only when no reload text is given and the icon is
        // the network-error one; otherwise tipText may stay null and the label stays empty.
        if (TextUtils.isEmpty(tipText) && iconResId == R.drawable.icon_network_error){
            tipText = getResources().getString(R.string.common_reload_tips);
        }
        typedArray.recycle();
    }

    public void setBackgroundVisibility(int visibility){
        findViewById(R.id.rootView).setVisibility(visibility);
    }

    public void setBackground(int resId){
        // Ids of 0 or below are ignored, which leaves the white background set in init.
        if(resId > 0){
            contentView.setBackgroundResource(resId);
        }
    }

    public void setTextTip(String text){
        tipTextView.setText(text);
    }

    public void setTxtLoad(String text){
        if(loadText != null){
            loadText.setText(text);
        }
    }

    public interface OnReloadListener {
        void onReload();
    }

    /**
     * A null listener leaves any earlier click listener in place.
     */
    public void setOnReloadDataListener(final OnReloadListener reloadListener) {
        if (reloadListener != null) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showError makes loadText visible and showLoading hides it, so taps while
                    // loading do nothing. showLoading runs before onReload, so a callback that
                    // calls showError straight away ends in the error state.
                    if(loadText.getVisibility() == View.VISIBLE) {
                        showLoading();
                        reloadListener.onReload();
                    }
                }
            });
        }
    }

    /**
     * Unlike showError, this also makes the view itself visible. It then restarts the GIF with a
     * new loop count and attaches the callback that keeps it restarting.
     */
    public void showLoading() {
        this.setVisibility(VISIBLE);
        this.contentView.setVisibility(VISIBLE);
        this.spinnerImageView.setVisibility(VISIBLE);
        this.loadText.setVisibility(GONE);
        this.tipTextView.setVisibility(GONE);
        this.setLogoVisible(false);
        restartGif();
        registerGifListener();
    }

    /**
     * Stops the GIF and detaches its callback, so it no longer restarts while the error panel is
     * shown.
     */
    public void showError() {
        this.contentView.setVisibility(VISIBLE);
        this.spinnerImageView.setVisibility(GONE);
        this.loadText.setVisibility(VISIBLE);
        this.tipTextView.setVisibility(VISIBLE);
        this.setLogoVisible(true);
        unregisterGifListener();
    }

    public boolean isErrorShown(){
        return this.contentView.getVisibility() == VISIBLE && this.loadText.getVisibility() == VISIBLE;
    }

    public boolean isLoadingShown(){
        return this.contentView.getVisibility() == VISIBLE && this.spinnerImageView.getVisibility() == VISIBLE;
    }


    /**
     * Because contentView is this view, the whole view is gone afterwards, and isErrorShown and
     * isLoadingShown both return false.
     */
    public void hideContent() {
        this.contentView.setVisibility(GONE);
    }

    private void setLogoVisible(boolean visible) {
        if (visible) {
            logoImage.setVisibility(VISIBLE);
        } else {
            logoImage.setVisibility(GONE);
        }
    }

    /**
     * Called by the GIF library when the drawable completes a loop; restarting here keeps the
     * spinner moving for as long as the listener is registered.
     */
    @Override
    public void onAnimationCompleted(int loopNumber) {
        restartGif();
    }

    private void registerGifListener() {
        if (gifDrawable != null) {
            // Removing the listener first keeps it registered only once, so repeated showLoading
            // calls do not restart the GIF several times per completed loop.
            gifDrawable.removeAnimationListener(this);
            gifDrawable.addAnimationListener(this);
        }
    }

    private void unregisterGifListener() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.removeAnimationListener(this);
        }
    }

    private void restartGif() {
        if (gifDrawable != null) {
            gifDrawable.stop();
            mCount += 1;
            // Example: the first call makes mCount 1 and sets a loop count of 2, and the next call
            // sets 3.
            int playCount = 1 + mCount;
            gifDrawable.setLoopCount(playCount);
            gifDrawable.start();
        }
    }

}
