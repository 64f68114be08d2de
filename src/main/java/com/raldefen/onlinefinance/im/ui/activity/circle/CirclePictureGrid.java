/*
 * Shows the images of a circle post. A single image goes into its own ImageView, held to half the
 * screen width and half the screen width in height. Other counts use nine grid cells, each 24% of
 * the screen width. Four images go into cells 0, 1, 3 and 4. Any other count fills cells in order,
 * and cells past the image count are hidden. Every image is loaded through FinalBitmap from its
 * thumbnail URL. Clicks on visible images reach the OnImageClickListener with the image's list
 * index and the whole list. init runs from every constructor and finds the views that setImageData
 * later uses.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.util.AvatarOnTouchListener;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/*****************
 *
 * 		图圈子图片列表显示控件 
 */

public class CirclePictureGrid extends RelativeLayout implements View.OnClickListener {

	private List<CircleImageBean> imageBeans;
	/**
	 * The nine inner ImageViews, in cell order iv1 to iv9, at the same indices as itemViews.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>(9);
	/**
	 * The nine cell containers. Their visibility decides which cells show.
	 */
	private ArrayList<View> itemViews = new ArrayList<View>(9);
	private ImageView singleImage;
	private View multiImageGrid;
	private FinalBitmap mFb;
	private OnImageClickListener itemClickListener;
	private BitmapDisplayConfig gridConfig;
	private BitmapDisplayConfig singleConfig;

	public CirclePictureGrid(Context context) {
		super(context);
		init();
	}

