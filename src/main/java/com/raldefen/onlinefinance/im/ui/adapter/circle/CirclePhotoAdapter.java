/*
 * Backs the photo picker grid for a new circle post. Each cell shows a chosen photo with a delete
 * button; the last cell can instead be an "add" placeholder, marked by an imageId of -1. Clicks on
 * a photo open MyImageActivity with all real photos, clicks on the placeholder start
 * GalleryActivity for a result, and deletes are passed to OnPhotoDeleteListener by position. The
 * adapter also serves as the touch listener that darkens a picture while it is pressed.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseViewHolder;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器的适配器
 */
public class CirclePhotoAdapter extends BaseAdapter implements
        View.OnTouchListener {
    /**
     * Request code for the gallery launch. The host Activity's onActivityResult should match it to
     * receive the picked images.
     */
    public static final int galleryRequestCode = 1001;
    /**
     * Picture tag for the add placeholder. Real photos carry an empty tag, and onClick tells the
     * two apart by this.
     */
    private static final String addTag = "add";
    private List<GalleryBean> photos;
    private Context mContext;
    private BitmapDisplayConfig displayConfig;
    private FinalBitmap bitmapLoader;
    private OnPhotoDeleteListener deleteListener;
    private AbsListView.LayoutParams itemLayoutParams;

    /**
     * @param currentPhotos   当前正在显示的图片数据源列表
     * @param deleteListener  图片删除事件的监听器
     */
    public CirclePhotoAdapter(Context context, List<GalleryBean> currentPhotos,
                              OnPhotoDeleteListener deleteListener) {

        this.mContext = context;
        this.photos = currentPhotos;
        this.deleteListener = deleteListener;
        if (this.photos == null) {
            this.photos = new ArrayList<GalleryBean>();
        }
        // 图片加载器
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        // Every cell is forced to a 70dp square. The params are set again on each getView so that
        // recycled cells keep the size.
        itemLayoutParams = new AbsListView.LayoutParams(Tools.dip2px(70), Tools.dip2px(70));
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_addphoto, parent, false);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        holder.showData(position);
        convertView.setLayoutParams(itemLayoutParams);
        return convertView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v instanceof ImageView) {
            Drawable drawable = ((ImageView) v).getDrawable();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Pressing dims the image with a semi-transparent black DARKEN filter, and
                    // release, cancel or outside clears it. The filter is applied to the
                    // ImageView's current drawable.
                    drawable.setColorFilter(0x55000000, PorterDuff.Mode.DARKEN);
                    ((ImageView) v).setImageDrawable(drawable);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    drawable.clearColorFilter();
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the picture's click listener still
        // fires.
        return false;
    }

    /**
     * 图片删除的回调接口
     *
     */
    public interface OnPhotoDeleteListener {
        public void onDelete(int position);
    }

    final class PhotoViewHolder extends BaseViewHolder implements View.OnClickListener {
        View rootView;
        /**
         * 查看图片
         */
        ImageView picture;
        /**
         * 删除照片
         */
        ImageView deleteButton;

        public PhotoViewHolder(View rootView) {
            this.rootView = rootView;
            picture = (ImageView) this.rootView.findViewById(R.id.imgPic);
            deleteButton = (ImageView) this.rootView.findViewById(R.id.imgDelete);
            bindListeners();
        }

        private void bindListeners() {
            picture.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void showData(int position) {
            GalleryBean p = photos.get(position);
            // The delete button's tag holds the cell position. onClick reads it both for deletes
            // and as the start index of the image viewer.
            deleteButton.setTag(position);
            // Only the last cell can be the add placeholder. An imageId of -1 at any other
            // position is shown as a normal photo.
            if (position == getCount() - 1) {
                if (p.getImageId() == -1) {// 添加图片
                    picture.setImageResource(R.drawable.addition);
                    deleteButton.setVisibility(View.GONE);
                    picture.setTag(addTag);
                } else {
                    picture.setTag("");
                    deleteButton.setVisibility(View.VISIBLE);
                    bitmapLoader.display(picture, p.getUri());
                }
            } else {
                picture.setTag("");
                deleteButton.setVisibility(View.VISIBLE);
                bitmapLoader.display(picture, p.getUri());
            }
            // The touch listener is set on every bind, for photos and the placeholder alike.
            picture.setOnTouchListener(CirclePhotoAdapter.this);
        }

        public ArrayList<PictureInfo> getPictureInfos() {
            ArrayList<PictureInfo> datas = new ArrayList<PictureInfo>();
            if (photos != null) {
                int size = 0;
                // The trailing placeholder is left out. For example, four entries ending in
                // imageId -1 give three PictureInfo items.
                if (photos.get(photos.size() - 1).getImageId() == -1) {
                    size = photos.size() - 1;
                } else {
                    size = photos.size();
                }

                for (int i = 0; i < size; i++) {
                    PictureInfo data = new PictureInfo();
                    data.setPicUrl(photos.get(i).getUri());
                    datas.add(data);
                }
            }
            return datas;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgDelete:// 删除图片
                    if (deleteListener != null) {
                        int position = (Integer) v.getTag();
                        deleteListener.onDelete(position);
                    }

                    break;
                case R.id.imgPic:// 查看或添加图片
                    // An empty tag means a real photo, which opens MyImageActivity at this cell's
                    // position. The add tag opens GalleryActivity for multiple picks.
                    if (TextUtils.isEmpty(v.getTag().toString())) {
                        Intent intent = new Intent(mContext, MyImageActivity.class);
                        intent.putExtra("object", getPictureInfos());
                        intent.putExtra("position",(Integer) deleteButton.getTag());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, GalleryActivity.class);
                        intent.putExtra("IS_MANY", true);
                        // 最多9张图片，减去已选的数量
                        int maxCount = 9 - (photos.size() - 1);
                        intent.putExtra("MAX_COUNT", maxCount);
                        ((Activity) mContext).startActivityForResult(intent, galleryRequestCode);
                    }
                    break;
            }
        }
    }
}
