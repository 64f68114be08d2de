/*
 * Shows a popup that cannot be cancelled with the back key, holding an advert image. Tapping the
 * image opens NWWebViewActivity with the stored title and link. Any click on the image or the
 * close icon dismisses the popup. The constructor inflates the layout, keeps the strings and wires
 * both click targets, then calls loadImage. loadImage sizes the image view from fallbackUrl's
 * measured bitmap size and displays imgUrl, or fallbackUrl when imgUrl is empty.
 */
package com.raldefen.onlinefinance.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

/**
 * 广告弹窗
 */
public class AdvertDialog extends Dialog implements View.OnClickListener {
    private final Activity mActivity;
    private String title;
    private String url;
    private String imgUrl;
    private String fallbackUrl;
    private ImageView advertImage;
    private FinalBitmap mFb;

    public AdvertDialog(Activity context, String title, String linkUrl, String imgUrl, String fallbackUrl) {
        super(context, R.style.mydialog);
        this.mActivity = context;
        // With cancel disabled, the back key does nothing, so onClick's dismiss is the only way
        // shown here to close the popup.
        setCancelable(false);
        
        setContentView(R.layout.dialog_advert);
        advertImage = (ImageView) findViewById(R.id.iv_advert);
        
        this.title = title;
        this.url = linkUrl;
        this.imgUrl = imgUrl;
        this.fallbackUrl = fallbackUrl;
        advertImage.setOnClickListener(this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        loadImage(context);
    }

    private void loadImage(Context context) {
        int mIntArr[] = Tools.getBitmapSize(fallbackUrl);
        // Resizing happens only when both returned entries are positive; otherwise the image view
        // keeps the size from the layout.
        if (mIntArr != null && mIntArr[0] > 0 && mIntArr[1] > 0) {
            // The new width is 70% of the screen width (a 1080 px screen gives 756), and the
            // height comes from that width and the two measured values; both are truncated to int.
            float mNewWidth = (float) (Tools.getScreenPixelsWidth(context) * .7);
            float mNewHeight = Tools.getHeightByNewWidth(mNewWidth, mIntArr[0], mIntArr[1]);
            ViewGroup.LayoutParams params = advertImage.getLayoutParams();
            params.width = (int) mNewWidth;
            params.height = (int) mNewHeight;
            advertImage.setLayoutParams(params);
        }

        mFb = FinalBitmap.create(context);
        BitmapDisplayConfig config = mFb.loadDefautConfig();
        config.setCornerPx(6);
        config.setLoadfailBitmapRes(R.drawable.ic_default);
        config.setLoadingBitmapRes(R.drawable.ic_default);
        
        // This local shadows the url field, so the field still holds the link that onClick opens.
        String url = imgUrl;
        if (StringUtil.isEmpty(url)) {
        	url = fallbackUrl;
        }
        mFb.display(advertImage, url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_advert) {
            // The intent is built with the application context but started from the owning
            // activity.
            Intent intent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            mActivity.startActivity(intent);
        } else if (v.getId() == R.id.iv_close) {

        }
        // Runs after either branch, so both the image click and the close icon close the popup.
        this.dismiss();
    }
}
