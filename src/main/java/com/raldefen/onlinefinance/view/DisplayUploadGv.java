/*
 * Shows a grid of pictures that the user can add to, preview, retry and delete. One list backs the
 * grid, and in edit use it ends with two placeholder entries: type 202 draws the add button and
 * type 303 draws the edit toggle. Picture entries of type 101 sit in front of them, so additions
 * insert at size minus two and the counts subtract two. The adapter and view holder read the
 * shared list, the edit state and the only-show flag at bind time. The click listener flips the
 * edit state or passes add, preview, retry and delete requests to the PicSelectorListener. In
 * only-show mode the placeholders are left out and the counts use the full list size.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带删除功能的照片选择与显示控件
 *
 */
public class DisplayUploadGv extends ScrollViewGridView {

    /**
     * Both placeholders sit at the end of the list, so a full list in edit mode holds maxSize + 2
     * entries; with the default of 20 that is 22.
     */
    private static final int PLUS_ICON_INTERVAL = 2;   //"+"和"编辑"占位图片个数

    /** 默认状态 */
    public static final int STATE_NORMAL = 0;

    /** 编辑状态 */
    public static final int STATE_EDITING = 2;

    private PictureLoader imageLoader;   /** 图片加载器 */

    /**
     * Created only outside the layout editor; hasUploading and hasUploadFailed read it directly,
     * so init must have run.
     */
    private PictureAdapter adapter;
    /**
     * Receives add, preview, retry and delete-request events; every call site checks it for null,
     * so if it is unset those events are dropped.
     */
    private PicSelectorListener picSelectorListener;
    /** 照片列表 */
    private List<PictureInfo> mList;
    /** 最大照片数量 */
    private int maxSize = 20;
    /** 当前状态，编辑状态还是普通状态 */
    private int mState = STATE_NORMAL;
    /** 是否只是显示（不能编辑,默认为false） */
    private boolean onlyShow = false;

    public DisplayUploadGv(Context context) {
        super(context);
        init();
    }

