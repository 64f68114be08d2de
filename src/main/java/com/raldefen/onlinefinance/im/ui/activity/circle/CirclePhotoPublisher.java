/*
 * Drives the photo part of the post editor. A grid adapter shows `photos`, whose last entry is an
 * add slot (imageId -1, empty uri) while fewer than nine entries are present. Picker results and
 * deletions change `photos`, and refreshPhotoGrid then puts the slot back. On publish, collectUrls
 * copies the picked paths into imageUrls and the shared MessageContent, and buildImageBeans turns
 * them into ordered CircleImageBeans. The finished message is stored in CircleMsgFailDb before the
 * send service is started.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.im.ui.adapter.circle.CirclePhotoAdapter;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.CircleMessageUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description：说说图片模块控制器
 */
public class CirclePhotoPublisher extends CirclePublisher  implements CirclePhotoAdapter.OnPhotoDeleteListener{
    public static final String KEY_GALLERY_BEAN = "galleryBean";
    public static final String KEY_URLS = "murl";
    public static final String KEY_FILES = "mfile";
    private CirclePhotoAdapter photoAdapter;
    /**
     * Holds the picked photos plus the trailing add slot, so size 1 means no photo is picked. The
     * adapter gets this same list object, so the list is changed in place and never reassigned.
     */
    private List<GalleryBean> photos = new ArrayList<GalleryBean>();
    /**
     * Filled by collectUrls, which appends without clearing first; clearImageUrls is what empties
     * it.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private List<File> imageFiles = new ArrayList<File>();

    public CirclePhotoPublisher(Context context, ViewGroup parent, int resource) {
        super(context, parent, resource);
        init(context);
    }

    private void init(Context context) {
        //图片
        ScrollViewGridView gvCirclePhoto = (ScrollViewGridView) mRootView.findViewById(R.id.circle_message_photo);
        // The grid starts with only the add slot; imageId -1 is the marker refreshPhotoGrid looks
        // for.
        GalleryBean addSlot = new GalleryBean(-1, "", false);
        photos.add(addSlot);
        photoAdapter = new CirclePhotoAdapter(context, photos, this);
        gvCirclePhoto.setAdapter(photoAdapter);
    }

    @Override
    public boolean validate(String messageText) {
        // Size 1 here is only the add slot, so a post with neither a photo nor text is refused.
        if(photos.size()==1 && StringUtil.isEmpty(messageText)){
            ToastUtil.showToast("你不能发一个没内容的说说");
            return  false;
        }
        // The limit is 1000 characters and is checked after the empty case, so 1001 characters
        // fails even when photos are picked.
        if(messageText.length()>1000){
            ToastUtil.showToast("字数超出限制啦...");
            return  false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The lists are ArrayLists, which are Serializable, so these casts hold for the Bundle.
        outState.putSerializable(KEY_GALLERY_BEAN, (Serializable) photos);
        outState.putSerializable(KEY_URLS, (Serializable) imageUrls);
        outState.putSerializable(KEY_FILES, (Serializable) imageFiles);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        List<GalleryBean> savedPhotos = (List<GalleryBean>) savedInstanceState.getSerializable(KEY_GALLERY_BEAN);
        // Cleared and refilled rather than replaced, because the adapter holds this list object.
        // imageUrls and imageFiles are not shown by the adapter, so they are simply reassigned.
        photos.clear();
        photos.addAll(savedPhotos);
        photoAdapter.notifyDataSetChanged();
        imageUrls = (List<String>) savedInstanceState.getSerializable(KEY_URLS);
        imageFiles = (List<File>) savedInstanceState.getSerializable(KEY_FILES);
    }

    @Override
    public void loadData() {

    }

    @Override
    public boolean hasContent(String input) {
        //选择了图片，或输入文本不为空
        return  (photos!=null && photos.size()>1) || !StringUtil.isEmpty(input);
    }

    @Override
    public void onActivityResultData(Intent data) {
        // The picker returns its paths under the "object" extra. Each path becomes a GalleryBean
        // with imageId 0, which refreshPhotoGrid treats as a real photo.
        List imageUrls = (List) data.getSerializableExtra("object");
        // The last entry is dropped first so that new photos follow the existing ones and the slot
        // can be added again at the very end.
        photos.remove(photos.size() - 1);
        if (imageUrls != null && imageUrls.size() > 0) {
            int size = imageUrls.size();
            for (int i = 0; i < size; i++) {
                GalleryBean picked = new GalleryBean(0, (String) imageUrls.get(i), false);
                photos.add(picked);
            }
        }
        refreshPhotoGrid();
    }

    @Override
    public void clearImageUrls() {
        if(imageUrls != null ){
            imageUrls.clear();
        }
    }

    @Override
    public void handleCallback(Object result) {

    }

    @Override
    public void publish(String messageText, MyLocationPoiSearchInfo locationInfo, List<UserInfo> atFriends) {
        BlogMsgRequestMdl30 msg = new BlogMsgRequestMdl30();
        // Must run before the type is chosen, because it fills imageUrls and the content URL array
        // that the image branch below relies on.
        boolean hasImage = collectUrls();
        if(!TextUtils.isEmpty(messageText)){
            content.setCustomData(messageText);
        }
        if (hasImage) {
            // Type 2 when at least one photo was picked, type 1 for text only.
            msg.setMsgType(2);
            List<CircleImageBean> imgs = buildImageBeans(imageUrls);
            content.setFiles(imgs);
        } else {
            msg.setMsgType(1);
        }

        // setAtUsers fills targetUser before it is handed to msg, and setLocationInfo fills
        // content before setMessageContent.
        setAtUsers(atFriends);
        msg.setTargetUser(targetUser);
        setLocationInfo(locationInfo);
        msg.setMessageContent(content);
        // The message is stored in CircleMsgFailDb and the send service is started afterwards;
        // nothing here sends it directly.
        CircleMsgFailDb.getInstance(mContext).add(msg);//保存到数据库
        CircleMessageUtil.startCircleSendService(mContext);
    }

    /**
     * 收集已选图片的本地路径，并写入说说内容
     */
    private boolean collectUrls() {
        // More than one entry means at least one real photo. The add slot's empty uri fails the
        // isEmpty check, so only picked paths are collected.
        if(photos !=null && photos.size()>1 ){
            for (int i = 0; i < photos.size(); i++) {
                String uri = photos.get(i).getUri();
                if(!TextUtils.isEmpty(uri)){
                    imageUrls.add(uri);
                }
            }
            content.setUrl(imageUrls.toArray(new String[0]));
            return true;
        }
        return false;
    }

