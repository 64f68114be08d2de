/*
 * Drives a grid of picture tiles. Outside card mode, rebuildItems rewrites the picture list so the
 * real pictures are followed by an add tile (type 202) and, optionally, a finish tile (type 303).
 * That rebuild runs at construction, on every notify and when a new list is set. getView inflates
 * a fresh row for each position, and PictureViewHolder picks the icon, overlays and tap action
 * from each entry's type and upload status. Taps go through PictureClickListener to a
 * PictureActionListener, with sourceType passed along in each callback.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseViewHolder;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表适配器
 */
public class PictureAdapter extends ArrayAdapter {
    /**
     * These are the click kinds that PictureClickListener maps onto the listener callbacks.
     */
    private static final int CLICK_ADD = 1;

    private static final int CLICK_PICTURE = 2;
    /**
     * 第三种Item,重传
     */
    private static final int CLICK_REUPLOAD = 3;

    private static final int CLICK_DELETE = 4;

    private static final int CLICK_END_ITEM = 5;
    /**
     * 是否编辑状态
     */
    private boolean editMode = false;


    /**
     * 是否允许添加
     */
    private boolean addEnabled = true;

    /**
     * 是否展示信息完成item
     */
    private boolean showEndItem = false;
    /**
     * 额外的附带信息
     */
    private String extraText = null;

    private Context mContext;
    private List<PictureInfo> mList;
    private PictureLoader imageLoader;
    private PictureActionListener listener;

    /**
     * The add tile is appended only while the list holds fewer entries than this value.
     */
    private int maxCount = 8;

    private boolean cardMode = false;

    /**
     * This value is handed back in every listener callback; the adapter itself never branches on
     * it.
     */
    private int sourceType = 0;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Reads from mList, which stops being the list ArrayAdapter was given once setPictureList
     * replaces it.
     */
    @Override
    public Object getItem(int position) {
        return getPicture(position);
    }

    public PictureAdapter(Context a_context, List<PictureInfo> a_data
            , PictureActionListener a_listener, boolean a_addEnabled, boolean a_showEndItem
            , boolean a_cardMode) {
        // The resource id 0 is passed because getView inflates its own layouts.
        super(a_context, 0, a_data);
        mList = a_data;
        mContext = a_context;
        addEnabled = a_addEnabled;
        showEndItem = a_showEndItem;
        cardMode = a_cardMode;
        // The list passed in is edited in place, so the caller's own list gains the marker
        // entries.
        rebuildItems();
        listener = a_listener;
        imageLoader = new PictureLoader(R.drawable.ic_default);
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Markers are rebuilt before observers are told, so the redraw sees the updated list.
        rebuildItems();
        super.notifyDataSetInvalidated();
    }

    @Override
    public void notifyDataSetChanged() {
        rebuildItems();
        super.notifyDataSetChanged();
    }

