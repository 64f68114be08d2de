/*
 * Shows a message's images as thumbnails in a grid. setData stores the bean list, replacing null
 * with an empty list, and the msgId that each bean's getUrl needs to resolve its address. getView
 * reuses a cell through its holder and asks the bean for its URL. It then loads the thumbnail form
 * of that URL through FinalBitmap, using one shared placeholder config. setData only swaps the
 * list and calls the empty onDataChanged hook; it does not call notifyDataSetChanged.
 */
package com.raldefen.onlinefinance.im.ui.adapter.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class CircleImageGridAdapter extends BaseAdapter {
    private FinalBitmap bitmapUtils;
    private BitmapDisplayConfig imageConfig;
    /**
     * Passed to every bean's getUrl, so all cells resolve their URLs against the same message.
     */
    private long msgId;
    private List<CircleImageBean> circleImages;
    private LayoutInflater inflater;

    public CircleImageGridAdapter(Context context, List<CircleImageBean> circleImages, long msgId) {
        inflater = LayoutInflater.from(context);
        // Runs before bitmapUtils is created, which works because setData touches only the list
        // and the id.
        setData(circleImages, msgId);
        bitmapUtils = FinalBitmap.create(context);
        imageConfig = bitmapUtils.loadDefautConfig();
        // The same drawable is used while loading and after a failed load.
        imageConfig.setLoadfailBitmapRes(R.drawable.my_picture);
        imageConfig.setLoadingBitmapRes(R.drawable.my_picture);
    }

    /**
     * Empty hook run at the end of every setData call; a subclass can override it to react to new
     * data.
     */
    public void onDataChanged() {

    }

    public void setData(List<CircleImageBean> circleImages, long msgId) {
        // The caller's list is kept by reference rather than copied, so getData returns that same
        // list and later changes to it show up in the grid.
        this.circleImages = circleImages == null ? new ArrayList<CircleImageBean>() : circleImages;
        this.msgId = msgId;
        onDataChanged();
    }

    public List<CircleImageBean> getData() {
        return circleImages;
    }

    @Override
    public int getCount() {
        return circleImages.size();
    }

    public CircleImageBean getImageBean(int position) {
        return circleImages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getImageBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the bean's hashCode, so two equal beans give the same id; a position
        // outside the list throws.
        return circleImages.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_picture_grid, parent, false);
            holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_picture);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        String orginUrl = getImageBean(position).getUrl(msgId);
        // When the URL is empty nothing is loaded; the placeholder is shown and the tag is cleared.
        if (!StringUtil.isEmpty(orginUrl)) {
            String thumbUrl = StringUtil.getThumbPicturUrls(orginUrl);
            bitmapUtils.display(holder.imageView, thumbUrl, imageConfig);
            // The tag keeps the original URL rather than the thumbnail one, so code that reads the
            // tag gets the full image address.
            holder.imageView.setTag(orginUrl);
        } else {
            holder.imageView.setImageResource(R.drawable.my_picture);
            holder.imageView.setTag(null);
        }
        return convertView;
    }

    class ImageViewHolder {
        ImageView imageView;
    }
}
