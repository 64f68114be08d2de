/*
 * Lets the user pick images from the device's media store or take a photo with the camera,
 * optionally cropping it, and returns the choice to the caller under the "object" extra. On
 * create, options come from the saved state or the launching Intent. ImageLoadTask then queries
 * the media store off the main thread into allImages and groups those images into albums by parent
 * folder. finishLoading fills displayImages, the list the GalleryAdapter shows, with an optional
 * camera tile at index 0. The grid, the albums and the full-screen viewer all work on GalleryBean
 * objects whose check flags drive the count. Single mode returns one path, cropped first if isCrop
 * is set; multiple mode returns a list of checked URIs capped at maxCount.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.GalleryBean;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.im.ui.activity.ConfimImageAct;
import com.raldefen.onlinefinance.ui.adapter.GalleryAdapter;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.dialog.GravityTextItem;
import com.belvoria.dialog.listener.DialogItemClickListener;
import com.belvoria.dialog.view.PPView;
import com.belvoria.frame.util.UniqueStrCreator;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;

@ELayout(Layout = R.layout.gallery)
public class GalleryActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.textTitle)
    private TextView titleText;

    @EWidget(id = R.id.imgTag)
    private ImageView arrowImage;

    @EWidget(id = R.id.submitBtn)
    private Button submitButton;

    @EWidget(id = R.id.backBtn)
    private Button backButton;

    @EWidget(id = R.id.viewBtn)
    private Button viewButton;

    @EWidget(id = R.id.bottomLay)
    private LinearLayout bottomLayout;

    @EWidget(id = R.id.gridView)
    private GridView gridView;

    @EWidget(id = R.id.ppView)
    private PPView albumPopup;

    /**
     * Extra key for a Base64 copy of the image bytes. It is added only when bytes are present:
     * from FileUtil.getBase64ByIntent on the camera path, or from the crop result's "byteKey"
     * array.
     */
    public static final String BASE64_KEY = "base64";

    /**
     * Default cap on checked images in multiple mode; GalleryFullScreenActivity also uses it as
     * its own default.
     */
    public static final int MAX_COUNT = 8;
    public final static int NONE = -1;

    /**
     * Request codes for startActivityForResult. REQUEST_PICK is the full-screen viewer and
     * REQUEST_PREVIEW is the ConfimImageAct step after a multiple-mode photo; crop results arrive
     * under Crop.REQUEST_CROP instead.
     */
    private static final int REQUEST_CAMERA = 501;
    private static final int REQUEST_PICK = 100;
    private static final int REQUEST_PREVIEW = 911;

    private ImageLoadTask imageLoadTask;
    private GalleryAdapter imageAdapter;

    /**
     * The adapter is built on this list object, so loadAlbum clears and refills it in place rather
     * than replacing it.
     */
    private ArrayList<GalleryBean> displayImages;
    /**
     * Every readable image row from the media store, highest ID first; each album's list holds the
     * same bean objects.
     */
    private ArrayList<GalleryBean> allImages;
    private ArrayList<AlbumInfo> albums;

    /**
     * 图片路径
     */
    private String imagePath;

    private final String fileUriPrefix = "file://";
    private final String allImagesLabel = "所有图片";
    /**
     * A single shared tile with image ID -1 and a null URI. onClick recognises it by the -1 ID,
     * and its null URI never matches a returned bean.
     */
    private final GalleryBean cameraBean = new GalleryBean(-1, null, false);

    private boolean isMultiple = false; // 多选
    private boolean isCrop = false; //启用图片裁剪

    private int maxCount = MAX_COUNT;
    /**
     * -1 means the "all images" view, otherwise an index into albums; it only decides which popup
     * row is marked.
     */
    private int selectedAlbum = -1;
    private String confirmText;
    /**
     * Crop size bounds used when FileUtil.checkMakeDirs succeeds; otherwise startCrop falls back
     * to 480 by 480.
     */
    private int maxWidth = 640;
    private int maxHeight = 640;
    /**
     * When true, loadAlbum puts the camera tile at grid index 0, so every image's grid index is
     * one above its index in the album list.
     */
    private boolean canUseCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// 恢复数据
            restoreState(savedInstanceState);
        } else {
            // On first launch the same keys are read from the launching Intent extras. Callers
            // therefore configure the picker with IS_MANY, IS_CAN_CAMERA, MAX_COUNT, IS_CROP and
            // COMMON_KEY.
            restoreState(getIntent().getExtras());
        }
        // Cropping only applies to a single result, so multiple mode turns it off whatever IS_CROP
        // said.
        if (isMultiple) {
            isCrop = false;
        }

        if (StringUtil.isEmpty(confirmText)) {
            confirmText = "确定";
        }

        if (this.displayImages == null) {
            this.displayImages = new ArrayList<GalleryBean>();
        }
        if (this.allImages == null) {
            this.allImages = new ArrayList<GalleryBean>();
        }
        this.initView();
        // The activity is passed to the adapter as well, and onClick handles the thumbnail_image
        // and thumbnail_check views the adapter shows.
        imageAdapter = new GalleryAdapter(this, displayImages, this, isMultiple, canUseCamera);
        gridView.setAdapter(imageAdapter);
        // When DeviceTools.isRedImg returns false, no query runs. The arrow, grid, bottom bar and
        // popup are hidden, and the noPremissLay view is shown in their place.
        if (DeviceTools.isRedImg(this)) {
            if (imageLoadTask == null) {
                imageLoadTask = new ImageLoadTask();
            }
            // THREAD_POOL_EXECUTOR lets the query run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            arrowImage.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            albumPopup.setVisibility(View.GONE);
            findViewById(R.id.noPremissLay).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match restoreState, so a recreated activity keeps imagePath. The camera writes to
        // that path, and the result handlers read it back after the camera returns.
        outState.putString("url", imagePath);//保存当前Activity中的数据
        outState.putBoolean("IS_MANY", isMultiple);
        outState.putBoolean("IS_CAN_CAMERA", canUseCamera);
        outState.putInt("MAX_COUNT", maxCount);
        outState.putBoolean("IS_CROP", isCrop);
        outState.putString("COMMON_KEY", confirmText);
        super.onSaveInstanceState(outState);
    }

    /**
     * A null bundle leaves every field as it was. Missing booleans become false, except
     * canUseCamera and maxCount, which keep their current values as defaults.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("url");
            isMultiple = savedInstanceState.getBoolean("IS_MANY", false);
            canUseCamera = savedInstanceState.getBoolean("IS_CAN_CAMERA", canUseCamera);
            maxCount = savedInstanceState.getInt("MAX_COUNT", maxCount);
            isCrop = savedInstanceState.getBoolean("IS_CROP", false);
            confirmText = savedInstanceState.getString("COMMON_KEY");
        }
    }

    @Override
    public void finish() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so finishLoading does
        // not touch the views after the activity finishes.
        if (imageLoadTask != null) {
            try {
                imageLoadTask.cancel(true);
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
        super.finish();
    }

    private void initView() {
        // The bottom bar holds the submit and view buttons, which only multiple mode uses.
        if (!isMultiple) {
            bottomLayout.setVisibility(View.GONE);
        }
        // updateSubmitButton below replaces this with the label plus a count, e.g. "确定(0/8)".
        submitButton.setText(confirmText);
        backButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        titleText.setText(allImagesLabel);
        titleText.setOnClickListener(this);
        updateSubmitButton();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent result) {
        super.onNiWooActivityResult(requestCode, resultCode, result);
        // The viewer sends back its checked beans, and they are matched to grid beans by URI.
        // Every grid bean is unchecked first, then rechecked only when some returned bean has the
        // same URI, so beans unchecked in the viewer end up unchecked here.
        if (requestCode == REQUEST_PICK) {
            ArrayList<GalleryBean> galleryBeans = (ArrayList<GalleryBean>) result.getSerializableExtra("object");
            if (galleryBeans != null) {
                for (int i = 0; i < displayImages.size(); i++) {
                    GalleryBean image = displayImages.get(i);
                    image.setIsCheck(false);
                    boolean isCheck = false;
                    for (int j = 0; j < galleryBeans.size(); j++) {
                        if (galleryBeans.get(j).getUri().equals(image.getUri())) {
                            isCheck = true;
                        }
                    }
                    if (isCheck) {
                        image.setIsCheck(true);
                    }
                }
                imageAdapter.notifyDataSetChanged();
                updateSubmitButton();
                // RESULT_OK means the viewer's submit button was pressed, so the synced selection
                // is submitted at once through the submit button's handler. A cancel only syncs
                // the checks.
                if (resultCode == RESULT_OK) {
                    submitButton.performClick();
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                // A multiple-mode photo goes to ConfimImageAct first. When that returns OK, the
                // captured path is sent back as a one-element list, the same shape as the submit
                // button's result.
                if (isMultiple) { //多选-拍照
                    if (requestCode == REQUEST_CAMERA) {
                        //多选拍照
                        if (StringUtil.empty(imagePath)) {
                            ToastUtil.showToast("获取失败");
                        } else {
                            Intent i = new Intent(this, ConfimImageAct.class);
                            // imagePath is a plain file path, so the prefix turns it into a file
                            // URI.
                            i.setData(Uri.parse(fileUriPrefix + imagePath));
                            startActivityForResult(i, REQUEST_PREVIEW);
                        }
                    } else if (requestCode == REQUEST_PREVIEW) {
                        //多选拍照
                        ArrayList<String> images = new ArrayList<String>();
                        images.add(imagePath);
                        Intent intent = new Intent();
                        intent.putExtra("object", images);
                        this.setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    switch (requestCode) {
                        case REQUEST_CAMERA:
                            // Cropping runs only when isCrop is set and FileUtil.checkMakeDirs
                            // succeeds; otherwise the captured file is returned as it is.
                            if (isCrop && FileUtil.checkMakeDirs(this)) { //开启裁剪
                                startCrop(Uri.parse(fileUriPrefix + imagePath));
                            } else { //关闭裁剪
                                setResultWithImage(result);
                                finish();
                            }
                            break;
                        // Returns the cropped file's path, plus a Base64 copy when the result
                        // carries non-empty "byteKey" bytes. If Crop.getOutput gives null, the
                        // activity stays open.
                        case Crop.REQUEST_CROP:
                            if (result != null) { //裁剪图片
                                Uri output = Crop.getOutput(result);
                                if (output != null) { //检测裁剪图片
                                    Intent data = new Intent();
                                    data.putExtra("object", output.getPath());
                                    byte[] byteData = result.getByteArrayExtra("byteKey");
                                    if (byteData != null && byteData.length > 0) {
                                        data.putExtra(BASE64_KEY, Base64.encodeToString(byteData, Base64.DEFAULT));
                                    }
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * from camera;
     */
    private void setResultWithImage(Intent imageIntent) {
        // Returns imagePath, the file the camera was asked to write, and adds the Base64 extra
        // only when one could be made. The caller must still call finish.
        Intent data = new Intent();
        data.putExtra("object", imagePath);
        String base64 = FileUtil.getBase64ByIntent(imageIntent);
        if (base64 != null) {
            data.putExtra(BASE64_KEY, base64);
        }
        setResult(RESULT_OK, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textTitle: {
                showAlbumPopup();
                break;
            }
            case R.id.submitBtn: {
                // With none checked only a toast is shown; otherwise the checked URIs go back as
                // an ArrayList of strings.
                ArrayList<String> selectedImages = imageAdapter.getCheckedUris();
                if (selectedImages.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("object", selectedImages);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showToast("请选择图片");
                }
                break;
            }
            case R.id.backBtn: {
                finish();
                break;
            }
            case R.id.viewBtn: {
                Intent intent = new Intent(this, GalleryFullScreenActivity.class);
                intent.putExtra("MAX_COUNT", maxCount);
                ArrayList<GalleryBean> pGalleryBeans = new ArrayList<GalleryBean>();
                for (int i = 0; i < displayImages.size(); i++) {
                    // Index 0 is left out when it holds the camera tile, as in the thumbnail path
                    // below, and the viewer gets only checked images. Beans unchecked there end up
                    // unchecked here, because the result handler clears every grid check before
                    // reapplying.
                    if ((i != 0 || !canUseCamera) && displayImages.get(i).isCheck()) {
                        pGalleryBeans.add(displayImages.get(i));
                    }
                }
                // The viewer opens only with at least one checked image. No "position" extra is
                // sent, so it starts at its default of 0.
                if (pGalleryBeans.size() > 0) {
                    intent.putExtra("object", pGalleryBeans);
                    intent.putExtra("COMMON_KEY", confirmText);
                    startActivityForResult(intent, REQUEST_PICK);
                }
                break;
            }
            case R.id.thumbnail_image:
            case R.id.thumbnail_check: {
                if (view.getId() == R.id.thumbnail_check) {
                    // The check view's tag is the ViewHolder, and the thumbnail's tag holds the
                    // bean's grid index.
                    GalleryAdapter.ViewHolder viewHolder = (GalleryAdapter.ViewHolder) view.getTag();
                    int position = (int) viewHolder.getThumbnail().getTag();
                    GalleryBean image = displayImages.get(position);
                    // A new check is refused once maxCount beans are checked, e.g. the ninth with
                    // a cap of 8. Unchecking is always allowed.
                    if (!image.isCheck() && imageAdapter.getCheckedCount() >= maxCount) {
                        ToastUtil.showToast("最多选择" + maxCount + "张图片");
                        return;
                    }
                    image.setIsCheck(!image.isCheck());
                    if (image.isCheck()) {
                        // Only this holder's views are updated, instead of redrawing the grid with
                        // notifyDataSetChanged.
                        viewHolder.getCheckView().setImageResource(R.drawable.gallery_icon_check);
                        viewHolder.getThumbnail().setAlpha(0.5f);
                    } else {
                        viewHolder.getCheckView().setImageResource(R.drawable.gallery_icon_uncheck);
                        viewHolder.getThumbnail().setAlpha(1.0f);
                    }
                    updateSubmitButton();
                } else {
                    int position = (int) view.getTag();
                    GalleryBean galleryBean = displayImages.get(position);
                    if (galleryBean.getImageId() == -1) { //拍照
                        // A millisecond timestamp gives each capture its own file name in the
                        // ImageDiskCache directory. The path is kept in imagePath for the result
                        // handler and for saved state.
                        imagePath = new ImageDiskCache(this).getFileDir(System.currentTimeMillis() + ".jpg");
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is told where to write only when FileUtil.checkMakeDirs
                        // succeeds; otherwise the intent carries no output target.
                        if (FileUtil.checkMakeDirs(this)) {
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(fileUriPrefix + imagePath));
                        }
                        startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                    } else {
                        if (isMultiple) { //多选
                            Intent intent = new Intent(this, GalleryFullScreenActivity.class);
                            intent.putExtra("MAX_COUNT", maxCount);
                            ArrayList<GalleryBean> pGalleryBeans = new ArrayList<GalleryBean>();
                            // In multiple mode the viewer gets every grid image, checked or not,
                            // leaving out the camera tile.
                            for (int i = 0; i < displayImages.size(); i++) {
                                if (i != 0 || !canUseCamera) {
                                    pGalleryBeans.add(displayImages.get(i));
                                }
                            }
                            // Shifts the grid index to an index in pGalleryBeans, which leaves out
                            // grid index 0 when canUseCamera is set, since loadAlbum puts the camera
                            // tile there. Tapping grid item 5 then opens the viewer at item 4.
                            if (canUseCamera) {
                                position = position - 1;
                            }
                            // Keeps the first 1000 beans. With 1500 images, a tap at list index
                            // 1200 opens the viewer at 999, the last kept bean.
                            if (pGalleryBeans.size() > 1000) { // 最多传递1000张图片
                                ArrayList<GalleryBean> artLists = new ArrayList<GalleryBean>();
                                for (int i = 1000; i < pGalleryBeans.size(); i++) {
                                    artLists.add(pGalleryBeans.get(i));//移除后面的
                                }
                                pGalleryBeans.removeAll(artLists);
                                if (position >= 1000) {
                                    position = 999;
                                }
                            }
                            intent.putExtra("object", pGalleryBeans);
                            intent.putExtra("position", position);
                            intent.putExtra("COMMON_KEY", confirmText);
                            startActivityForResult(intent, REQUEST_PICK);
                        } else {
                            // In single mode a bean with an empty URI does nothing. With isCrop
                            // set, the crop result finishes the activity later; otherwise the path
                            // is returned at once.
                            if (!TextUtils.isEmpty(galleryBean.getUri())) {
                                if (isCrop) {
                                    startCrop(Uri.parse(fileUriPrefix + galleryBean.getUri()));
                                } else {
                                    Intent data = new Intent();
                                    data.putExtra("object", galleryBean.getUri());
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the media query in the background. onPreExecute shows progress, doInBackground fills
     * allImages and albums, and onPostExecute rebuilds the grid and hides the progress.
     * loadInBackground always returns null.
     */
    class ImageLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null);
        }

        @Override
        protected String doInBackground(String... param) {
            return loadInBackground(param);
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        protected String loadInBackground(String... ids) {
            this.queryImages();
            return null;
        }

        protected void finishLoading(String result) {
            super.onPostExecute(result);
            // -1 表示加载所有图片
            if (gridView != null) {
                // -1 rebuilds the grid from allImages with the camera tile first. queryImages fills
                // only allImages, so the grid's list changes here on the main thread.
                loadAlbum(-1);
                updateSubmitButton();
                dismissProgress();
            }
        }

        /**
         * 获取SD卡所有的图片
         */
        private void queryImages() {
            // Only the row ID and file path are read. Rows are sorted by ID descending, so the
            // highest IDs come first in the grid.
            String columns[] = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA
            };
            Cursor imageCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media._ID + " DESC");

            // A null cursor skips the loop, leaving allImages empty, and groupByAlbum then returns
            // an empty list.
            while (imageCursor != null && imageCursor.moveToNext()) {
                int imageId = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                String imagePath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The extension is the text after the last dot, compared without case:
                // "/sdcard/DCIM/a.JPG" gives "JPG" and is kept, while a path with no dot is
                // skipped.
                if (imagePath != null && imagePath.contains(".")) {
                    String ext = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length());
                    if (!StringUtil.isEmpty(ext)) {
                        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("bmp")) {
                            if (displayImages == null) {
                                displayImages = new ArrayList<GalleryBean>();
                            }
                            if (allImages == null) {
                                allImages = new ArrayList<GalleryBean>();
                            }
                            File imageFile = new File(imagePath);
                            // Rows whose file no longer exists or cannot be read are dropped, so
                            // albums only hold openable files.
                            if (imageFile.exists() && imageFile.canRead()) {
                                GalleryBean galleryBean = new GalleryBean(imageId, imagePath, false);
                                // loadAlbum later puts these same beans in the grid, so a check set
                                // through the grid is seen in allImages and in the albums.
                                allImages.add(galleryBean);
                            }
                        }
                    }
                }
            }

            if (imageCursor != null) {
                imageCursor.close();
            }
            // Albums are built from the finished allImages, still on the background thread, before
            // finishLoading runs.
            albums = groupByAlbum();
        }
    }

    /**
     * 将所有的图片以相册分组
     */
    private ArrayList<AlbumInfo> groupByAlbum() {
        // Groups by each path's parent folder, in first-seen order. "/sdcard/DCIM/Camera/a.jpg"
        // gives folder "/sdcard/DCIM/Camera", named "Camera". Two folders with the same name but
        // different paths stay separate albums.
        ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (int i = 0; i < this.allImages.size(); i++) {
            String imageUri = this.allImages.get(i).getUri();
            String folder = imageUri.substring(0, imageUri.lastIndexOf("/"));
            String folderName = folder.substring(folder.lastIndexOf("/") + 1, folder.length());

            AlbumInfo album = null;

            boolean isExist = false;
            for (int m = 0; m < albums.size(); m++) {
                if (folder.equals(albums.get(m).folderPath)) {
                    album = albums.get(m);
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                album = new AlbumInfo(folder, folderName);
                album.setImages(new ArrayList<GalleryBean>());
                albums.add(album);
            }
            album.getImages().add(this.allImages.get(i));
        }
        return albums;
    }

    /**
     * 显示文件夹筛选PopupWindow
     */
    private void showAlbumPopup() {
        // Nothing opens until the load has produced both images and albums.
        if (albums == null || allImages == null || albums.size() == 0 || allImages.size() == 0) {
            return;
        }

        // The arrow is set from the state before the toggle below: up when opening, down when
        // closing.
        if (albumPopup.isShowing()) {
            updateArrow(false);
        } else {
            updateArrow(true);
        }

        albumPopup.reset();
        // The popup's height is capped at half of index 1 from Utils.getScreenSize.
        albumPopup.setMaxHeight(Utils.getScreenSize(this)[1] / 2);
        // The "all images" row carries id -1 and each album row its index. The row equal to
        // selectedAlbum gets check_box_mark; the rest get check_box_alpha.
        if (selectedAlbum == -1) {
            albumPopup.addItem(new GravityTextItem(-1, R.layout.dialog_userinfo_act_item, allImagesLabel, R.drawable.check_box_mark));
        } else {
            albumPopup.addItem(new GravityTextItem(-1, R.layout.dialog_userinfo_act_item, allImagesLabel, R.drawable.check_box_alpha));
        }
        for (int i = 0; i < albums.size(); i++) {
            if (i == selectedAlbum) {
                albumPopup.addItem(new GravityTextItem(i, R.layout.dialog_userinfo_act_item, albums.get(i).folderName, R.drawable.check_box_mark));
            } else {
                albumPopup.addItem(new GravityTextItem(i, R.layout.dialog_userinfo_act_item, albums.get(i).folderName, R.drawable.check_box_alpha));
            }
        }

        albumPopup.setItemClickListener(new DialogItemClickListener() {
            @Override
            public void onItemClick(View view, View rootView, int position) {
                // The position becomes selectedAlbum and goes to loadAlbum, which reads -1 as all
                // images and any other value as an albums index.
                selectedAlbum = position;
                albumPopup.dismiss();
                loadAlbum(position);
                updateArrow(false);
            }
        });
        albumPopup.toggleFromTop();
        albumPopup.setShowCallBack(new PPView.ShowCallBack() {

            @Override
            public void onShowChanged(boolean show) {
                updateArrow(show);
            }
        });
    }

    /**
     * 加载指定相册的图片，-1 为所有图片
     */
    private void loadAlbum(int position) {
        // Switching views clears every check, in allImages and so in the albums too, so a
        // selection never carries across albums and the count drops to 0.
        for (int i = 0; i < allImages.size(); ++i) {
            allImages.get(i).setIsCheck(false);
        }
        updateSubmitButton();
        displayImages.clear();
        if (canUseCamera) {
            displayImages.add(cameraBean);
        }
        if (position == -1) {
            displayImages.addAll(allImages);
            titleText.setText(allImagesLabel);
        } else {
            // The album list holds the same bean objects as allImages, so later checks are seen in
            // both.
            displayImages.addAll(albums.get(position).getImages());
            titleText.setText(albums.get(position).folderName);
        }
        imageAdapter.notifyDataSetChanged();
    }

    private void updateSubmitButton() {
        // Before the adapter exists the count is 0, which is why initView can call this during
        // onCreate.
        int selectedImages = 0;
        if (imageAdapter != null) {
            selectedImages = imageAdapter.getCheckedCount();
        }
        // Shows the label with the checked count and the cap, e.g. "确定(3/8)". With none checked,
        // submit is disabled and the view button is greyed and not clickable.
        submitButton.setText(confirmText + "(" + selectedImages + "/" + maxCount + ")");
        if (selectedImages > 0) {
            submitButton.setEnabled(true);
            viewButton.setClickable(true);
            viewButton.setTextColor(getResources().getColorStateList(R.color.color_2AC887));
        } else {
            submitButton.setEnabled(false);
            viewButton.setClickable(false);
            viewButton.setTextColor(getResources().getColorStateList(R.color.color_ABABAB));
        }
    }

    private void updateArrow(boolean isUp) {
        // Also makes the arrow visible.
        arrowImage.setVisibility(View.VISIBLE);
        if (isUp) {
            arrowImage.setImageResource(R.drawable.arrow_up_white);
        } else {
            arrowImage.setImageResource(R.drawable.arrow_down_white);
        }
    }

    /**
     * One folder's images: folderPath is the grouping key in groupByAlbum, and folderName is the
     * popup label and title.
     */
    class AlbumInfo {
        public AlbumInfo(String folderPath, String folderName) {
            this.folderPath = folderPath;
            this.folderName = folderName;
        }

        String folderPath;
        String folderName;
        ArrayList<GalleryBean> images;

        public ArrayList<GalleryBean> getImages() {
            return images;
        }

        public void setImages(ArrayList<GalleryBean> images) {
            this.images = images;
        }

    }

    /**
     * 开始裁剪
     */
    private void startCrop(Uri imageUri) {
        // Crop output goes to a "photo" folder under the external cache dir, or under the external
        // storage root when that dir is null. Each file name is made unique with UniqueStrCreator
        // using the prefix "T".
        File mFileRoot = getExternalCacheDir();
        if (mFileRoot == null)
            mFileRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();
        File mFileTemp = new File(mFileRoot, "photo");

        if (!mFileTemp.exists()) {
            mFileTemp.mkdirs();
        }
        Uri mImageCaptureUri = Uri.parse("file://" + mFileTemp.getAbsolutePath() + File.separator + "photo"
                + UniqueStrCreator.createUniqueString("T") + ".jpg");

        // Requests a square crop bounded by maxWidth and maxHeight (640) when
        // FileUtil.checkMakeDirs succeeds, else 480 by 480. The result comes back under
        // Crop.REQUEST_CROP.
        if (FileUtil.checkMakeDirs(this)) {
            new Crop(imageUri)
                    .output(mImageCaptureUri)
                    .asSquare().withMaxSize(maxWidth, maxHeight).start(this);
        } else {
            new Crop(imageUri)
                    .output(mImageCaptureUri)
                    .asSquare().withMaxSize(480, 480).start(this);
        }
    }
}