	public CirclePictureGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	public CirclePictureGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	public void init() {
		inflate(getContext(), R.layout.view_circle_picture_grid, this);
		// In the layout editor only the inflated layout is shown. Views and the image loader are
		// not set up.
		if (isInEditMode()) {
			return;
		}

		singleImage = (ImageView) findViewById(R.id.iv0);
		// 图圈子最大只显示宽度屏幕的一半
		singleImage.setMaxWidth((int) (Tools.getScreenPixelsWidth(getContext()) * 0.5));
		// Height gets the same half-width cap. On a 1080px-wide screen the single image fits
		// within 540 by 540.
		singleImage.setMaxHeight((int) (Tools.getScreenPixelsWidth(getContext()) * 0.5));
		multiImageGrid = findViewById(R.id.gridview);

		// Cleared before adding, so the lists hold exactly nine entries even if init runs again.
		imageViews.clear();
		itemViews.clear();

		View iv1 = findViewById(R.id.iv1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv1.getLayoutParams();
		// On a 1080px-wide screen each cell is 259px square. The same params object goes to all
		// nine cells, so they share one size and one set of margins.
		params.width = (int) (Tools.getScreenPixelsWidth(getContext()) * 0.24);
		params.height = (int) (Tools.getScreenPixelsWidth(getContext()) * 0.24);
		// 设置多图显示界面的边距
		params.setMargins(0, Tools.dip2px(5), Tools.dip2px(5), 0);
		iv1.setLayoutParams(params);
		ImageView imageView1 = (ImageView) iv1.findViewById(R.id.iv_picture);
		imageViews.add(imageView1);
		itemViews.add(iv1);

		View iv2 = findViewById(R.id.iv2);
		iv2.setLayoutParams(params);
		ImageView imageView2 = (ImageView) iv2.findViewById(R.id.iv_picture);
		imageViews.add(imageView2);
		itemViews.add(iv2);

		View iv3 = findViewById(R.id.iv3);
		iv3.setLayoutParams(params);
		ImageView imageView3 = (ImageView) iv3.findViewById(R.id.iv_picture);
		imageViews.add(imageView3);
		itemViews.add(iv3);

		View iv4 = findViewById(R.id.iv4);
		iv4.setLayoutParams(params);
		ImageView imageView4 = (ImageView) iv4.findViewById(R.id.iv_picture);
		imageViews.add(imageView4);
		itemViews.add(iv4);

		View iv5 = findViewById(R.id.iv5);
		iv5.setLayoutParams(params);
		ImageView imageView5 = (ImageView) iv5.findViewById(R.id.iv_picture);
		imageViews.add(imageView5);
		itemViews.add(iv5);

		View iv6 = findViewById(R.id.iv6);
		iv6.setLayoutParams(params);
		ImageView imageView6 = (ImageView) iv6.findViewById(R.id.iv_picture);
		imageViews.add(imageView6);
		itemViews.add(iv6);

		View iv7 = findViewById(R.id.iv7);
		iv7.setLayoutParams(params);
		ImageView imageView7 = (ImageView) iv7.findViewById(R.id.iv_picture);
		imageViews.add(imageView7);
		itemViews.add(iv7);

		View iv8 = findViewById(R.id.iv8);
		iv8.setLayoutParams(params);
		ImageView imageView8 = (ImageView) iv8.findViewById(R.id.iv_picture);
		imageViews.add(imageView8);
		itemViews.add(iv8);

		View iv9 = findViewById(R.id.iv9);
		iv9.setLayoutParams(params);
		ImageView imageView9 = (ImageView) iv9.findViewById(R.id.iv_picture);
		imageViews.add(imageView9);
		itemViews.add(iv9);


		mFb = FinalBitmap.create(getContext());
		// Both configs fall back to my_picture when loading fails. The single-image config also
		// caps the width and sets a 48dp minimum size.
		gridConfig = mFb.loadDefautConfig();
		gridConfig.setLoadfailBitmapRes(R.drawable.my_picture);
		singleConfig = mFb.loadDefautConfig();
		singleConfig.setLoadfailBitmapRes(R.drawable.my_picture);
		// FIXME 限制单张图片最大宽度。没有对高度限制。
		singleConfig.setMaxWidth((int) (Tools.getScreenPixelsWidth(getContext()) * 0.5));
		singleConfig.setViewMinHeight(Tools.dip2px(48));
		singleConfig.setViewMinWidth(Tools.dip2px(48));
		
		// Listeners go on the inner ImageViews, not on the cells, so onClick can find a clicked
		// view with imageViews.indexOf.
		bindClickListeners();
	}

	private void bindClickListeners() {
		int count = imageViews.size();
		for (int i = 0; i < count; i++) {
			imageViews.get(i).setOnClickListener(this);
			imageViews.get(i).setOnTouchListener(new AvatarOnTouchListener());
		}
		singleImage.setOnTouchListener(new AvatarOnTouchListener());
		singleImage.setOnClickListener(this);
	}

	public void setOnItemClickListener(OnImageClickListener listener) {
		this.itemClickListener = listener;
	}

	private void setUrls(List<CircleImageBean> urls) {
		// A null list becomes an empty one. With zero images the grid branch runs and hides all
		// nine cells.
		imageBeans = urls == null ? new ArrayList<CircleImageBean>() : urls;
	}

	public void setImageData(List<CircleImageBean> urls, long imid) {
		setUrls(urls);

		if (this.imageBeans.size() == 1) {
			singleImage.setVisibility(View.VISIBLE);
			multiImageGrid.setVisibility(View.GONE);
			// Only one image is loaded, from its thumbnail URL.
			mFb.display(singleImage, StringUtil.getThumbPicturUrls(imageBeans.get(0).getUrl(imid)),singleConfig);
		} else {
			singleImage.setVisibility(View.GONE);
			multiImageGrid.setVisibility(View.VISIBLE);
			setImages(imid);
		}
	}

	private void setImages(long imid) {
		// Four images form a two-by-two block in cells 0, 1, 3 and 4, with cell 2 hidden. Images 2
		// and 3 go into cells 3 and 4.
		if (imageBeans.size() == 4) {
			itemViews.get(0).setVisibility(View.VISIBLE);
			itemViews.get(1).setVisibility(View.VISIBLE);
			itemViews.get(2).setVisibility(View.GONE);
			itemViews.get(3).setVisibility(View.VISIBLE);
			itemViews.get(4).setVisibility(View.VISIBLE);
			itemViews.get(5).setVisibility(View.GONE);
			itemViews.get(6).setVisibility(View.GONE);
			itemViews.get(7).setVisibility(View.GONE);
			itemViews.get(8).setVisibility(View.GONE);

			mFb.display(imageViews.get(0),StringUtil.getThumbPicturUrls(imageBeans.get(0).getUrl(imid)), gridConfig);
			mFb.display(imageViews.get(1),StringUtil.getThumbPicturUrls(imageBeans.get(1).getUrl(imid)), gridConfig);
			mFb.display(imageViews.get(3),StringUtil.getThumbPicturUrls(imageBeans.get(2).getUrl(imid)), gridConfig);
			mFb.display(imageViews.get(4),StringUtil.getThumbPicturUrls(imageBeans.get(3).getUrl(imid)), gridConfig);
		} else {
			// The loop stops at 9, so with more than nine images only the first nine show.
			int size = imageBeans.size();// 如果size < 9 将多余的view设为不可见
			
			for (int i = 0; i < 9; i++) {
				if (i < size) {
					itemViews.get(i).setVisibility(View.VISIBLE);
					mFb.display(imageViews.get(i), StringUtil.getThumbPicturUrls(imageBeans.get(i).getUrl(imid)),gridConfig);
				} else {
					itemViews.get(i).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			// Hidden views are ignored. The index is the image's position in the list, taken from
			// the view's cell. It is -1 for the single image, which is not in imageViews.
			if (v.getVisibility() == View.VISIBLE) {
				int index = imageViews.indexOf(v);
				// With four images, cells 3 and 4 hold images 2 and 3, so the cell index is
				// lowered by one. For example, cell 4 gives image 3.
				if (imageBeans.size() == 4 && index > 2) {
					index--;
				}
				itemClickListener.onImageClick(index, this.imageBeans);
			}
		}
	}

	/**
	 * Receives the clicked image's list index and the full image list.
	 */
	public interface OnImageClickListener {
		void onImageClick(int index, List<CircleImageBean> urls);
	}

}