    private void rebuildItems() {
        // Card mode shows the list exactly as given, with no add or finish tiles.
        if (!cardMode) {
            ArrayList<PictureInfo> temp = new ArrayList<>();
            // Old markers are collected first and removed afterwards, because removing them inside
            // this index loop would skip entries.
            for (int i = 0; i < getCount(); i++) {
                PictureInfo info = mList.get(i);
                if (info.getType() == 202 || info.getType() == 303) {
                    temp.add(info);
                }
            }
            if (temp.size() > 0) {
                mList.removeAll(temp);
            }
            // Example with maxCount 8: three pictures with showEndItem give the pictures plus add
            // and finish tiles, five entries in all. Eight pictures give no add tile but still get
            // the finish tile. An empty list gets only the add tile.
            if (addEnabled) {
                boolean haveData = false;
                // haveData counts only real pictures, because the markers have just been removed.
                if (mList.size() > 0)
                    haveData = true;
                if (mList.size() < maxCount) {
                    PictureInfo addInfo = new PictureInfo();
                    addInfo.setType(202);
                    mList.add(addInfo);
                }
                if (haveData && showEndItem) {
                    PictureInfo editInfo = new PictureInfo();
                    editInfo.setType(303);
                    mList.add(editInfo);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public PictureInfo getPicture(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int resId = cardMode ? R.layout.upload_card_item : R.layout.bid_add_report_image_data_item;
        // convertView is ignored and a fresh row is inflated each time, so no state carries over
        // between entries.
        convertView = LayoutInflater.from(mContext).inflate(resId
                , parent, false);
        PictureViewHolder vh = new PictureViewHolder(convertView);
        vh.showData(position);
        return convertView;
    }

    public List<PictureInfo> getPictureList() {
        return mList;
    }

    /**
     * Replaces and rebuilds the list without notifying observers, so the grid redraws only after a
     * later notify.
     */
    public void setPictureList(List<PictureInfo> a_list) {
        mList = a_list;
        rebuildItems();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Goes through notifyDataSetInvalidated, so the list is rebuilt and redrawn and the delete
     * badges follow the new flag.
     */
    public void setEditMode(boolean a_editMode) {
        editMode = a_editMode;
        notifyDataSetInvalidated();
    }

    /**
     * Changes the flag only; the tiles reflect it on the next redraw.
     */
    public void updateEditMode(boolean a_editMode) {
        editMode = a_editMode;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String a_extraText) {
        extraText = a_extraText;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Not applied until the next rebuild, such as a notify or setPictureList.
     */
    public void setMaxCount(int a_maxCount) {
        maxCount = a_maxCount;
    }

    public boolean isAddEnabled() {
        return addEnabled;
    }

    public void setAddEnabled(boolean a_addEnabled) {
        addEnabled = a_addEnabled;
        notifyDataSetChanged();
    }

    class PictureViewHolder extends BaseViewHolder {
        private ImageView imageView;
        private TextView tipsView;
        private View progressView;
        private ImageView deleteView;
        private TextView tagView;

        class PictureClickListener implements View.OnClickListener {
            private int mType;
            private int mPosition;

            public PictureClickListener(int a_type, int a_position) {
                mType = a_type;
                mPosition = a_position;
            }

            @Override
            public void onClick(View view) {
                // The entry is looked up by position at click time, so it is null if the list has
                // since shrunk below that position.
                if (listener != null) {
                    PictureInfo info = null;
                    if (mList != null && mPosition < mList.size()) {
                        info = mList.get(mPosition);
                    }
                    switch (mType) {
                        case CLICK_ADD:
                            listener.onAddClick(mPosition, info, sourceType);
                            break;
                        case CLICK_PICTURE:
                            listener.onPictureClick(mPosition, info, sourceType);
                            break;
                        case CLICK_REUPLOAD:
                            listener.onReuploadClick(mPosition, info, sourceType);
                            break;
                        case CLICK_DELETE:
                            // Deleting needs an entry, and it is refused with a toast while the
                            // entry's upload status is 3, the state that shows the progress view.
                            if (info == null) break;
                            if(info.getUploadStatus() == 3){
                                ToastUtil.showToast("请稍等图片正在上传...");
                                break;
                            }
                            listener.onDeleteClick(mPosition, info, sourceType);
                            break;
                        case CLICK_END_ITEM:
                            listener.onEndItemClick(info, sourceType);
                            break;
                    }
                }
            }
        }

        public PictureViewHolder(View a_root) {
            imageView = (ImageView) a_root.findViewById(R.id.imgPic);
            tipsView = (TextView) a_root.findViewById(R.id.txtTips);
            progressView = a_root.findViewById(R.id.pbUpload);
            deleteView = (ImageView) a_root.findViewById(R.id.imgDelete);
            tagView = (TextView) a_root.findViewById(R.id.tvTagForIdentityCard);
            a_root.setTag(this);
        }

        @Override
        public void showData(int a_position) {
            // Type 101 is a picture entry, 202 the add tile and 303 the finish tile. Other types
            // get only the long-press handler and the card sizing.
            PictureInfo info = getPicture(a_position);
            if (null != info) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (info.getType() == 101) {
                    String pictureUrl = info.getPicUrl();
                    // The local URL is used first, and the server URL is the fallback when the
                    // local one is empty.
                    if (TextUtils.isEmpty(pictureUrl))
                        pictureUrl = info.getPicServiceUrl();
                    // Upload status 2 shows the tips view and turns a tap into a reupload request.
                    // Status 3 shows progress and disables taps. Any other status opens the
                    // picture on tap.
                    if (info.getUploadStatus() == 2) {
                        tipsView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        imageView.setOnClickListener(new PictureClickListener(CLICK_REUPLOAD, a_position));
                    } else if (info.getUploadStatus() == 3) {
                        tipsView.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        imageView.setOnClickListener(null);
                    } else {
                        tipsView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        imageView.setOnClickListener(new PictureClickListener(CLICK_PICTURE, a_position));
                    }
                    imageLoader.displayThumbnailImage(pictureUrl, imageView);
                    if (editMode)
                        deleteView.setVisibility(View.VISIBLE);
                    else
                        deleteView.setVisibility(View.GONE);
                    // The delete listener is attached even when the badge is GONE; it can only be
                    // tapped while edit mode shows it.
                    deleteView.setOnClickListener(new PictureClickListener(CLICK_DELETE, a_position));
                } else if (info.getType() == 202) {
                    int resId = cardMode ? R.drawable.selector_card_camera : R.drawable.addition;
                    imageView.setImageResource(resId);
                    tipsView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    imageView.setOnClickListener(new PictureClickListener(CLICK_ADD, a_position));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (info.getType() == 303) {
                    imageView.setImageResource(R.drawable.edition);
                    tipsView.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    imageView.setOnClickListener(new PictureClickListener(CLICK_END_ITEM, a_position));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // A long press toggles edit mode only when adding is enabled. It returns false,
                // reporting the long press as not consumed.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (addEnabled)
                            setEditMode(!isEditMode());
                        return false;
                    }
                });
                // Card mode shows the extension name as a tag when one is present, and forces
                // fixed card dimensions on the image.
                if (cardMode) {
                    if(!StringUtil.isEmpty(info.getExtensionName())) {
                        tagView.setVisibility(View.VISIBLE);
                        tagView.setText(info.getExtensionName());
                    }
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    lp.width = PictureAdapter.this.getContext().getResources().getDimensionPixelSize(R.dimen.upload_card_width);
                    lp.height = PictureAdapter.this.getContext().getResources().getDimensionPixelSize(R.dimen.upload_card_height);
                    imageView.setLayoutParams(lp);
                }
            }
        }
    }

    public interface PictureActionListener {
        void onPictureClick(int a_position, PictureInfo a_info, int a_sourceType);

        void onAddClick(int a_position, PictureInfo a_info, int a_sourceType);

        void onReuploadClick(int a_position, PictureInfo a_info, int a_sourceType);

        void onDeleteClick(int a_position, PictureInfo a_info, int a_sourceType);

        void onEndItemClick(PictureInfo a_info, int a_sourceType);
    }
}
