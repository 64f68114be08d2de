/*
 * Turns a list of PictureInfo items into rows of the item_simple_img layout, each with one
 * ImageView filled from the picture's server URL. The base adapter's untyped createHolder,
 * bindView and bindItem hooks only cast and forward to the typed newHolder, findViews and
 * loadImage, so those protected methods are where row behaviour is set.
 */
package com.raldefen.onlinefinance.ui.activity.voucher.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.ui.adapter.BaseDataAdapter;
import com.raldefen.onlinefinance.util.PictureLoader;

import java.util.List;

public class VoucherImageAdapter extends BaseDataAdapter {
    public VoucherImageAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_simple_img;
    }

    protected ViewHolder newHolder(){
        return new ViewHolder();
    }

    protected void findViews(ViewHolder holder,View convertView){
        holder.imageView=(ImageView)convertView.findViewById(R.id.iv_img);
    }

    protected void loadImage(PictureInfo info,ViewHolder holder){
        // R.drawable.ic_default is handed to the loader together with getPicServiceUrl; a picture
        // with no server URL still goes through this call.
        PictureLoader.getInstance(R.drawable.ic_default).displayImage(info.getPicServiceUrl(),holder.imageView);
    }

    @Override
    protected void bindView(Object holder, View convertView) {
        findViews((ViewHolder)holder,convertView);
    }

    @Override
    protected void bindItem(Object item, Object holder) {
        // The casts assume every list element is a PictureInfo; any other type throws
        // ClassCastException here.
        loadImage((PictureInfo)item,(ViewHolder)holder);
    }

    @Override
    protected Object createHolder() {
        return newHolder();
    }

    /**
     * findViews writes imageView and loadImage reads it, so a holder must pass through findViews
     * before it is bound.
     */
    public class ViewHolder {
        private ImageView imageView;
    }
}