    public DisplayUploadGv(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Starts the grid with only the two placeholders, so a new control shows the add button and a
     * hidden edit button; in the layout editor nothing is set up, and mList and adapter stay null.
     */
    private void init() {
        if (!isInEditMode()) {
            imageLoader = new PictureLoader(R.drawable.ic_default);
            mList = new ArrayList<PictureInfo>();
            PictureInfo hdItem = new PictureInfo();
            hdItem.setType(202);
            mList.add(hdItem);
            PictureInfo ftItem = new PictureInfo();
            ftItem.setType(303);
            mList.add(ftItem);
            adapter = new PictureAdapter();
            this.setAdapter(adapter);
        }
    }

    /**
     * 设置图片列表
     *
     */
    public void setPictureList(List<PictureInfo> pList) {
        // A null list is ignored; otherwise the caller's own list object gets the two placeholders
        // appended and becomes the backing list, so passing the same list twice appends a second
        // pair.
        if (pList != null) {
            PictureInfo hdItem = new PictureInfo();
            hdItem.setType(202);
            pList.add(hdItem);  //+号图
            PictureInfo ftItem = new PictureInfo();
            ftItem.setType(303);
            pList.add(ftItem);
            mList = pList;
            refresh();
        }
    }

    /**
     * 设置是否只是查看图片
     *
     * @param pList    图片列表
     * @param onlyShow 是否只是查看
     */
    public void setPictureListOnlyShow(List<PictureInfo> pList, boolean onlyShow) {
        if (pList != null) {
            PictureInfo hdItem = new PictureInfo();
            // In only-show mode no placeholders are appended, which matches the adapter count
            // using the full list size when onlyShow is true.
            if (!onlyShow) {
                hdItem.setType(202);
                pList.add(hdItem);   //+号图
                PictureInfo ftItem = new PictureInfo();
                ftItem.setType(303);
                pList.add(ftItem);
            }
            mList = pList;
            this.onlyShow = onlyShow;
            refresh();
        }
    }

    /**
     * 设置是否只是查看图片(免除在有图片的数据集的情况下"+"和"编辑"按钮)
     *
     * @param onlyShow 是否只是查看
     */
    public void setOnlyShow(boolean onlyShow) {
        // Turning the flag on strips every 202 and 303 entry from the list; turning it off only
        // clears the flag and adds no placeholders back, so a list with placeholders has to be
        // supplied again, for example through setPictureList.
        this.onlyShow = onlyShow;
        if (onlyShow) {
            if (mList != null) {
                int size = mList.size();
                for (int i = 0; i < size; i++) {
                    PictureInfo itemInfo = mList.get(i);
                    if (itemInfo.getType() == 202 || itemInfo.getType() == 303) {
                        mList.remove(itemInfo);
                        // After a removal the next entry shifts into slot i, so the index steps
                        // back and the bound shrinks so that entry is still checked.
                        i--;
                        size--;
                    }
                }
            }
            this.refresh();
        }
    }

    /**
     * 添加图片
     *
     * @param pictrue 图片的数据对象
     * @return 添加成功返回true, 否则false
     */
    public boolean addPicture(PictureInfo pictrue) {
        // Only-show lists have no placeholders and no size limit, so the picture is appended and
        // the listener is not told.
        if (onlyShow) {   //只是显示的时候不会有添加按钮图片
            mList.add(pictrue);
        } else {
            // With maxSize 20, a list of 22 entries (20 pictures plus two placeholders) is full
            // and the picture is refused.
            if (mList.size() >= maxSize + PLUS_ICON_INTERVAL) {
                return false;
            }
            // Inserting at size minus two keeps the add and edit placeholders last; for a list of
            // [p1, add, edit] the new picture lands at index 1.
            mList.add(mList.size()-PLUS_ICON_INTERVAL, pictrue);
            if (picSelectorListener != null) {
                // A retry tap on a failed picture fires this same callback again with that entry.
                picSelectorListener.onPictureAdded(this, pictrue);
            }
        }
        ListAdapter adapter = this.getAdapter();
        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        return true;
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // The adapter reads mList directly, so a change notice is all that is needed after mList
        // changes.
        ListAdapter adapter = this.getAdapter();
        if (adapter != null) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * 设置最大照片数量
     *
     * @param count count
     */
    public void setMaxCount(int count) {
        // Takes effect at the next add or rebind; pictures already over a lowered limit are kept.
        maxSize = count;
    }

    /**
     * 返回最大照片数量
     */
    public int getMaxCount() {
        return maxSize;
    }

    /**
     * 删除指定图片
     *
     * @param pictrue 图片的数据对象
     */
    public void removePicture(PictureInfo pictrue) {
        // Removes the first entry equal to the given object; if none matches, the list is
        // unchanged but the grid is still refreshed.
        mList.remove(pictrue);
        refresh();
    }

    /**
     * 返回适配器内的图片数量
     *
     * @return 图片数量
     */
    public int getAdapterImgCount() {
        // Always subtracts two, which matches edit-mode lists that carry both placeholders.
        return mList.size() - PLUS_ICON_INTERVAL;
    }

    /**
     * 获取图片列表
     *
     * @return 图片列表
     */
    public List<PictureInfo> getPictrueInfoList() {
    	//去掉占位的图片后返回
    	List<PictureInfo> result = stripPlaceholders(mList);
        // The result is a new list, so changes to it do not reach the grid.
        return result;
    }

    /**
     * 判断是否有上传中的照片
     */
    public boolean hasUploading() {
        // Status 3 is the uploading state, for which bind shows a progress bar; only positions the
        // adapter shows are scanned, and the scan stops at the first match.
        boolean uploading = false;
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (adapter.getPictureAt(i).getUploadStatus() == 3) {
                uploading = true;
                break;
            }
        }
        return uploading;
    }

    /**
     * 判断是否有上传失败的照片
     */
    public boolean hasUploadFailed() {
        // Status 2 is the failed state, which bind marks with a retry tip; as above, only
        // positions the adapter shows are checked.
        boolean failed = false;
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (adapter.getPictureAt(i).getUploadStatus() == 2) {
                failed = true;
                break;
            }
        }
        return failed;
    }

