package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：每格一张本地图片，imageId 为 -1 的是拍照格。
 * 图片的 tag 是位置，多选时右上角勾选框的 tag 是 ViewHolder，点击都交给外部的 OnClickListener。
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final List<GalleryBean> images;
    private final View.OnClickListener clickListener;
    private final boolean isMultiple;
    private final boolean canUseCamera;
    private final FinalBitmap bitmapLoader;
    private final BitmapDisplayConfig displayConfig;

    public GalleryAdapter(Context context, List<GalleryBean> images, View.OnClickListener clickListener,
                          boolean isMultiple, boolean canUseCamera) {
        this.context = context;
        this.images = images;
        this.clickListener = clickListener;
        this.isMultiple = isMultiple;
        this.canUseCamera = canUseCamera;
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadingBitmapRes(R.drawable.ic_default);
        displayConfig.setLoadfailBitmapRes(R.drawable.ic_default);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public GalleryBean getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 已勾选的图片数（不含拍照格）
     */
    public int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < getCount(); i++) {
            GalleryBean bean = images.get(i);
            if (bean.getImageId() != -1 && bean.isCheck()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 已勾选图片的本地路径
     */
    public ArrayList<String> getCheckedUris() {
        ArrayList<String> uris = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            GalleryBean bean = images.get(i);
            if (bean.getImageId() != -1 && bean.isCheck()) {
                uris.add(bean.getUri());
            }
        }
        return uris;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_adapter_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail_image);
            holder.checkView = (ImageView) convertView.findViewById(R.id.thumbnail_check);
            holder.thumbnail.setOnClickListener(clickListener);
            holder.checkView.setOnClickListener(clickListener);
            holder.checkView.setTag(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GalleryBean bean = images.get(position);
        holder.thumbnail.setTag(position);
        if (canUseCamera && bean.getImageId() == -1) {
            // 拍照格
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            holder.thumbnail.setImageResource(R.drawable.icon_camera_area);
            holder.thumbnail.setAlpha(1.0f);
            holder.checkView.setVisibility(View.GONE);
            return convertView;
        }
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bitmapLoader.display(holder.thumbnail, bean.getUri(), displayConfig);
        if (isMultiple) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setImageResource(bean.isCheck() ? R.drawable.gallery_icon_check : R.drawable.gallery_icon_uncheck);
            // 选中的图片半透明
            holder.thumbnail.setAlpha(bean.isCheck() ? 0.5f : 1.0f);
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.thumbnail.setAlpha(1.0f);
        }
        return convertView;
    }

    public static class ViewHolder {
        private ImageView thumbnail;
        private ImageView checkView;

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public ImageView getCheckView() {
            return checkView;
        }
    }
}