    private List<CircleImageBean> buildImageBeans(List<String> imageUrls) {
        List<CircleImageBean> circleImageBeans = new ArrayList<CircleImageBean>();
        if(imageUrls != null && !imageUrls.isEmpty()){
            int size = imageUrls.size();
            for (int i = 0; i < size; i++) {
                CircleImageBean bean = new CircleImageBean();
                // Example: paths [a, b, c] give beans with index 0, 1 and 2, which record the
                // picked order.
                bean.setLocalUrl(imageUrls.get(i));
                bean.setIndex(i); //要把顺序保证了
                // The log shows the index and the file name from the last slash on.
                Logs.logI("CIRCLE-INFO", bean.getIndex() + " "+ bean.getLocalUrl().substring(bean.getLocalUrl().lastIndexOf("/")));
                circleImageBeans.add(bean);
            }
        }
        return circleImageBeans;
    }

    private void refreshPhotoGrid() {
        // Adds the slot back only when fewer than nine entries are present and the last one isn't
        // already the slot. Example: 8 photos become 9 entries with the slot, while 9 photos get
        // no slot.
        if (photos.size() < 9 && (photos.isEmpty() || photos.get(photos.size() - 1).getImageId() != -1)) {
            GalleryBean addSlot = new GalleryBean(-1, "", false);
            photos.add(addSlot);
        }
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当点击X按钮，删除对应的图片
     */
    @Override
    public void onDelete(int position) {
        // Example: deleting one of 9 photos leaves 8, so refreshPhotoGrid adds the slot again.
        photos.remove(position);
        refreshPhotoGrid();
    }
}
