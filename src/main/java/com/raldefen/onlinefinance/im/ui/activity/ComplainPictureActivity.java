/*
 * Lets the user pick up to ten local pictures for a complaint, uploads each one, and returns the
 * uploaded items to the caller. initData fills pictureList from the incoming extra and appends the
 * shared addItem placeholder. Tapping the placeholder opens the gallery. onNiWooActivityResult
 * turns the chosen paths into items, starts their uploads on a background thread, and inserts them
 * before the placeholder. onUploadResult then marks each item success or failure. A long press
 * toggles the adapter's edit mode, in which a tap removes a picture. Save only returns once every
 * picture has uploaded.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.im.model.ComplainPictureItem;
import com.raldefen.onlinefinance.im.ui.adapter.ComplainPictureAdapter;
import com.raldefen.onlinefinance.new_im.util.UploadImageUtils;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageDeleteActivity;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉图片
 */
@ELayout(Layout = R.layout.identity_upload_activity)
public class ComplainPictureActivity extends BelvoRiaBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, UploadCallback
{

    /**
     * Key under which the caller passes in the starting list of ComplainPictureItem; initData
     * reads it with getSerializableExtra.
     */
    public static class PictureListKeys
    {
        public static final String PICTURE_LIST = "picture_list";
    }

    /**
     * Key under which the save button returns the uploaded items in the result intent; it holds
     * the same string as PictureListKeys.PICTURE_LIST, so a caller can read the result and pass it
     * back in with one key.
     */
    public static class PictureListExtras
    {
        public static final String PICTURE_LIST = "picture_list";
    }

