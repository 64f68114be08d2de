/*
 * Shows a list of image URL strings as a grid, one image per row view, loaded through FinalBitmap.
 * The views are reused through the standard convertView tag holder.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class CircleGalleryAdapter extends BaseAdapter {

    private List<String> items;

    private Activity mContext;

    private FinalBitmap imageLoader;
    private BitmapDisplayConfig imageConfig;

    public CircleGalleryAdapter(Context context, List<String> items) {
        // The context must be an Activity, or this cast throws. It is used only to inflate rows.
        this.mContext = (Activity) context;
        this.items = items;
        // setDataList swaps a null list for an empty one, so getCount works with no data.
        setDataList(items);

        // The loader is built from the application context rather than the Activity.
        imageLoader = FinalBitmap.create(OnLineApplication.getContext());
        imageConfig = imageLoader.loadDefautConfig();
        imageConfig.setLoadfailBitmapRes(R.drawable.my_picture);
        imageConfig.setLoadingBitmapRes(R.drawable.my_picture);
    }

    public void setDataList(List<String> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<String>();
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = items.get(position);

        ImageHolder holder;

        // A new row is inflated and tagged once. A recycled row gets its holder back from the tag,
        // and only the image is reloaded.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_gallery_item, parent, false);
            holder = new ImageHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        imageLoader.display(holder.image, item);

        return convertView;
    }

    final class ImageHolder {
        ImageView image;
    }

}
