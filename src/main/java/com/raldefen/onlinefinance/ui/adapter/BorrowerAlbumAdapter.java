/*
 * Shows borrower album images in an adapter view, one thumbnail per BorrowerAlbumList entry,
 * loaded from the entry's file URL through a single PictureLoader. A row is inflated only when no
 * recycled view is given, and its ImageView is kept in an AlbumViewHolder tagged onto the row.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.Project;
import com.raldefen.onlinefinance.util.PictureLoader;

import java.util.List;

public class BorrowerAlbumAdapter extends BaseAdapter {
    private List<Project.BorrowerAlbumList> albumList;
    private PictureLoader pictureLoader;

    public BorrowerAlbumAdapter(Context context, List<Project.BorrowerAlbumList> albumList) {
        this.albumList = albumList;
        // One loader serves every row, and R.drawable.ic_default is handed to it as its default
        // image.
        this.pictureLoader = new PictureLoader(R.drawable.ic_default);
    }

    @Override
    public int getCount() {
        // albumList is used as given, so it must be non-null before the adapter is attached.
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_jd, parent, false);
            AlbumViewHolder holder = new AlbumViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.list_img);
            convertView.setTag(holder);
        }

        // The holder is read from the tag for both new and recycled rows, since a new row has its
        // holder tagged just above.
        AlbumViewHolder viewHolder = (AlbumViewHolder) convertView.getTag();
        // Each call gives the loader this position's URL, so a recycled ImageView is pointed at
        // the new entry.
        pictureLoader.displayThumbnailImage(albumList.get(position).getFileURL(), viewHolder.imageView);
        return convertView;

    }

    private class AlbumViewHolder {
        ImageView imageView;
    }
}
