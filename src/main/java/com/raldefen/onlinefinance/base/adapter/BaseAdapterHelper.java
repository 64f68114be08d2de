package com.raldefen.onlinefinance.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

/**
 * QuickAdapter的列表项助手：缓存项内控件并提供常用的设置方法
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<>();
    private final Context context;
    private final View convertView;
    private int position;
    private int defaultImageRes;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null || !(convertView.getTag() instanceof BaseAdapterHelper)) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
        existing.position = position;
        return existing;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public BaseAdapterHelper setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    /**
     * 之后setImageUrl加载中与失败时显示的图片
     */
    public BaseAdapterHelper setDefaultImage(int imageRes) {
        this.defaultImageRes = imageRes;
        return this;
    }

    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        if (TextUtils.isEmpty(imageUrl)) {
            if (defaultImageRes != 0) {
                view.setImageResource(defaultImageRes);
            } else {
                view.setImageDrawable(null);
            }
            return this;
        }
        FinalBitmap finalBitmap = FinalBitmap.create(context);
        if (defaultImageRes != 0) {
            BitmapDisplayConfig config = finalBitmap.loadDefautConfig();
            config.setLoadingBitmapRes(defaultImageRes);
            config.setLoadfailBitmapRes(defaultImageRes);
            finalBitmap.display(view, imageUrl, config);
        } else {
            finalBitmap.display(view, imageUrl);
        }
        return this;
    }
}
