/*
 * Runs on its own thread to prepare and upload chat images one at a time. Each file is decoded,
 * optionally shrunk and re-encoded into a file under GetAndSendImg.BASE_PATH, then sent to the
 * server as base64. Each outcome is posted to a Handler on the main looper. Before any file is
 * processed, a NOTICE_BEGIN message asks the main thread to build one placeholder object per file
 * through OnImageChooseListener.prepareImg, unless this is a resend. Each upload result carries
 * its file's list position in arg1, so the handler can pair it with the matching placeholder, or
 * with resendImMessage on a resend, when it calls UploadCallback.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.IMImage;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.util.imgGet.FromatType;
import com.raldefen.onlinefinance.new_im.util.imgGet.GetAndSendImg;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImgConfig;
import com.raldefen.onlinefinance.new_im.util.imgGet.OnImageChooseListener;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CompressAndUploadImgTask extends Thread {

    private Context mContext;

    private ArrayList<File> uploadFiles;//要上传的照片
    private ArrayList<Object> imMessages;//照片对应的消息体
    private ChatMessage resendImMessage;//重发时对应的消息体

    private boolean isResend;//是否是重发信息

    /**
     * Handler what codes: NOTICE_BEGIN is sent at the start of the work, NOTICE_END for a
     * successful upload and NOTICE_ERROR for a failed one, the last two carrying the file index in
     * arg1.
     */
    private final int NOTICE_BEGIN = 1;
    private final int NOTICE_END = 2;
    private final int NOTICE_ERROR = 0;

    private UploadCallback callBack;
    private OnImageChooseListener mChooseListener;
    private ImgConfig mConfig;


    /**
     * Only stores its arguments; nothing runs until start() executes run() on the new thread, and
     * resendImMessage is read only when isResend is true.
     */
    public CompressAndUploadImgTask(Context mContext, ImgConfig mConfig, UploadCallback callBack,
                                    OnImageChooseListener mChooseListener, ArrayList<File> uploadFiles,
                                    boolean isResend, ChatMessage resendImMessage) {
        super();
        this.mContext = mContext;
        this.mConfig = mConfig;
        this.callBack = callBack;
        this.mChooseListener = mChooseListener;
        this.uploadFiles = uploadFiles;
        this.isResend = isResend;
        this.resendImMessage = resendImMessage;
    }

    @Override
    public void run() {
        super.run();
        compressAndUpload();
    }

    private void compressAndUpload() {
        // NOTICE_BEGIN is queued before any upload result, and the main looper handles this
        // handler's messages in send order, so imMessages exists before any END or ERROR message
        // reads it.
        Message message = handler.obtainMessage();
        //通知主线程准备照片对应的消息体
        message.what = NOTICE_BEGIN;
        message.sendToTarget();
        // The loop counter becomes the index that later selects imMessages.get(index).
        for (int i = 0; i < uploadFiles.size(); i++) {
            compress(mConfig, uploadFiles.get(i), i);
        }
    }


    /**
     * 照片压缩
     */
    private void compress(ImgConfig config, File file, int index) {
        // A null or missing file is skipped without any message, so the callback never hears about
        // that index; the same holds when the directory cannot be made or the file cannot be
        // decoded.
        if (file == null || !file.exists()) {
            return;
        }
        File newFile = null;
        // 1 读图片
        File targetDir = new File(GetAndSendImg.BASE_PATH);
        targetDir.mkdirs();
        if (!targetDir.isDirectory()) {
            return;
        }
        Bitmap bitmap = GetAndSendImg.readBitmap(file.getAbsolutePath(), config);
        //2 是否需要压缩
        if (bitmap == null) {
            return;
        } else {
            boolean hasSmallConfig = true;//是否需要压缩
            // A maximum of -100 on either side turns scaling off: the original file is uploaded
            // unchanged with its decoded width and height.
            if (config.getMaxWidth() == -100 || config.getMaxHeight() == -100) {
                hasSmallConfig = false;
            }
            if (!hasSmallConfig) {
                upload(config, file, bitmap.getWidth(), bitmap.getHeight(), index);
                return;
            }

        }
        //3 缩放处理
        int saveWidth = 0;
        int saveHeight = 0;
        try {
            // 超过了 最大值 就去压缩
            int maxWidth = bitmap.getWidth();
            int maxHeight = bitmap.getHeight();
            // The longer side is checked against getMaxWidth and the shorter against getMaxHeight,
            // and the smaller ratio wins so both limits hold. Example: a 4000x3000 bitmap with
            // limits 1280 and 720 gives 1280/4000 = 0.32 and 720/3000 = 0.24, so it becomes
            // 960x720. An image whose longer side is within getMaxWidth keeps its size.
            int max = Math.max(maxWidth, maxHeight);
            if (max > config.getMaxWidth()) {
                float widthScale = config.getMaxWidth() * 1.0f / max;
                float heightScale = config.getMaxHeight() * 1.0f / Math.min(maxWidth, maxHeight);
                float scale = (widthScale > heightScale) ? heightScale : widthScale;
                // 按照定好的比例进行缩放
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (scale * bitmap.getHeight()), true);
                bitmap = scaleBitmap;
            }
            if (bitmap == null) {
                upload(config, file, 0, 0, index);
                return;
            }
            saveWidth = bitmap.getWidth();
            saveHeight = bitmap.getHeight();
            // 4将缩放的图片 放在保存的目录
            try {
                if (config.getSaveFormatType() == FromatType.PNG) {
                    // PNG格式
                    newFile = GetAndSendImg.createImageFile(targetDir, ".png");
                } else {
                    // JPEG格式
                    newFile = GetAndSendImg.createImageFile(targetDir, ".jpg");
                }
            } catch (Exception e) {
                // If no output file could be created, the original file is uploaded instead, still
                // reported with the scaled size.
                if (newFile != null && newFile.exists()) {
                    newFile.delete();
                }
                upload(config, file, saveWidth, saveHeight, index);
                return;
            }
            // Passes getMaxLength and a flag that is true only for the PNG format.
            GetAndSendImg.compress(config.getMaxLength(), bitmap, newFile, (config.getSaveFormatType() == FromatType.PNG));
            // The bitmap is no longer needed once written, so it is recycled before the network
            // call to free its pixel memory.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            // 5上传
            upload(config, newFile, saveWidth, saveHeight, index);
            // 6删除临时文件
            if (newFile != null && newFile.exists() && newFile.getParentFile().getAbsolutePath().equals(file.getParentFile().getAbsolutePath())) {
                file.delete();
            }
        } catch (Exception e) {
            if (bitmap != null) {
                upload(config, file, bitmap.getWidth(), bitmap.getHeight(), index);
            } else {
                upload(config, file, 0, 0, index);
            }
            return;
        }
    }

    /**
     * 与服务器交互
     */
    private void upload(ImgConfig config, File file, int saveWidth, int saveHeight, int index) {
        // The whole file is read as base64 and posted to the API base URL plus the upload path
        // resource, on the calling worker thread.
        Message message = handler.obtainMessage();
        // The no-network text is the error for both an empty response and one that cannot be
        // parsed.
        String errorMsg = mContext.getResources().getString(R.string.no_network);
        ImFileUploadUtil util = new ImFileUploadUtil();
        String base64FileUrl = FileUtil.getBase64ByImageUrl(file.getAbsolutePath());
        String url = ServerConfig.getApiBaseUrl() + mContext.getResources().getString(R.string.url_im_upl_file);
        String resultString = util.connectFileNet(util.JSonToString(base64FileUrl), url);
        try {
            if (!TextUtils.isEmpty(resultString)) {
                JSONObject object = new JSONObject(resultString);
                IMImage ivCubeOrderPic = new IMImage();
                // Success copies fileUrl, smallImageUrl and the passed size into an IMImage; any
                // other code sends the server's message text as the error. A missing data object
                // throws and ends in the no-network error.
                if (object.optString("respCode").equals("0000")) {
                    JSONObject jsonObject = object.optJSONObject("data");
                    ivCubeOrderPic.setImageUrl(jsonObject.optString("fileUrl"));
                    ivCubeOrderPic.setSmallImageUrl(jsonObject.optString("smallImageUrl"));
                    ivCubeOrderPic.setImageWidth(saveWidth);
                    ivCubeOrderPic.setImageHeight(saveHeight);
                    ivCubeOrderPic.setResult(1);
                    message.arg1 = index;
                    message.obj = ivCubeOrderPic;
                    message.what = NOTICE_END;
                } else {
                    ivCubeOrderPic.setDesc(object.optString("message"));
                    message.arg1 = index;
                    message.obj = ivCubeOrderPic.getDesc();
                    message.what = NOTICE_ERROR;
                }
            } else {
                message.arg1 = index;
                message.obj = errorMsg;
                message.what = NOTICE_ERROR;
            }
        } catch (Exception e) {
            message.arg1 = index;
            message.obj = errorMsg;
            message.what = NOTICE_ERROR;
        }
        message.sendToTarget();
    }

    /**
     * 在主线程处理消息体准备与上传结果
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NOTICE_BEGIN://1
                    // On a resend no placeholders are made and imMessages stays null. The list
                    // follows uploadFiles order, so an index from arg1 finds its own file's
                    // object.
                    if (mChooseListener != null && !isResend) {
                        imMessages = new ArrayList<>();
                        for (int i = 0; i < uploadFiles.size(); i++) {
                            Object msgObject = mChooseListener.prepareImg(mConfig, uploadFiles.get(i));
                            imMessages.add(msgObject);
                        }
                    }
                    break;
                case NOTICE_ERROR://0
                    if (callBack != null) {
                        int index = Integer.valueOf(msg.arg1);
                        // The failure call passes the same 1001 as success but null URLs and zero
                        // size; the error text is then shown as a toast.
                        callBack.onUploadResult(1001, null, null, 0, 0,
                                isResend ? resendImMessage : (imMessages != null ? imMessages.get(index) : null));
                    }
                    String errorMsg = (String) msg.obj;
                    ToastUtil.showToast(errorMsg);
                    break;
                case NOTICE_END://2
                    if (callBack != null) {
                        int index = Integer.valueOf(msg.arg1);
                        // msg.obj:返回图片信息
                        IMImage image = (IMImage) msg.obj;
                        // Spaces are removed from both returned URLs before they reach the
                        // callback.
                        callBack.onUploadResult(1001,
                                image.getSmallImageUrl().replace(" ", ""),
                                image.getImageUrl().replace(" ", ""),
                                image.getImageWidth(), image.getImageHeight(),
                                isResend ? resendImMessage : (imMessages != null ? imMessages.get(index) : null));
                    }
                    break;
            }
        }
    };
}
