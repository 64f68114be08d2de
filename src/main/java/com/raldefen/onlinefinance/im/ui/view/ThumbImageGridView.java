package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

/**
 * 说说的缩略图九宫格，高度随内容展开（放在列表项中使用）
 */
public class ThumbImageGridView extends GridView {

    public ThumbImageGridView(Context context) {
        super(context);
    }

    public ThumbImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbImageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 显示图片缩略图，没有图片时隐藏
     */
    public void displayImages(final FinalBitmap bitmapLoader, final BitmapDisplayConfig config, final String[] urls) {
        if (urls == null || urls.length == 0) {
            setVisibility(View.GONE);
            setAdapter(null);
            return;
        }
        setVisibility(View.VISIBLE);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public Object getItem(int position) {
                return urls[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView;
                if (convertView instanceof ImageView) {
                    imageView = (ImageView) convertView;
                } else {
                    imageView = new ImageView(parent.getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    int width = getColumnWidth() > 0 ? getColumnWidth() : AbsListView.LayoutParams.MATCH_PARENT;
                    imageView.setLayoutParams(new AbsListView.LayoutParams(width, width > 0 ? width : AbsListView.LayoutParams.WRAP_CONTENT));
                }
                bitmapLoader.displayThumbnail(imageView, urls[position], config);
                return imageView;
            }
        });
    }
}
