/*
 * Pages through a list of images in a ViewPager and builds one PhotoView per page. Remote images,
 * whose URL starts with "http", load asynchronously through FinalBitmap with this adapter as
 * callback, and a cached thumbnail is shown while they load. Other URLs are decoded on the calling
 * thread as local file paths. loadOver runs when a remote load finishes and switches the view from
 * CENTER_INSIDE to FIT_CENTER. The position of the page built last is kept in currentPosition and
 * saved to and restored from a Bundle.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ImageBean;
import com.belvoria.frame.controller.bitmap.BitmapCallBack;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Viewpager图片浏览页面适配器
 * 
 */
public class MyImageAdapter extends PagerAdapter implements BitmapCallBack {
    /**
     * Bundle key that saveState and restoreState use for currentPosition.
     */
    private static final String CURRENT_POSITION_KEY = "current_position";
    private Context context;
    private FinalBitmap bitmapLoader;
    /**
     * Set on every instantiateItem call, so it holds the page built most recently, which can be a
     * neighbour the pager creates ahead of time.
     */
    private int currentPosition = 0;

    private List<? extends ImageBean> images;
    private View.OnLongClickListener longClickListener;
    private PhotoViewAttacher.OnViewTapListener viewTapListener;
    /**
     * One config object serves every page; instantiateItem resets its placeholders before each
     * load.
     */
    private BitmapDisplayConfig displayConfig;
    // 1 时图片不可缩放
    private int type = 0;
    /**
     * This constructor leaves type at 0, so images stay zoomable. Both constructors set ic_default
     * as the loading and failure placeholder.
     */
    public MyImageAdapter(Context context, List<? extends ImageBean> images,
    		View.OnLongClickListener longClickListener,PhotoViewAttacher.OnViewTapListener viewTapListener) {
        this.context = context;
        this.images = images;
        this.longClickListener =longClickListener;
        this.viewTapListener=viewTapListener;
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.ic_default);
        displayConfig.setLoadingBitmapRes(R.drawable.ic_default);
    }

    /**
     * Takes a type as well; a value of 1 turns off zooming on every page.
     */
    public MyImageAdapter(Context context, List<? extends ImageBean> images,
    		View.OnLongClickListener longClickListener,PhotoViewAttacher.OnViewTapListener viewTapListener,int type) {
        this.context = context;
        this.images = images;
        this.longClickListener =longClickListener;
        this.viewTapListener=viewTapListener;
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.ic_default);
        displayConfig.setLoadingBitmapRes(R.drawable.ic_default);
        this.type = type;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself, so the key object and the view
        // are compared by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_image_list_item, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.pvImg);
        if(type == 1)
        	photoView.setZoomable(false);
        // CENTER_INSIDE keeps a small placeholder or thumbnail from being stretched until loadOver
        // changes the scale type.
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageBean image = images.get(position);
        // The shared config may still hold the previous page's thumbnail, so the bitmap
        // placeholders are cleared and the drawable defaults restored before this page is set up.
        displayConfig.setLoadfailBitmapRes(R.drawable.ic_default);
        displayConfig.setLoadingBitmapRes(R.drawable.ic_default);
        displayConfig.setLoadingBitmap(null);
        displayConfig.setLoadfailBitmap(null);
        if (image != null) {
            // A thumbnail already in the FinalBitmap cache, if not recycled, becomes both the
            // loading and the failure image, so the page shows the low-resolution picture instead
            // of the default drawable.
            if (!TextUtils.isEmpty(image.getThumbUrl())) {
                Bitmap thumb = bitmapLoader.getBitmapFromCache(image.getThumbUrl());
                if (thumb != null && !thumb.isRecycled()) {
                    displayConfig.setLoadingBitmap(thumb);
                    displayConfig.setLoadfailBitmap(thumb);
                }
            }
            // Only URLs starting with "http" go through the async loader. Anything else is treated
            // as a file path and decoded here; if decoding fails and returns null, the view stays
            // empty.
            if (image.getImageUrl() != null && image.getImageUrl().startsWith("http")) {
                bitmapLoader.display(photoView, image.getImageUrl(), displayConfig, this);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(image.getImageUrl());
                photoView.setImageBitmap(bitmap);
            }
            // The bean is stored on the view so listeners such as the long-click handler can tell
            // which image was pressed.
            photoView.setTag(image);
        }
        container.addView(view);
        currentPosition = position;
        // Every page gets the same two listeners, so the caller tells pages apart by the view or
        // its tag.
        photoView.setOnLongClickListener(longClickListener);
        photoView.setOnViewTapListener(viewTapListener);
        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // The object is the page view returned by instantiateItem, so the PhotoView is looked
            // up inside it again.
            PhotoView imageView = (PhotoView) ((View) object).findViewById(R.id.pvImg);
            if (imageView != null) {
        	container.removeView((View) object);
        	// Clearing the bitmap after removal drops the view's reference to the image.
        	imageView.setImageBitmap(null);
            }
        } catch (Exception e) {
            // A failure while tearing down a page is logged and not passed up to the pager.
            Logs.logE(e);
        }
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
        // The state is the Bundle built by saveState; null means nothing was saved.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt(CURRENT_POSITION_KEY);
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_POSITION_KEY, currentPosition);
        return bundle;
    }

    /**
     * FinalBitmap calls this when a remote image finishes loading; FIT_CENTER then scales the full
     * image to the page while keeping its aspect ratio.
     */
    @Override
    public void loadOver(String url, View view) {
        if (view != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }
}
