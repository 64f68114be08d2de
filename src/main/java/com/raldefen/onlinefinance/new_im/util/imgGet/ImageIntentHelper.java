/*
 * Launches the system camera or gallery with startActivityForResult and turns the result, which
 * the host Activity or Fragment must forward to onActivityResult, into an image file for
 * OnImageChooseListener. Depending on the ImgConfig, the image is first corrected for EXIF
 * rotation, sent to the system crop screen, or shown in a confirm activity. The request code
 * stored in mConfig, together with the temp and result Uri and File fields, routes each later
 * result. backData rescales and recompresses on a worker thread and delivers on the main looper,
 * tagging each result with the key returned by prepareImg. getData and setData carry the temp
 * state and config across process death.
 */
package com.raldefen.onlinefinance.new_im.util.imgGet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.gauss.recorder.util.UniqueStrCreator;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.util.FileUtil;
import com.belvoria.util.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 当我们尝试去调用系统图库或相机获取并选择图片的时候
 * 使用此类可以帮助开发者正确的获取到要选取的图片
 *
 */
public class ImageIntentHelper {
    /**
     * getFile treats a file scheme as a direct path and queries every other scheme through the
     * content resolver.
     */
    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    private static final String NOMEDIA_NAME = ".nomedia";
    /**
     * Working directory for camera output, crop output and recompressed copies; clearDirectory
     * empties it.
     */
    private static final String BASE_PATH = FileUtil.IMAGE_FILE_PATH
            + File.separator + "image_tmp";

    /**
     * REQ_CROP launches both the crop screen and the confirm activity, so onActivityResult cannot
     * tell them apart by request code. REQ_CONFIM is compared only as a resultCode sent back by
     * the confirm activity.
     */
    private static final int REQ_CAMERA = 1001;
    private static final int PICK_IMAGE = 2002;
    private static final int REQ_CROP = 3003;
    private static final int REQ_CONFIM = 4004;

    private OnImageChooseListener mChooseListener; // 获取到图片之后的回调接口

    private Uri mTempUri;// 暂存拍照后没有裁剪过的Uri
    private File mTempFile;// 暂存拍照后没有裁剪过的文件
    private Uri mResultUri;// 最终结果的Uri；经过裁剪时指向裁剪后的URI
    private File mResultFile;// 最终结果的文件；经过裁剪时指向裁剪后的文件
    private Fragment mFragment;// 调用者所在的Fragment；如果不为空，则默认使用Fragment对象接收onActivityResult事件
    private Activity mActivity;// 调用者所在的Activity；如果Fragment为空但他不为空，则使用他接收onActivityResult事件
    private ImgConfig mConfig;// 用户配置文件
    private Class<? extends ConfimActivity> mConfimClass;// 确认界面的Class
    /**
     * Set from prepareImg in backData; each worker thread captures its own copy, so a later
     * backData call does not change the key on earlier results.
     */
    private Object keyObject;// 每次发起图片动作的标识对象

    /**
     * 构造方法
     *
     * @param activity
     *            调用者告诉ImageIntentHelper它处在哪一个Activity下，以便进行内部操作，如startActivityForResult
     */
    public ImageIntentHelper(Activity activity) {
        // mActivity is also passed to isIntentAvailable, getFile and ImageDiskCache, so the camera
        // and result paths depend on it.
        mActivity = activity;
    }

    public void setOnImageChooseListener(OnImageChooseListener chooseListener) {
        mChooseListener = chooseListener;
    }

    /**
     * 不管拍照还是相册选取，每次图片的获取，都应该把本类内部的暂存图片文件重置
     *
     */
    private void reset() {
        // mConfig is not cleared here; takePhoto and selectPhoto replace it right after calling
        // reset.
        mTempFile = null;
        mTempUri = null;
        mResultFile = null;
        mResultUri = null;
    }

    /**
     * 发起打开系统相机的动作
     *
     * @param isCrop
     *            当获取到图片之后，是否进行裁剪动作
     */
    public void takePhoto(boolean isCrop) {
        // Delegates with a config from ImgConfig.initImgCfg() whose crop flag is set to isCrop.
        takePhoto(ImgConfig.initImgCfg().IsCrop(isCrop));
    }

