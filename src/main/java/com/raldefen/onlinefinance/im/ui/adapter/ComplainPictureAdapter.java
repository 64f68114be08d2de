/*
 * Shows picture tiles for a complaint: ordinary pictures with their upload state, and any other
 * type as an "add" tile. For a TYPE_COMMON picture, getView loads a thumbnail from its local path
 * and shows a progress bar, a failure label or neither according to the upload status; the delete
 * icon depends on the editable flag. Other picture types show the addition drawable with every
 * overlay hidden.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.ComplainPictureItem;
import com.raldefen.onlinefinance.util.PictureLoader;

import java.util.List;

/**
 * 放置图片ListView适配器
 */
public class ComplainPictureAdapter extends BaseAdapter {

    private List<ComplainPictureItem> mDataList;
    private Context mContext;
    private PictureLoader pictureLoader;
    /**
     * Read only inside getView, so a change shows on rows bound afterwards.
     */
    private boolean editable = false;

    public ComplainPictureAdapter(List<ComplainPictureItem> mDataList,
                                  Context mContext) {
        this.mDataList = mDataList;
        this.mContext = mContext;
        // ic_default is the placeholder image the loader is built with.
        this.pictureLoader = new PictureLoader(R.drawable.ic_default);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is past its end.
        return mDataList != null && mDataList.size() > position ? mDataList
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComplainPictureItem picture = mDataList.get(position);

        ComplainPictureHolder holder = null;
        // A recycled view is reused only if its tag is this adapter's holder; otherwise a fresh
        // row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ComplainPictureHolder)) {
            holder = new ComplainPictureHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_complain_picture_item, null);
            holder.uploadFailView = (TextView) convertView.findViewById(R.id.tv_upload_faild);
            holder.deleteView = (ImageView) convertView
                    .findViewById(R.id.iv_delete);
            holder.pictureView = (ImageView) convertView
                    .findViewById(R.id.iv_picture);
            holder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.pb_upload);
            convertView.setTag(holder);
        } else {
            holder = (ComplainPictureHolder) convertView.getTag();
        }

        if (picture.getPictureType() == ComplainPictureItem.PICTURE_TYPE.TYPE_COMMON) {
            // INVISIBLE rather than GONE keeps the icon's space, so tile layout does not shift
            // when editing is toggled.
            if (editable) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.INVISIBLE);
            }
            if (picture.getUploadStatus() == ComplainPictureItem.UPLOAD_STATUS.STATUS_SUCCESS) {
                // 上传成功
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.uploadFailView.setVisibility(View.INVISIBLE);
            } else if (picture.getUploadStatus() == ComplainPictureItem.UPLOAD_STATUS.STATUS_FAILD) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.uploadFailView.setVisibility(View.VISIBLE);

            } else {
                // Any status other than success or failure counts as still uploading and shows the
                // progress bar.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.uploadFailView.setVisibility(View.INVISIBLE);

            }
            pictureLoader.displayThumbnailImage(picture.getPictureLocalPath(), holder.pictureView);
        } else {
            // Every overlay is reset here too, since the view may have been recycled from an
            // ordinary picture tile.
            holder.deleteView.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.uploadFailView.setVisibility(View.INVISIBLE);
            holder.pictureView.setImageResource(R.drawable.addition);
        }

        return convertView;
    }

    private class ComplainPictureHolder {
        private TextView uploadFailView;
        private ImageView deleteView;
        private ImageView pictureView;
        private ProgressBar progressBar;
    }
}