    /**
     * True when no pictures remain after the placeholders are stripped.
     */
    public boolean isEmpty() {
        return getPictrueInfoList().size() == 0;
    }

    /**
     * Uses the same limit as addPicture; bind uses it to decide whether the last visible cell
     * should show the edit icon.
     */
    private boolean isFull() {
        return (mList.size() >= maxSize + PLUS_ICON_INTERVAL);
    }

    /**
     * 设置图片选择监听器
     */
    public void setOnPicSelectorListener(PicSelectorListener l) {
        picSelectorListener = l;
    }

    class PictureAdapter extends BaseAdapter {

        /**
         * With onlyShow every entry is shown; otherwise a full list of maxSize + 2 entries shows
         * one fewer cell, leaving out the trailing edit placeholder. With maxSize 20 the grid
         * shows 21 cells, and the add placeholder at position 20 becomes the last. The size > 2
         * check means a maxSize of 0 does not hide the edit cell of an empty list.
         */
        @Override
        public int getCount() {
            // 图片已满时不显示最后的编辑占位项
            return onlyShow?mList.size() : (mList.size() == maxSize + PLUS_ICON_INTERVAL && mList.size() > PLUS_ICON_INTERVAL ? mList.size() - 1
                    : mList.size());
        }

        @Override
        public Object getItem(int position) {
            return getPictureAt(position);
        }

        public PictureInfo getPictureAt(int index) {
            return mList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each bind
            // starts from the layout's default visibilities.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bid_add_report_image_data_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            PictureInfo info = getPictureAt(position);
            holder.bind(position, info);
            return convertView;
        }

    }

    /**
     * Holds the four child views of one grid cell and sets them up for the entry's type: 101 is a
     * picture, 202 the add button and 303 the edit toggle.
     */
    class ViewHolder {
        private ImageView picView;
        private ImageView deleteView;
        private TextView tipsView;
        private View progressView;

        public ViewHolder(View view) {
            picView = (ImageView) view.findViewById(R.id.imgPic);
            tipsView = (TextView) view.findViewById(R.id.txtTips);
            progressView = view.findViewById(R.id.pbUpload);
            deleteView = (ImageView) view.findViewById(R.id.imgDelete);
            view.setTag(this);
        }