    /**
     * 发起打开系统相机的动作
     *
     * @param cfg
     *            ImgConfig图片相关配置对象
     */
    public void takePhoto(ImgConfig cfg) {
        // A null config makes the call a no-op, with no callback.
        if (cfg != null) {
            reset();
            mConfig = cfg;
            // The request code is stored in the config rather than in a field, so a later REQ_CROP
            // result can tell whether the flow began at the camera or the gallery. Because getData
            // saves the config, this also survives a restore.
            mConfig.setCurrentRequestCode(REQ_CAMERA);
            try {
                startCamera();
            } catch (Exception e) {
                // Failures such as a missing SD card are only logged; the listener is never called
                // for this request.
                Logs.logE(e);
            }
        }
    }

    /**
     * 发起打开系统图库的动作，使用默认配置
     * @param isCrop
     *            当获取到图片之后，是否进行裁剪动作
     */
    public void selectPhoto(boolean isCrop) {
        selectPhoto(ImgConfig.initImgCfg().IsCrop(isCrop));
    }

    /**
     * 发起打开系统图库的动作
     *
     * @param cfg
     *            ImgConfig图片相关配置对象
     */
    public void selectPhoto(ImgConfig cfg) {
        reset();
        mConfig = cfg;
        // Later cancel and confirm results read PICK_IMAGE back from the config to decide whether
        // to reopen the gallery when isNeedRestart is set.
        mConfig.setCurrentRequestCode(PICK_IMAGE);
        try {
            pickImageInternal(PICK_IMAGE);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 设置图片相关配置对象
     * @param cfg
     *            ImgConfig图片相关配置对象
     */
    public void setConfig(ImgConfig cfg){
        // Replaces the config without reset or a request code; onActivityResult reads the request
        // code of whatever config is current.
        mConfig = cfg;
    }


    /**
     * **********内部私有方法**************
     */
    private void startCamera() throws Exception {
        // 使用系统相机
        if ((mActivity == null) && (mFragment == null)) {
            // With no host, no camera is started and nothing is reported.
            return;
        }
        if (!isIntentAvailable(mActivity,
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
            // Returns silently when no installed app handles ACTION_IMAGE_CAPTURE.
            return;
        }

        if (!Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            // Caught and logged by takePhoto.
            throw new Exception("please check the sd card");
        }
        File dirPath = new File(BASE_PATH);
        // The result of mkdirs is not checked; the isDirectory test below chooses the path.
        dirPath.mkdirs();

        File file = null;
        try {
            // A usable directory gets an empty file with the configured extension. Its file Uri is
            // passed as EXTRA_OUTPUT so the camera writes the full-size image there, and mTempUri
            // and mTempFile remember it for onActivityResult.
            if (dirPath.isDirectory()) {
                file = createImageFile(dirPath);
                Uri tempUri = Uri.fromFile(file);
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                mTempUri = tempUri;
                mTempFile = file;
                startActivityForResult(cameraIntent, REQ_CAMERA);
            }else{
                // Fallback without EXTRA_OUTPUT: the camera reports through the returned intent,
                // mTempUri points at an ImageDiskCache path and mTempFile stays null.
                String fileDir = new ImageDiskCache(mActivity).getFileDir(System.currentTimeMillis() + ".jpg");
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mTempUri = Uri.parse("file://" + fileDir);
                startActivityForResult(cameraIntent, REQ_CAMERA);
            }
        } catch (Exception e) {
            // On failure the created file is removed and the temp state is cleared, so a late
            // camera result does not point at a deleted file.
            if (file != null) {
                file.delete();
            }
            mTempFile = null;
            mTempUri = null;
        }
    }

    private void pickImageInternal(int requestCode) throws Exception {
        // 使用系统图库
        if (!Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            throw new Exception("please check the sd card");
        }

        // ACTION_PICK on the external images collection returns a content Uri, which
        // onActivityResult resolves to a path with getFile.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, requestCode);
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        // A Fragment is preferred so its own onActivityResult receives the result; whichever host
        // receives it must forward it to this helper.
        if (null != mFragment) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 创建一个临时的指定图片格式的临时文件
     *
     * @param root
     *            临时文件所处的目录
     * @return 创建的临时文件
     * @throws IOException
     */
    private File createImageFile(File root) throws IOException {
        // Any save format other than PNG gives a .jpg file.
        if (mConfig.getSaveFormatType() == FromatType.PNG) {
            return createImageFile(root, ".png");
        } else {
            return createImageFile(root, ".jpg");
        }
    }

    /**
     * 本类自动返回数据的时候，如果开发者设置了需要确认效果，则使用指定的确认的界面的Class对象
     *
     * @param clazz
     *            确认界面的Class
     */
    public void setConfimActivity(Class<? extends ConfimActivity> clazz) {
        // toConfim uses this class only when the config asks for confirmation. It is launched with
        // REQ_CROP, so RESULT_OK goes through handResult and a REQ_CONFIM result code may reopen
        // the gallery.
        mConfimClass = clazz;
    }

    /**
     * 创建一个临时的指定图片格式的临时文件
     *
     * @param root
     *            临时文件所处的目录
     * @param format
     *            指定的图片格式
     * @return 创建的临时文件
     * @throws IOException
     */
    private static File createImageFile(File root, String format)
            throws IOException {
        if (root == null)
            throw new IOException("dir not exist");
        // The name is a unique string from UniqueStrCreator with prefix 'T' plus the extension,
        // giving for example T<unique>.jpg.
        String name = UniqueStrCreator.createUniqueString('T');
        name += format;
        String filePath = root.getAbsolutePath() + File.separator + name;
        File file = new File(filePath);
        // An existing file with the same name is replaced by a new empty file.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        /*
         * 在本地创建一个.nomedia文件让mediastore不扫描当前文件夹及子文件夹的新增图片项
         */
        File nomedia = new File(root.getAbsoluteFile() + File.separator
                + NOMEDIA_NAME);
        // Created only when absent, so later calls reuse the same marker in root.
        if (!nomedia.exists()) {
            nomedia.mkdirs();
        }
        return file;
    }

    /**
     * 裁剪图片
     *
     * @param origin
     *            要裁剪的图片Uri
     */
    private void cropImage(Uri origin) {
        // Defaults to the JPEG format name and switches to PNG below together with the file
        // extension, so the cropper's outputFormat matches the file name.
        String lastFormat = Bitmap.CompressFormat.JPEG.toString();
        // 存放图片的目录
        File root = new File(BASE_PATH);
        root.mkdirs();
        // If the directory cannot be made, no crop starts and the listener is never called.
        if (root.isDirectory()) {
            File fileCurr = null;
            try {
                if (mConfig.getSaveFormatType() == FromatType.PNG) {
                    fileCurr = createImageFile(root, ".png");
                    lastFormat = Bitmap.CompressFormat.PNG.toString();
                } else {
                    fileCurr = createImageFile(root, ".jpg");
                }
            } catch (Exception e) {
                // Failure to create the output file also ends the flow silently.
                return;
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(origin, "image/*");
            intent.putExtra("crop", "true");
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", mConfig.getCropWidth());
            intent.putExtra("aspectY", mConfig.getCropHeight());
            // outputX outputY 是裁剪图片宽高
            intent.putExtra("outputX", mConfig.getCropWidth());
            intent.putExtra("outputY", mConfig.getCropHeight());
            intent.putExtra("noFaceDetection", true);
            Uri outputUri = Uri.fromFile(fileCurr);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("outputFormat", lastFormat);
            // With return-data false the cropper writes to EXTRA_OUTPUT instead of returning a
            // Bitmap. mResultFile and mResultUri are set before the launch so handResult can fall
            // back to that file.
            intent.putExtra("return-data", false);
            mResultFile = fileCurr;
            mResultUri = outputUri;
            startActivityForResult(intent, REQ_CROP);
        }
    }

    /**
     * 判断Intent是否可用
     *
     */
    private boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept implicit intents, so the result is
        // true when at least one such camera app exists.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 根据Uri的Scheme来得到最终的文件对象
     *
     */
    private static File getFile(Activity activity, final Uri uri) {
        // Returns null for a null Uri, for a query with no row and for a null DATA value.
        File file = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (SCHEME_FILE.equalsIgnoreCase(scheme)) {
                // The scheme check ignores case. The path is used as is, and the file may not
                // exist.
                file = new File(uri.getPath());
            } else {
                // 其它Scheme均按content方式查询文件路径
                final String[] filePathColumn = {MediaStore.MediaColumns.DATA};
                final Cursor cursor = activity.getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                String filePath = null;
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        filePath = cursor.getString(0);
                        if (filePath != null)
                            file = new File(filePath);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }
        return file;
    }

    /**
     * 接收开发者Activity的onActivityResult方法
     *
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are keyed on the request code and result code pair. After a successful crop in
        // a camera flow the cropped file supersedes the camera temp file, so the temp fields are
        // cleared before delivery.
        if (requestCode == REQ_CROP && resultCode == Activity.RESULT_OK) {
            if (mConfig.isIsCrop()
                    && mConfig.getCurrentRequestCode() == REQ_CAMERA) {
                mTempFile = null;
                mTempUri = null;
            }
            handResult(requestCode, resultCode, data);
        } else if (requestCode == REQ_CROP && resultCode == REQ_CONFIM) {
            if (mConfig.getCurrentRequestCode() == PICK_IMAGE
                    && mConfig.isNeedRestart()) {
                selectPhoto(mConfig);
            }
        } else if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_CANCELED) {
            mTempFile = null;
            mTempUri = null;
            mResultFile = null;
            mResultUri = null;
        } else if (requestCode == REQ_CROP && resultCode == Activity.RESULT_CANCELED) {
            mTempUri = null;
            mResultUri = null;
            if (mConfig.getCurrentRequestCode() == PICK_IMAGE
                    && mConfig.isNeedRestart()) {
                selectPhoto(mConfig);
            }
        } else if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // With cropping, the picked Uri is resolved to a real file, and only a non-empty
            // regular file is handed to the cropper as a file Uri; otherwise nothing happens.
            if (mConfig.isIsCrop()) {
                if (data != null) {
                    Uri uri = data.getData();
                    File file = getFile(mActivity, uri);
                    if (file != null && file.isFile()
                            && file.length() != 0) {
                        Uri fileUri = Uri.fromFile(file);
                        cropImage(fileUri);
                    }
                }
            } else if (data != null) {
                // Without cropping, the picked Uri becomes the result. It goes to the confirm
                // screen when requested and a class is set, and otherwise the file is delivered.
                Uri origin = data.getData();
                mResultUri = origin;
                mResultFile = getFile(mActivity, origin);

                if (mConfig.isNeedConfim() && origin != null
                        && mConfimClass!=null) {
                    toConfim(origin);
                } else {
                    // If getFile could not resolve a path, no callback is made.
                    if (mResultFile != null && mChooseListener != null) {
                        backData(mConfig, mResultFile);
                    }
                }
            }
        } else if (requestCode == REQ_CAMERA && resultCode == Activity.RESULT_OK) {
            if (mConfig.isIsCrop()) {

                // The intent Uri takes priority over EXTRA_OUTPUT. That file is rotated in place,
                // then cropped if it is a non-empty regular file.
                if (data != null && data.getData() != null) {// 相机通过data返回图片Uri的情况
                    Uri origin = data.getData();
                    File file = getFile(mActivity, origin);
                    rotateBitmap(file);
                    if (file != null && file.isFile() && file.length() != 0) {
                        Uri uri = Uri.fromFile(file);
                        cropImage(uri);
                    }
                } else if (mTempUri != null) {
                    rotateBitmap(mTempFile);
                    cropImage(mTempUri);
                }
            } else {
                // A null intent means the camera wrote only to EXTRA_OUTPUT.
                if (data == null) {
                    // 此时直接返回对应标明的获取到图片的临时文件并回调
                    mResultUri = mTempUri;
                    mResultFile = mTempFile;
                } else {
                    Uri uri = data.getData();
                    mResultUri = uri;
                    if (uri == null) {
                        // Files go under belvoriaTempImage in the app files directory and are
                        // named <current millis>.jpg.
                        File f = new File(
                                OnLineApplication.getContext().getFilesDir(),
                                "belvoriaTempImage");
                        f.mkdirs();

                        File tempFile = new File(f,
                                System.currentTimeMillis() + ".jpg");

                        mResultFile = tempFile;
                        Bundle extras = data.getExtras();
                        // With no output Uri, the camera may return only a small Bitmap in the
                        // "data" extra. It is written to a new file in the app's files directory.
                        // If there is no such Bitmap, the image is the temp file prepared in
                        // startCamera.
                        if (extras != null && extras.get("data") instanceof Bitmap) {
                            Bitmap photo = (Bitmap) extras.get("data");

                            if (photo != null) {
                                try {
                                    // The thumbnail is encoded into tempFile within maxLength;
                                    // encoding errors are only printed.
                                    compress(mConfig.getMaxLength(), photo,
                                            tempFile);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // This path skips rotation and confirmation. backData returns without
                            // a callback if compress could not write tempFile.
                            backData(mConfig, mResultFile);
                            return;
                        }
                        // No Bitmap extra either: the result falls back to the startCamera file.
                        mResultUri = mTempUri;
                        mResultFile = mTempFile;
                    } else {
                        mResultFile = getFile(mActivity, uri);
                    }

                }
                // Rotation runs before confirmation or delivery so both see the corrected image;
                // null or missing files are skipped.
                rotateBitmap(mResultFile);
                if (mConfig.isNeedConfim() && mResultUri != null
                        && mConfimClass!=null) {
                    toConfim(mResultUri);
                } else {
                    if (mResultFile != null && mChooseListener != null) {
                        backData(mConfig, mResultFile);
                    }
                }
            }
        }
    }

    /**
     * 返回暂存状态的Bundle对象
     *
     */
    public Bundle getData() {
        // Only the temp fields and the config are saved; the result fields are not. The host
        // stores this bundle and passes it back to setData.
        Bundle bundle = new Bundle();
        if (mTempUri != null) {
            bundle.putParcelable("mTempUri", mTempUri);
        }
        if (mTempFile != null) {
            // mTempFile is stored under the key "mResultFile", and setData reads that same key
            // back into mTempFile, so the two methods must keep the keys paired.
            bundle.putSerializable("mResultFile", mTempFile);
        }
        if (mConfig != null) {
            bundle.putSerializable("cfg", mConfig);
        }
        return bundle;
    }

    /**
     * 恢复已经暂时保存的状态，当用户手动杀死程序的时候，使用此方法
     *
     */
    public void setData(Bundle savedInstanceState) {
        // A null bundle changes nothing. If a cast fails, the exception is logged and fields
        // assigned before it keep their new values.
        if (savedInstanceState != null) {
            try {
                mTempUri = savedInstanceState.getParcelable("mTempUri");
                mTempFile = (File) savedInstanceState.getSerializable("mResultFile");
                mConfig = (ImgConfig) savedInstanceState.getSerializable("cfg");
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
    }

    /**
     * 最终的onActivityResult返回/回调即将处理的数据
     *
     */
    private void handResult(int requestCode, int resultCode, Intent data) {
        // A Uri returned by the crop or confirm screen is preferred when it resolves to a file;
        // otherwise mResultFile, the crop target set in cropImage, is delivered.
        if (data != null) {
            Uri uri = data.getData();
            File file = null;

            if (uri != null) {
                file = getFile(mActivity, uri);
            }
            if (file != null && mChooseListener != null) {
                backData(mConfig, file);
            } else {
                if (mResultFile != null && mChooseListener != null) {
                    backData(mConfig, mResultFile);
                }
            }
        } else {

            if (mResultFile != null && mChooseListener != null) {
                backData(mConfig, mResultFile);
            }
        }
        // Cleared after delivery so a repeated result cannot deliver the same file again; backData
        // has already captured its own file reference.
        mResultFile = null;
        mResultUri = null;
    }

    /**
     * 在后台线程按配置处理图片，并回调最终获取的图片文件对象
     *
     */
    private void backData(final ImgConfig cfg, final File file) {
        // A missing file ends the request with no callback.
        if (file == null || !file.exists()) {
            return;
        }

        if(mChooseListener!=null){
            // prepareImg runs on the calling thread before any work starts, and its return value
            // becomes the key for this request.
            keyObject = mChooseListener.prepareImg(cfg, file);
        }
        // The inner resultBack shadows the outer two-argument method, so every callback from this
        // thread carries this key even if another backData call has since replaced keyObject.
        final Object key = keyObject;

        new Thread(new Runnable() {
            // Results from this run carry the key taken when it started.
            private void resultBack(ImgConfig c, File f) {
                ImageIntentHelper.this.resultBack(c, f, key);
            }

            @Override
            public void run() {
                // 存放图片的目录
                File root = new File(BASE_PATH);
                // If the directory cannot be made, the thread ends without a callback.
                root.mkdirs();
                if (root.isDirectory()) {
                    // Without compression, the original file is delivered unchanged.
                    if (cfg.isCompress()) {
                        // When neither maximum equals -100 the image is scaled to fit the box;
                        // otherwise it is only resampled.
                        if (cfg.getMaxWidth() != -100
                                && cfg.getMaxHeight() != -100) {
                            try {
                                int inSample = cfg.getInSampleSize();
                                // 文件较大时提高采样率，主要是为了缩小内存占用，可能会导致图片模糊
                                if (file.length() > 2 * 1024 * 1024
                                        && inSample < 4) {
                                    inSample = 4;
                                } else {
                                    if (file.length() > 1 * 1024 * 1024
                                            && inSample < 2) {
                                        inSample = 2;
                                    }
                                }
                                // A null decode makes getWidth throw, which lands in the catch
                                // below, and the original file is delivered.
                                Bitmap origin = readBitmap(
                                        file.getAbsolutePath(),
                                        inSample);
                                int width = origin.getWidth();
                                int heigh = origin.getHeight();

                                // The smaller ratio fits both limits while keeping the aspect
                                // ratio. For example, 1000x500 in an 800x800 box gives 0.8 and
                                // 1.6, so 800x400; 400x300 gives 2.0, so it is scaled up to
                                // 800x600.
                                float sca1 = (mConfig.getMaxWidth() * 1.0f)
                                        / width;
                                float sca2 = (mConfig.getMaxHeight() * 1.0f)
                                        / heigh;
                                float scale = 1.0f;
                                if (sca1 > sca2) {
                                    scale = sca2;
                                } else {
                                    scale = sca1;
                                }
                                Bitmap bitmap = Bitmap.createScaledBitmap(origin,
                                        (int) (origin.getWidth() * scale),
                                        (int) (origin.getHeight() * scale), true);

                                if(bitmap == null){
                                    resultBack(cfg, file);
                                    return;
                                }

                                File fileCurr = null;
                                boolean success = false;
                                // If file creation throws, the partial file is deleted and the
                                // exception reaches the catch below, which delivers the original.
                                try {
                                    if (mConfig.getSaveFormatType() == FromatType.PNG) {
                                        fileCurr = createImageFile(root, ".png");
                                    } else {
                                        fileCurr = createImageFile(root, ".jpg");
                                    }
                                    success = true;
                                } finally {
                                    if (!success) {
                                        if (fileCurr != null && fileCurr.exists()) {
                                            fileCurr.delete();
                                        }
                                    }
                                }
                                if(fileCurr==null){
                                    resultBack(cfg, file);
                                    return;
                                }

                                // The new file is written within maxLength and delivered; the
                                // original file is left in place.
                                compress(mConfig.getMaxLength(), bitmap, fileCurr);


                                resultBack(cfg, fileCurr);

                                if (fileCurr != null
                                        && fileCurr.exists()
                                        && fileCurr
                                        .getParentFile()
                                        .getAbsolutePath()
                                        .equals(file
                                                .getParentFile()
                                                .getAbsolutePath())) {
                                    // 同目录下的原文件保留
                                }
                                // Only the scaled bitmap is recycled, after delivery, because the
                                // listener receives a file and not the bitmap.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                bitmap = null;

                            } catch (Exception e) {
                                Logs.logE(e);
                                resultBack(cfg, file);
                            }

                        } else {
                            File fileCurr = null;
                            // An inSampleSize below 1 means no resampling, and the original is
                            // delivered.
                            if (cfg.getInSampleSize() >= 1) {
                                try {
                                    Bitmap bitmap = readBitmap(
                                            file.getAbsolutePath(),
                                            cfg.getInSampleSize());

                                    if(bitmap == null){
                                        resultBack(cfg, file);
                                        return;
                                    }

                                    boolean success = false;
                                    try {
                                        if (mConfig.getSaveFormatType() == FromatType.PNG) {
                                            fileCurr = createImageFile(root,
                                                    ".png");
                                        } else {
                                            fileCurr = createImageFile(root,
                                                    ".jpg");
                                        }
                                        success = true;
                                    } finally {
                                        if (!success) {
                                            if (fileCurr != null && fileCurr.exists()) {
                                                fileCurr.delete();
                                            }
                                        }
                                    }

                                    // A failure in createImageFile skips this call and reaches the
                                    // catch, which delivers the original.
                                    compress(mConfig.getMaxLength(), bitmap,
                                            fileCurr);

                                    resultBack(cfg, fileCurr);

                                    if (fileCurr != null
                                            && fileCurr.exists()
                                            && fileCurr
                                            .getParentFile()
                                            .getAbsolutePath()
                                            .equals(file
                                                    .getParentFile()
                                                    .getAbsolutePath())) {
                                        // 同目录下的原文件保留
                                    }

                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }

                                    bitmap = null;

                                } catch (Exception e) {
                                    Logs.logE(e);
                                    resultBack(cfg, file);
                                }
                            } else {
                                resultBack(cfg, file);
                            }
                        }
                    } else {
                        resultBack(cfg, file);
                    }

                }
            }
        }).start();
    }

    /**
     * Uses the current keyObject rather than a captured one.
     */
    private void resultBack(final ImgConfig cfg, final File file) {
        resultBack(cfg, file, keyObject);
    }

    private void resultBack(final ImgConfig cfg, final File file, final Object key) {
        if(mChooseListener!=null){
            // Posting to the main looper makes imageChoosed run on the UI thread, whichever thread
            // produced the result.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mChooseListener.imageChoosed(cfg, file,key);
                }
            });
        }
    }

    /**
     * 图片质量压缩方法
     *
     * @param maxLength
     *            压缩后允许的文件大小
     * @param targetBitmap
     *            要压缩的图片
     * @param targetFile
     *            压缩后保存的文件
     */
    private void compress(long maxLength, Bitmap targetBitmap, File targetFile) {
        try {
            // For example, with maxLength 100000, if quality 100 encodes to 180000 bytes, 95 to
            // 120000 and 90 to 95000, the 95000-byte encoding is written. PNG ignores the quality
            // value, so an oversized PNG runs all 21 passes and produces the same output each
            // time.
            int options = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The quality starts at 100 and drops by 5 on each pass (100, 95, 90, ...) until the
            // encoded bytes fit within maxLength or quality 0 is used. The stream is reset every
            // pass, so only the last encoding is written.
            do {
                baos.reset();

                if (mConfig.getSaveFormatType() == FromatType.PNG) {
                    targetBitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
                } else {
                    targetBitmap.compress(Bitmap.CompressFormat.JPEG, options,
                            baos);
                }
                options -= 5;
            } while (baos.toByteArray().length > maxLength && options >= 0);

            // Any existing content is overwritten. Write errors are only logged, and callers still
            // deliver targetFile.
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                baos.writeTo(fos);
                baos.flush();
                fos.flush();
            } finally {
                fos.close();
            }
            baos.close();
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 图片按比例大小压缩
     *
     * @param pathName
     *            压缩前的图片地址
     * @param sampleSize
     *            压缩率
     * @return 读取的图片，失败时为null
     */
    private Bitmap readBitmap(String pathName, int sampleSize) {
        // A sample size below 1 is clamped to 1. BitmapFactory rounds inSampleSize down to a power
        // of two, so 3 decodes like 2.
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        try {
            // A decode failure returns null. OutOfMemoryError is an Error, so it passes through
            // this catch to the caller.
            bitmap = BitmapFactory.decodeFile(pathName, opts);
        } catch (Exception e) {

        }
        return bitmap;
    }

    private static void closeStream(FileOutputStream fos) {
        // Close errors are logged and not rethrown.
        try {
            fos.close();
        } catch (IOException e) {
            Logs.logE(e);
        }
    }

    /**
     * 启动确认界面
     *
     * @param resultUri
     *            要确认的图片Uri
     */
    private void toConfim(Uri resultUri) {
        // The Uri goes in the intent data. With neither host set, nothing is launched.
        if (mFragment != null) {
            Intent intent = new Intent(mFragment.getActivity(), mConfimClass);
            intent.setData(resultUri);
            mFragment.startActivityForResult(intent, REQ_CROP);
        } else if (mActivity != null) {
            Intent intent = new Intent(mActivity, mConfimClass);
            intent.setData(resultUri);
            mActivity.startActivityForResult(intent, REQ_CROP);
        }
    }

    /**
     * 清空裁剪、拍照、选择后的临时缓存文件
     *
     */
    public void clearDirectory() {
        // Files inside the directory are removed and the directory is recreated, so later captures
        // can rely on it existing.
        File fileDir = new File(BASE_PATH);
        if (fileDir.exists() && fileDir.isDirectory()) {
            deletDirctor(fileDir);
        }
        fileDir.mkdirs();
    }

    /**
     * 递归调用删除文件夹下的文件
     *
     * @param dir
     *            要清理的目录
     */
    private void deletDirctor(File dir) {
        // An empty directory is deleted itself. For a non-empty one, its files and nested contents
        // are cleared but the directory stays; for example, a/x.jpg loses x.jpg while a is kept.
        File[] subs = dir.listFiles();
        if(subs.length<1){
            dir.delete();
        }
        for (int i = 0; i < subs.length; i++) {
            if (subs[i].isFile()) {
                subs[i].delete();
            } else if (subs[i].isDirectory()) {
                deletDirctor(subs[i]);
            }
        }
    }

    /**
     * 读取图片文件旋转的角度
     *
     * @param path
     *            图片绝对路径
     * @return degree旋转的角度
     */
    @SuppressLint("NewApi")
    public static int readPictureDegree(String path) {
        // Only the 90, 180 and 270 orientations give a rotation. Any other value, including flips
        // or a missing tag, and any read error give 0.
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            Logs.logE(e);
        }
        return degree;
    }

    /**
     * 将图片纠正方向
     *
     * @param f
     *            要纠正的图片文件
     */
    private void rotateBitmap(File f) {
        // Missing files and images whose EXIF says 0 are left untouched.
        if(f ==null || !f.exists()){
            return;
        }
        int degree = readPictureDegree(f.getAbsolutePath());
        if (degree == 0) {
            return;
        }

        Matrix m = new Matrix();
        m.postRotate(degree);

        FileOutputStream fos = null;
        Bitmap b = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options);//此时返回的bitmap为null
            // Fits the rotated image within 640x960; at 90 or 270 degrees the sides are swapped
            // before comparing. For example, 3000x4000 at 90 gives 4000/640 = 6.25 and 3000/960 =
            // 3.125, so 6, which decodes as 4.
            if(options.outWidth>640 || options.outHeight>960){
                int scaleRate = Math.abs(degree)/90;
                if(scaleRate % 2 == 0){
                    float widthRatio = options.outWidth * 1.0f/640;
                    float heightRatio = options.outHeight * 1.0f/960;
                    options.inSampleSize = (int) (widthRatio>heightRatio ? widthRatio : heightRatio);
                }else{
                    float widthRatio = options.outHeight * 1.0f/640;
                    float heightRatio = options.outWidth * 1.0f/960;
                    options.inSampleSize = (int) (widthRatio>heightRatio ? widthRatio : heightRatio);
                }
                if(options.inSampleSize<1){
                    options.inSampleSize =1;
                }

            }else{
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;

            try {
                b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // The decoded bitmap is rotated through the matrix; an OutOfMemoryError is
                // rethrown to the outer handler.
                b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            }catch (OutOfMemoryError e){
                throw e;
            }


            try {
                // The file is overwritten in place. Bitmap.compress writes no EXIF orientation, so
                // a later readPictureDegree returns 0 and the image is not rotated twice.
                fos = new FileOutputStream(f);
            } catch (Exception e) {
                Logs.logE(e);
            }

            if (fos != null) {

                // The format follows the extension: .png stays lossless, and anything else is
                // written as JPEG at quality 100.
                if (f.getAbsolutePath().endsWith(".png")) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } else {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                closeStream(fos);

            }
            // After a rotation the config's sample size is reset to 1, which backData later reads.
            mConfig.setInSampleSize(1);
            b.recycle();
            b = null;
        } catch (OutOfMemoryError e) {
            // Retries after running out of memory, decoding with the config's sample size plus 2;
            // from 1 that gives 3, which decodes like 2.
            e.printStackTrace();
            System.gc();
            try {
                Bitmap bitmap = readBitmap(f.getAbsolutePath(), mConfig.getInSampleSize()+2);
                b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                try {
                    fos = new FileOutputStream(f);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    fos = null;
                }

                if (fos != null) {

                    if (f.getAbsolutePath().endsWith(".png")) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    closeStream(fos);
                }
                // Any failure in this retry is only printed, and the file keeps its contents.
                mConfig.setInSampleSize(1);

                b.recycle();
                b = null;
            }catch (Exception ex){
                ex.printStackTrace();
            }


        }

    }
}
