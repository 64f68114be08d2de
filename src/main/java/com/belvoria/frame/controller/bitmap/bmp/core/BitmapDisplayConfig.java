/*
 * Holds display settings for one image load: the animation and its type, the target bitmap size,
 * the minimum view size, a maximum width, a corner value, and placeholder images for the loading
 * and failed states. Each placeholder is kept both as a resource id and as a cached bitmap. The
 * getters that take a view decode the resource on first use, or again after the cached bitmap was
 * recycled, and round its corners through FinalBitmap when the corner value is above zero. Those
 * getters also record the container's Resources, which getmResources returns afterwards.
 */
package com.belvoria.frame.controller.bitmap.bmp.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belvoria.frame.controller.bitmap.FinalBitmap;

/**
 * 只是控制图片的显示属性：Animation,loadingBitmap,size.
 * 
 */
public class BitmapDisplayConfig {

	private Animation animation;
	private int animationType;

	private int bitmapHeight;
	private int bitmapWidth;

	/**
	 * 0:原矩形图片 x:圆角矩形图片。X为四个角的值
	 * */
	private int mCornerPx;

	private int mViewMinHeight;
	private int mViewMinWidth;
	
	private int maxWidth = 0;
	/** cornerPx > 0 时loadingBitmap和loadfailBitmap进行圆角处理 */
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;
	/**
	 * A resource id of 0 means no placeholder resource is set. Rounding is only tried when the id
	 * is not 0.
	 */
	private int loadingBitmapRes = 0;
	private int loadfailBitmapRes = 0;
	
	private Resources mResources;

	/**
	 * Values intended for setAnimationType. This class only stores the number and never reads
	 * these constants itself.
	 */
	public class AnimationType {
		public static final int userDefined = 0;
		public static final int fadeIn = 1;
	}

	/** 头像默认圆角值 */
	public static final int HEADER_CORNER_PX = 6;

	public int getBitmapWidth() {
		return bitmapWidth;
	}
	
	public void setCornerPx(int cornerPx) {
		this.mCornerPx = cornerPx;
	}

	public int getCornerPx() {
		return mCornerPx;
	}

	public void setBitmapWidth(int bitmapWidth) {
		this.bitmapWidth = bitmapWidth;
	}

	public int getBitmapHeight() {
		return bitmapHeight;
	}

	public void setBitmapHeight(int bitmapHeight) {
		this.bitmapHeight = bitmapHeight;
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAnimation(Animation animation) {
		this.animation = animation;
	}

	public int getAnimationType() {
		return animationType;
	}

	public void setAnimationType(int animationType) {
		this.animationType = animationType;
	}

	public Bitmap getLoadingBitmap(View container) {
		if (container != null)
			this.mResources = container.getResources();
		// The cached bitmap is reused until it is recycled. A recycled bitmap is decoded again
		// from loadingBitmapRes on the next call.
		if (loadingBitmap == null || loadingBitmap.isRecycled()) {
			if (getCornerPx() > 0 && loadingBitmapRes != 0) {
				// An ImageView container keeps its own scale type for the rounding, while any
				// other view is rounded as FIT_XY.
				if (container instanceof ImageView)
					loadingBitmap = FinalBitmap.roundCorners(BitmapFactory
							.decodeResource(container.getResources(),
									loadingBitmapRes), container,
							((ImageView) container).getScaleType(),
							getCornerPx(), this,false);
				else
					loadingBitmap = FinalBitmap.roundCorners(BitmapFactory
							.decodeResource(container.getResources(),
									loadingBitmapRes), container,
							ImageView.ScaleType.FIT_XY, getCornerPx(), this,false);
			} else {
				// When the corner value is not positive or no resource id is set, the resource is
				// decoded as is, without rounding.
				loadingBitmap = BitmapFactory.decodeResource(
						container.getResources(), loadingBitmapRes);
			}
		}
		return loadingBitmap;
	}

	public int getLoadingBitmapRes() {
		return loadingBitmapRes;
	}

	public void setLoadingBitmapRes(int loadingBitmapRes) {
		this.loadingBitmapRes = loadingBitmapRes;
	}

	public int getLoadfailBitmapRes() {
		return loadfailBitmapRes;
	}

	/**
	 * Returns only the cached bitmap and never decodes. It stays null until setLoadingBitmap or
	 * getLoadingBitmap(View) has filled it.
	 */
	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadingBitmap(Bitmap loadingBitmap) {
		this.loadingBitmap = loadingBitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap loadfailBitmap) {
		this.loadfailBitmap = loadfailBitmap;
	}

	public void setLoadfailBitmapRes(int loadfailBitmapRes) {
		this.loadfailBitmapRes = loadfailBitmapRes;
	}

	/**
	 * Follows the same caching, Resources capture and rounding rules as getLoadingBitmap(View),
	 * applied to the failure placeholder and loadfailBitmapRes.
	 */
	public Bitmap getLoadfailBitmap(View container) {
		if (container != null)
			this.mResources = container.getResources();
		if (loadfailBitmap == null || loadfailBitmap.isRecycled()) {
			if (getCornerPx() > 0 && loadfailBitmapRes != 0) {
				if (container instanceof ImageView)
					loadfailBitmap = FinalBitmap.roundCorners(BitmapFactory
							.decodeResource(container.getResources(),
									loadfailBitmapRes), container,
							((ImageView) container).getScaleType(),
							getCornerPx(), this,false);
				else
					loadfailBitmap = FinalBitmap.roundCorners(BitmapFactory
							.decodeResource(container.getResources(),
									loadfailBitmapRes), container,
							ImageView.ScaleType.FIT_XY, getCornerPx(), this,false);
			} else {
				loadfailBitmap = BitmapFactory.decodeResource(container.getResources(), loadfailBitmapRes);
			}
		}
		return loadfailBitmap;
	}

	

	public int getViewMinHeight() {
		return mViewMinHeight;
	}

	public void setViewMinHeight(int viewMinHeight) {
		this.mViewMinHeight = viewMinHeight;
	}
	
	public int getViewMinWidth() {
		return mViewMinWidth;
	}

	public void setViewMinWidth(int viewMinWidth) {
		this.mViewMinWidth = viewMinWidth;
	}

	/**
	 * Sets both minimum view dimensions in one call. The argument order is width first, then
	 * height.
	 */
	public void setViewSize(int viewMinWidth, int viewMinHeight) {
		this.mViewMinHeight = viewMinHeight;
		this.mViewMinWidth = viewMinWidth;
	}

	public Resources getmResources() {
		return mResources;
	}

	public void setmResources(Resources mResources) {
		this.mResources = mResources;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

}