        public void bind(final int position, final PictureInfo info) {
            picView.setVisibility(View.VISIBLE);
            // When the grid is full, the edit placeholder is dropped from the count and the add
            // placeholder becomes the last cell; it is then drawn and wired as the edit toggle
            // instead, so no add button is offered.
            if (position == getCount() - 1 && isFull()
					&& info.getType() == 202 && mList.size()>2 && !onlyShow) {
                picView.setImageResource(R.drawable.edition);
                tipsView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                picView.setOnClickListener(new ActionClickListener(position,
                        ActionClickListener.TYPE_EDIT));
            } else if (null != info && info.getType() == 101) {
                // The URL from getPicUrl is preferred; the server URL is used when it is empty.
                String displayPic = info.getPicUrl();
                if (TextUtils.isEmpty(displayPic)) {
                    displayPic = info.getPicServiceUrl();
                }
                if (info.getUploadStatus() == 2) {
                    // 上传失败
                    tipsView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    // The retry tip carries the cell's position so the listener is sent that same
                    // entry again.
                    tipsView.setOnClickListener(new ActionClickListener(position,
                            ActionClickListener.TYPE_RETRY));
                } else if (info.getUploadStatus() == 3) {
                    // 上传中
                    tipsView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    picView.setOnClickListener(null);
                } else {
                    progressView.setVisibility(View.GONE);
                    tipsView.setVisibility(View.GONE);
                }
                // This preview listener is set after the status branches, so it replaces the null
                // set for uploading pictures; the listener itself ignores preview taps while in
                // edit mode.
                picView.setOnClickListener(new ActionClickListener(position,
                        ActionClickListener.TYPE_PREVIEW));


                imageLoader.displayThumbnailImage(displayPic,picView);

                // Delete badges show only in edit mode, which the edit cell toggles.
                if (mState == STATE_EDITING) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
                // What a delete tap does depends on upload status: an uploading picture only gets
                // a toast, a failed one is removed here, and any other is handed to the listener.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(info.getUploadStatus() == 3) {
                            ToastUtil.showToast("请稍等图片正在上传...");
                        } else if(info.getUploadStatus() == 2) {
                            // Removes by the position captured at bind time, which matches the
                            // list as long as it has not changed since the last bind.
                            mList.remove(position);
                            refresh();
                        } else if (picSelectorListener != null) {
                            picSelectorListener.onPictureDeleteRequested(DisplayUploadGv.this, info);
                        }

                    }
                });

            } else if (null != info && info.getType() == 202) {
                picView.setImageResource(R.drawable.addition);
                tipsView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                // The add action does not use the position, so 0 is passed.
                picView.setOnClickListener(new ActionClickListener(0,
                        ActionClickListener.TYPE_ADD));
            } else if (null != info && info.getType() == 303) {
                picView.setImageResource(R.drawable.edition);
                tipsView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);

                // 没有图片时隐藏编辑按钮
                if(mList.size() == 2) {
                	picView.setVisibility(View.GONE);
                } else {
                	picView.setVisibility(View.VISIBLE);
                }
                picView.setOnClickListener(new ActionClickListener(0,ActionClickListener.TYPE_EDIT));
            }
        }
    }

    /**
     * Each cell gets its own listener carrying the cell's position and the action it triggers.
     */
    class ActionClickListener implements OnClickListener {
        private static final int TYPE_EDIT = 12;
        private static final int TYPE_ADD = 22;
        private static final int TYPE_PREVIEW = 33;
        private static final int TYPE_RETRY = 44;

        private int pos;
        private int type;

        public ActionClickListener(int pos, int type) {
            this.pos = pos;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // The edit action toggles between the two states and rebinds so the delete badges show
            // or hide.
            if (type == TYPE_EDIT) {
                if (mState == STATE_EDITING) {
                    mState = STATE_NORMAL;
                } else {
                    mState = STATE_EDITING;
                }
                refresh();
            } else if (type == TYPE_ADD) {
                // Tapping add leaves edit mode first, so the badges are gone before the listener
                // is told.
                if (mState == STATE_EDITING) {
                    mState = STATE_NORMAL;
                    refresh();
                }
                if (picSelectorListener != null) {
                    picSelectorListener.onAddClicked(DisplayUploadGv.this);
                }
            } else if (type == TYPE_PREVIEW) {
                // Previews pass the full backing list, placeholders included, with the tapped
                // index into it.
                if (picSelectorListener != null && mState != STATE_EDITING) {
                    picSelectorListener.onPictureClicked(DisplayUploadGv.this,
                            mList, pos);
                }
            } else if (type == TYPE_RETRY) {
                // Retry sends the failed entry again through onPictureAdded, the same callback a
                // newly added picture triggers.
                if (picSelectorListener != null) {
                    picSelectorListener
                            .onPictureAdded(DisplayUploadGv.this, mList.get(pos));
                }
            }
        }

    }

    //剔除占位的添加/编辑按钮后返回图片列表
    public List<PictureInfo> stripPlaceholders(List<PictureInfo> plist) {
    	// Copies the leading entries into a new list; outside only-show mode the last two are
    	// taken to be the placeholders and skipped, so [p1, p2, add, edit] yields [p1, p2].
    	List<PictureInfo> result = new ArrayList<PictureInfo>();
    	int adjustSize = onlyShow? plist.size() : plist.size() - PLUS_ICON_INTERVAL;
    	for(int i = 0; i < adjustSize; i++) {
    		result.add(plist.get(i));
    	}
    	return result;
    }

    /**
     * Callbacks for the grid's user actions; the grid passes add, retry, preview and delete
     * requests for uploaded pictures here rather than handling them itself.
     */
    public interface PicSelectorListener {
        public void onAddClicked(DisplayUploadGv picSelect);

        public void onPictureAdded(DisplayUploadGv picSelect, PictureInfo pictrue);

        public void onPictureClicked(DisplayUploadGv picSelect,
                                     List<PictureInfo> picList, int selectIndex);

        public void onPictureDeleteRequested(DisplayUploadGv picSelect, PictureInfo pictrue);
    }
}