    @EWidget(id = R.id.webView)
    private ProgressWebView webView;
    @EWidget(id = R.id.vgGridEvaluation)
    private ScrollViewGridView gridView;
    @EWidget(id = R.id.right_btn, parentId = R.id.titleView)
    private Button rightButton;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private ComplainPictureAdapter adapter;
    /**
     * The request codes are final with constant initializers, which makes them compile-time
     * constants usable as case labels in onNiWooActivityResult.
     */
    private final int requestCodeGallery = 10086;
    private final int requestCodeDelete = 10087;
    /**
     * Backing list shared with the adapter: picture items in order, then addItem while fewer than
     * ten pictures are held; upload callbacks update these same item objects in place.
     */
    private List<ComplainPictureItem> pictureList;
    /**
     * One placeholder instance is reused, and it is what the contains/add/remove checks throughout
     * the class test for.
     */
    private ComplainPictureItem addItem = new ComplainPictureItem(
            ComplainPictureItem.PICTURE_TYPE.TYPE_ADD, "");
    /**
     * Limit on real pictures; the list can hold one more entry than this while the placeholder is
     * present.
     */
    private final int maxPictureCount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleView.setTitle("上传图片");
        rightButton.setText(R.string.common_save);
        rightButton.setVisibility(View.VISIBLE);// 保存按钮，显示
        rightButton.setOnClickListener(this);
        initData();
    }

    private void initData() {
        @SuppressWarnings("unchecked")
        ArrayList<ComplainPictureItem> temp =
                (ArrayList<ComplainPictureItem>) getIntent().getSerializableExtra(
                        PictureListKeys.PICTURE_LIST);
        // The incoming items are copied into a new list, so the adds and removals below do not
        // touch the list object read from the intent.
        pictureList = new ArrayList<ComplainPictureItem>();
        if (temp != null && temp.size() > 0) {
            pictureList.addAll(temp);
        }
        // With three incoming items the list becomes three pictures plus the placeholder (size 4);
        // with exactly ten it stays at ten and nothing more can be added.
        if (pictureList.size() != maxPictureCount) {
            // 添加一个增加图标
            pictureList.add(addItem);
        }
        adapter = new ComplainPictureAdapter(pictureList, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);// 单项响应
        gridView.setOnItemLongClickListener(this);// 长按切换编辑模式
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:// 保存

                // 全部上传成功之后才返回
                if (pictureList != null && pictureList.size() > 0) {

                    // Only TYPE_COMMON items are collected, so the placeholder is never part of
                    // the returned result.
                    ArrayList<ComplainPictureItem> successList =
                            new ArrayList<ComplainPictureItem>();
                    for (int i = 0; i < pictureList.size(); i++) {
                        ComplainPictureItem item = pictureList.get(i);
                        if (item.getPictureType() == ComplainPictureItem.PICTURE_TYPE.TYPE_COMMON) {
                            // 没上传完则提示
                            if (item.getUploadStatus() != ComplainPictureItem.UPLOAD_STATUS.STATUS_SUCCESS) {
                                ToastUtil.showToast(R.string.image_uplaod_ing);
                                // Returning here keeps the activity open with no result set, so
                                // the user must wait for pending uploads or retry failed ones
                                // before saving again.
                                return;
                            }
                            successList.add(item);
                        }
                    }

                    Intent intent = new Intent();
                    intent.putExtra(PictureListExtras.PICTURE_LIST, successList);
                    setResult(RESULT_OK, intent);
                    ComplainPictureActivity.this.finish();
                } else {

                    // With nothing in the list, RESULT_OK is still sent, with an empty list, so
                    // the caller receives a cleared selection.
                    ArrayList<ComplainPictureItem> temp =
                            new ArrayList<ComplainPictureItem>();
                    Intent intent = new Intent();
                    intent.putExtra(PictureListExtras.PICTURE_LIST, temp);
                    setResult(RESULT_OK, intent);
                    ComplainPictureActivity.this.finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index straight into pictureList, so the position is checked against its
        // size first.
        if (pictureList != null && pictureList.size() > position) {
            ComplainPictureItem item = pictureList.get(position);
            if (item.getPictureType() == ComplainPictureItem.PICTURE_TYPE.TYPE_ADD) {
                openGallery();
            } else {// 如果允许编辑模式
                if (adapter.isEditable()) { // 编辑模式下点击进行删除
                    // Deleting from a full grid (ten pictures, no placeholder) leaves nine, so the
                    // placeholder is appended back at the end.
                    pictureList.remove(item);
                    if (!pictureList.contains(addItem)) { // 图片小于限制继续添加add item
                        pictureList.add(addItem);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // 失败点击重试
                    if (item.getUploadStatus() == ComplainPictureItem.UPLOAD_STATUS.STATUS_FAILD) {
                        // A retry marks the item DOING and refreshes before uploading. The same
                        // item is passed as the upload data, so onUploadResult updates this exact
                        // object.
                        item.setUploadStatus(ComplainPictureItem.UPLOAD_STATUS.STATUS_DOING);
                        adapter.notifyDataSetChanged();
                        String base64 = FileUtil.getBase64ByImageUrl(item.getPictureLocalPath());
                        UploadImageUtils uploadImageUtils =
                                new UploadImageUtils(OnLineApplication.getContext(), item);
                        uploadImageUtils.setCallBack(ComplainPictureActivity.this);
                        uploadImageUtils.execute(base64);
                    } else {
                        // The position is passed as-is. Pictures precede the placeholder, so it
                        // also indexes the list from buildPictureInfoList, which drops only the
                        // placeholder.
                        openImageDeletePage(position);// 当前被点击的图片位置
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (pictureList != null && pictureList.size() > position) {
            ComplainPictureItem item = pictureList.get(position);
            if (item.getPictureType() == ComplainPictureItem.PICTURE_TYPE.TYPE_COMMON) {
                // 长按切换编辑模式
                adapter.setEditable(!adapter.isEditable());
                adapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    private void openGallery() {
        // Edit mode is left before adding more, so later taps on pictures do not delete them.
        if (adapter.isEditable()) {
            adapter.setEditable(false);
            adapter.notifyDataSetChanged();
        }
        // Size minus one counts pictures, because this is only reached by tapping the placeholder.
        // Example: three pictures plus placeholder gives size 4, currentSize 3, and the gallery
        // gets MAX_COUNT 7.
        int currentSize = pictureList.size() - 1;
        int maxSize = maxPictureCount;
        if (currentSize >= maxSize) { // 图片数量过多的话
            ToastUtil.showToast("最多可选择10张图片!");
        } else {
            Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
            intent.putExtra("IS_MANY", true);
            intent.putExtra("MAX_COUNT", maxSize - currentSize);
            startActivityForResult(intent, requestCodeGallery);
        }
    }

    private void openImageDeletePage(int position) {
        Intent intent = new Intent(getApplicationContext(), MyImageDeleteActivity.class);
        // "object" carries the picture paths and "position" the tapped index; COMMON_KEY is
        // checked again when the delete page answers.
        intent.putExtra("object", buildPictureInfoList());
        intent.putExtra("position", position);
        intent.putExtra("COMMON_KEY", true);
        intent.putExtra("keyboolean", true);
        startActivityForResult(intent, requestCodeDelete);
    }

    private ArrayList<PictureInfo> buildPictureInfoList() {
        ArrayList<PictureInfo> pictureInfoList = new ArrayList<PictureInfo>();
        if (pictureList != null && pictureList.size() > 0) {
            for (int i = 0; i < pictureList.size(); i++) {
                ComplainPictureItem item = pictureList.get(i);
                if (item.getPictureType() == ComplainPictureItem.PICTURE_TYPE.TYPE_COMMON) { // 只添加普通图片，不含增加图标
                    pictureInfoList.add(new PictureInfo(item.getPictureLocalPath(), 1));
                }
            }
        }
        return pictureInfoList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // A result without an intent leaves the list unchanged.
        if (data != null) {// 数据回调处理
            switch (requestCode) {
                case requestCodeGallery:// 相册选择
                    // The gallery answers with a serializable list of local paths under "object";
                    // each path becomes a TYPE_COMMON item.
                    Object object = data.getSerializableExtra("object");
                    ArrayList<String> list = object == null ? null : (ArrayList<String>) object;
                    if (list != null && list.size() > 0) {
                        // 用于调用子线程进行上传
                        List<ComplainPictureItem> newItems = new ArrayList<ComplainPictureItem>();

                        if (list != null && list.size() != 0) {
                            for (int i = 0; i < list.size(); i++) {
                                newItems.add(new ComplainPictureItem(
                                        ComplainPictureItem.PICTURE_TYPE.TYPE_COMMON, list.get(i)));
                            }
                            if (newItems.size() > 0) {
                                // One background thread encodes each file to base64 and starts its
                                // upload, keeping file reads off the UI thread. Each
                                // UploadImageUtils carries its own item, which comes back through
                                // onUploadResult.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < newItems.size(); i++) {
                                            String base64 =
                                                    FileUtil.getBase64ByImageUrl(newItems.get(i).getPictureLocalPath());
                                            UploadImageUtils uploadImageUtils =
                                                    new UploadImageUtils(OnLineApplication.getContext(), newItems.get(i));
                                            uploadImageUtils.setCallBack(ComplainPictureActivity.this);
                                            uploadImageUtils.execute(base64);
                                        }
                                    }
                                });
                                thread.start();
                            }

                            // New items go in at size minus one, just before the placeholder,
                            // which is last whenever the gallery can be opened. Example: two
                            // pictures plus placeholder (size 3) and three new items inserted at
                            // index 2 give five pictures, then the placeholder.
                            pictureList.addAll(pictureList.size() - 1, newItems);
                        }
                        // Size eleven or more means ten pictures plus the placeholder. Example:
                        // eight pictures plus placeholder is 9; adding two gives 11, so the
                        // placeholder is removed and exactly ten pictures remain.
                        if (pictureList.size() >= maxPictureCount + 1) { // 移除add
                                                                         // item
                            if (pictureList.contains(addItem)) {
                                pictureList.remove(addItem);
                            }
                        } else { // 图片小于限制继续添加add item
                            if (!pictureList.contains(addItem)) {
                                pictureList.add(addItem);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case requestCodeDelete:// 删除
                    // The delete page echoes COMMON_KEY back, confirming that this result belongs
                    // to the delete flow opened here.
                    boolean isMe = data.getBooleanExtra("COMMON_KEY", false); // key用于保证唯一
                    if (isMe) {
                        Object temp = data.getSerializableExtra("deleteList");
                        ArrayList<Integer> deleteInt =
                                temp == null ? null : (ArrayList<Integer>) temp;
                        if (deleteInt != null && deleteInt.size() > 0) {
                            for (int i = 0; i < deleteInt.size(); i++) { // 删除的图片
                                // intValue() selects List.remove(int), the index overload, rather
                                // than remove(Object), which would search for an Integer element.
                                pictureList.remove(deleteInt.get(i).intValue());
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // The same rebalancing runs after deletions: below eleven entries, a
                        // missing placeholder is appended again.
                        if (pictureList.size() >= maxPictureCount + 1) { // 移除add
                                                                         // item
                            if (pictureList.contains(addItem)) {
                                pictureList.remove(addItem);
                            }
                        } else { // 图片小于限制继续添加add item
                            if (!pictureList.contains(addItem)) {
                                pictureList.add(addItem);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onUploadResult(int status, String msg, String url, int finished,
            int total, Object data) {
        // data is the item that was handed to UploadImageUtils. Only whether url is empty decides
        // success; status and msg are not consulted. Each result refreshes the grid so the item's
        // new status shows.
        if (data != null && data instanceof ComplainPictureItem) {
            if (!TextUtils.isEmpty(url)) {
                ((ComplainPictureItem) data).setPictureServerUrl(url,
                        ComplainPictureItem.UPLOAD_STATUS.STATUS_SUCCESS);
                adapter.notifyDataSetChanged();
            } else {
                ((ComplainPictureItem) data)
                        .setUploadStatus(ComplainPictureItem.UPLOAD_STATUS.STATUS_FAILD);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
