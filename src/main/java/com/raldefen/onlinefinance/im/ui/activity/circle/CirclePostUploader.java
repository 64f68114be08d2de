/*
 * Sends one queued post. Images are compressed and uploaded one at a time on a worker thread, then
 * the post goes out as a JSON POST and the outcome reaches PublishCallback. The task's file list
 * serves as a rotating queue: uploadNextImage takes the head, and each handled image goes back on
 * the tail, so comparing uploadedCount with imageCount tells when a full pass is done. Each
 * successful upload is saved to CircleMsgFailDb and starts a new thread for the next image, while
 * a failed upload ends the chain through onFailure. execute must be called first, since every
 * other path reads task.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.im.model.circle.CircleImageBean;
import com.raldefen.onlinefinance.im.model.circle.CirclePostTask;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.UploadImageUtils;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.http.SingleHttpTask;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.HttpCookie;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.frame.util.BitmapCompressUtil;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：
 * 发表说说的后台任务
 */
public class CirclePostUploader implements UploadCallback , SingleHttpListener {
    /**
     * Receives outcomes keyed by the task's msgLocalId; all reports are skipped when it is null.
     */
    private PublishCallback callback;
    //发布说说任务
    private CirclePostTask task;
    private Context context;

    /**
     * imageCount is the number of files at the start of execute. uploadedCount counts head
     * removals in this run, so it passes imageCount exactly when every image has been taken once
     * and the first one comes around again.
     */
    private int imageCount = 0;
    private int uploadedCount = 0;
    private CircleImageBean currentImage;
    /**
     * Created on the first execute and reused for later tasks.
     */
    private BitmapCompressUtil compressor;
    /**
     * Only the most recent thread is kept, since each successful upload starts a new one.
     */
    private Thread uploadThread;

    public CirclePostUploader(Context context, PublishCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(CirclePostTask task) {
        Logs.v("CIRCLE-INFO", "开始执行一个TASK");
        if(compressor == null){
            compressor = new BitmapCompressUtil(null);
        }
        if(this.task == null ){
            this.task = new CirclePostTask();
        }
        this.task = task;
        // The counter is reset for each task, so a resent stored message starts its pass from
        // zero.
        uploadedCount = 0;
        if(this.task.hasImage()) {
            imageCount = this.task.msg.getMessageContent().getFiles().size();
        }
        if (this.task.hasImage()) {
            Logs.v("CIRCLE-INFO", "=== 带有图片 ==");
            startUploadThread();
        } else {
            Logs.v("CIRCLE-INFO", "=== 没有图片 ==");
            sendPost();
        }
    }

    private void startUploadThread(){
        uploadThread = new Thread(){
            @Override
            public void run() {
                uploadNextImage();
            }
        };
        uploadThread.start();
    }

    /**
     * Interrupts only the latest upload thread. The chain itself stops on isCanceled, which is
     * checked in uploadNextImage, onImageUploaded and sendBlogRequest.
     */
    public void interrupt() {
        if(uploadThread !=null ){
            Logs.logI("CIRCLE-INFO", "停止当前线程");
            uploadThread.interrupt();
        }
    }

    public void cancel(CirclePostTask task) {
        // Cancels only when the given task equals the running one; a task from another post is
        // ignored.
        if(this.task != null && this.task.equals(task)){
            task.isCanceled = true;
        }
    }

    private void uploadNextImage() {
        if(task != null && task.isCanceled){
            Logs.logI("CIRCLE-INFO", "取消发送 "+ "isCanceled= "+task.isCanceled );
            return;
        }
        Logs.logI("CIRCLE-INFO", "下一张图片");
        // Taking from the head and putting back on the tail keeps every image in the list while it
        // is walked. An image that is away for upload is returned by onImageUploaded or
        // onUploadResult.
        currentImage = task.msg.getMessageContent().getFiles().remove(0);
        uploadedCount++;

        if (!TextUtils.isEmpty(currentImage.getHttpUrl())) { //说说重发，有些图片已经上传过
            task.msg.getMessageContent().getFiles().add(currentImage);
            // Once uploadedCount passes imageCount, every image has been handled in this run and the
            // head is one of them again, with its URL or given up below, which ends the same way.
            // With 3 images, calls 1-3 handle them, call 4 takes the first one back, 4 > 3, and the
            // post is sent.
            if(uploadedCount > imageCount){
                sendPost();
            }else{
                uploadNextImage();
            }
        } else if (currentImage != null && currentImage.getFailedTimes()<2) { //上传失败少于2次的图片才压缩上传
            compressAndUpload(currentImage, this);
        } else if(currentImage != null ){ //上传失败2次及以上，认为图片损坏，也加入这次发送的图片，但是不会被认为上传成功，也就不会显示出来
            if (task != null && task.msg != null && task.msg.getMessageContent().getFiles() != null) {
                task.msg.getMessageContent().getFiles().add(currentImage);
            }
            if(uploadedCount > imageCount){
                sendPost();
            }else{
                uploadNextImage();
            }
        }
    }

    private void sendPost() {
        //如果图片上传失败就不发了
        if(!prepareImages()){
            Logs.v("CIRCLE-INFO", "---图片上传不成功，发送说说失败---");
            if (callback != null) {
                callback.onPublishFailed(task.msgLocalId, -1, "图片上传不成功");
            }
        }else{
            // With exactly one URL, that URL is also set as the composite image; with several,
            // none is set here.
            if(task.msg.getMessageContent().getUrl()!=null && task.msg.getMessageContent().getUrl().length == 1){
                task.msg.getMessageContent().setCompositeImage(task.msg.getMessageContent().getUrl()[0]);
            }
            sendBlogRequest();
        }
    }

    //图片按index字段排序
    private boolean prepareImages() {
        if(task.msg == null){
            return false;
        }
        // A null file list passes straight to true, while a list with no entries fails.
        if(task.msg.getMessageContent().getFiles() != null){
            int count = task.msg.getMessageContent().getFiles().size();
            if(count==0){
                return false;
            }
            //如果有图片没有上传成功，又不是失败2次后放弃的，则不继续发送
            for(int i=0; i<count; i++){
                // An image without a URL stops the whole post unless it was given up after two
                // failed uploads; an image that failed once and then uploaded has its URL and passes.
                if(TextUtils.isEmpty(task.msg.getMessageContent().getFiles().get(i).getHttpUrl()) && task.msg.getMessageContent().getFiles().get(i).getFailedTimes()<2){
                    return false;
                }
            }
            logImageOrder(task.msg.getMessageContent().getFiles());
            // Sorted with Blog.comparator because the rotation and images put back out of turn
            // have moved entries around; the order is logged before and after.
            Collections.sort(task.msg.getMessageContent().getFiles(), Blog.comparator);
            logImageOrder(task.msg.getMessageContent().getFiles());
        }
        return true;
    }

    private void sendBlogRequest() {
        if(task.msg !=null && !task.isCanceled){
            SingleHttpTask httpTask = new SingleHttpTask(this);
            // The endpoint comes from the string resource. Cookies are added only when a token
            // exists, and imid only for a valid user.
            HttpRequest apiRequest = new ApiRequest("", 0, R.string.im_circle_write_blog, true);
            String token = AccessTokenHelper.getToken().getToken();
            if (!TextUtils.isEmpty(token)) {
                HttpCookie httpCookie = new HttpCookie();
                httpCookie.addCookie("im_token", token);
                IMUser user = AccountUtil.getInstance().getUser();
                if (user != null && user.isValid()) {
                    httpCookie.addCookie("imid", Integer.valueOf(user.getAccountId()));
                }
                apiRequest.setCookie(httpCookie);
            }
            apiRequest.setRequestType(HTTP_TYPE.POST);
            apiRequest.setMediaType(MediaType.TYPE_JSON);
            RequestBody body = RequestBody.build();
            // The body is the message's own JSON form. The reply arrives in onSuccess or onFailure
            // because the SingleHttpTask was built with this listener.
            body.addJSONBody(task.msg.getRequestJsonObject(false));
            apiRequest.setRequestBody(body);
            httpTask.sendHttpRquest(apiRequest);
        }else{
            Logs.v("CIRCLE-INFO", "取消发送 "+ "isCanceled= "+task.isCanceled );
        }
    }

    private void compressAndUpload(CircleImageBean bean, Object o) {
        // An empty local path goes straight to onUploadResult with a null URL, which takes the
        // failure path there.
        if(bean==null || StringUtil.isEmpty(bean.getLocalUrl())){
            onUploadResult(0, bean.getLocalUrl(), null, 0, 0, o);
            return;
        }
        if (!Tools.isNetWorkAvailable()) {
            // With no network the image goes back on the list and the task is reported as failed;
            // nothing continues the chain.
            task.msg.getMessageContent().getFiles().add(bean);
            if (callback != null) {
                callback.onPublishFailed(task.msgLocalId, -1, "无网络，取消任务");
            }
            return;
        }
        //说说图片处理
        Logs.logI("CIRCLE-INFO", "开始压缩图片 " + bean.getLocalUrl());
        String base64;
        File circle = context.getExternalCacheDir();
        // Without an external cache dir the output goes to the relative path
        // "sdcard/belvoria/circle".
        String outputPath = circle != null ? circle.getAbsoluteFile() + "/circle/" : "sdcard/belvoria/circle";
        // When compression yields no file, the original file is encoded instead.
        File photo = compressor.compressFile(bean.getLocalUrl(), 100L, 640, 960, outputPath);
        if (photo == null) {
            base64 = FileUtil.getBase64ByImageUrl(bean.getLocalUrl());
            Logs.logI("CIRCLE-INFO", "压缩图片失败 " + bean.getLocalUrl());
        } else {
            //压缩之后把图片的本地路径改为压缩后文件路径，getBase64ByImageUrl
            base64 = FileUtil.getBase64ByImageUrl(photo.getAbsolutePath());
            // The bean now points at the compressed file, so cacheImageLocally later reads that
            // file.
            bean.setLocalUrl(photo.getAbsolutePath());
        }
        // The caller's object o is handed to the upload helper, and this instance receives its
        // onUploadResult.
        UploadImageUtils uploadImageUtils = new UploadImageUtils(OnLineApplication.getContext(), o);
        uploadImageUtils.setCallBack(this);
        Logs.logI("CIRCLE-INFO", "开始上传图片 " + bean.getLocalUrl());
        uploadImageUtils.execute(new String[]{base64});
    }

    //上传回调，只看传回来的图片地址，为空即认为上传失败
    @Override
    public void onUploadResult(int result, String originlUrl, String httpUrl, int readWidth, int readHeight, Object o) {
        // Only an empty returned URL counts as failure; result, width and height are not read.
        if(StringUtil.isEmpty(httpUrl)){
            Logs.logI("CIRCLE-INFO", "上传图片失败 " + currentImage.getLocalUrl());
            // The image's onFailed is called before it rejoins the list. getFailedTimes then
            // decides, in uploadNextImage and prepareImages, whether the image is uploaded again
            // or given up.
            currentImage.onFailed();
            task.msg.getMessageContent().getFiles().add(currentImage);
            // A failed upload reports the whole post as failed with code 0 and ends the chain. The
            // image is put back on the list.
            onFailure(0, 0, "图片上传失败", null);
        }else{
            Logs.logI("CIRCLE-INFO", "上传图片成功 success() " + currentImage.getLocalUrl() + " <> " + httpUrl);
            onImageUploaded(httpUrl);
            // The next image is handled on a fresh thread started by startUploadThread.
            startUploadThread();
        }
    }

    //上传之后调用,记录到bean中，并保存到数据库
    private void onImageUploaded(String httpUrl) {
        // A canceled task keeps the image off the list and out of the store. The thread started
        // after this returns at once on the same flag.
        if(task != null && task.isCanceled){
            return;
        }
        if(currentImage != null){
            currentImage.setHttpUrl(httpUrl);
            task.msg.getMessageContent().getFiles().add(currentImage);
            // Saving the whole message after each image keeps the uploaded URL, so a resend finds
            // it set and skips that upload in uploadNextImage.
            CircleMsgFailDb.getInstance(context).add(task.msg);
            Logs.logD("CIRCLE-INFO", "onImageUpload() " + currentImage.getLocalUrl() + " <> " + currentImage.getHttpUrl());
            cacheImageLocally(currentImage.getLocalUrl(), currentImage.getHttpUrl());
        }

    }

    private void cacheImageLocally(String localPath, String httpUrl) {
        File file = new File(localPath);
        byte[] bytes;
        try {
            Logs.logI("CIRCLE-INFO", "开始手动缓存图片 ");

            FinalBitmap finalBitmap = FinalBitmap.create(OnLineApplication.getContext());
            // The file's bytes are put into FinalBitmap's disk cache under the web URL. An
            // IOException is only logged, and the upload still counts as done.
            bytes = FileUtil.getBytesFromFile(file);
            finalBitmap.getmImageCache().addToDiskCache(httpUrl, bytes);
        } catch (IOException e) {

            Logs.logI("CIRCLE-INFO", "手动缓存异常 ");
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(int current, int total) {}

    @Override
    public void onSuccess(String t, int rspCode, PageInfo pageInfo, HttpResponse response) {
        //发表说说
        Logs.v("CIRCLE-INFO", " " + t);
        if(!StringUtil.isEmpty(t)){
            try {
                JSONObject jsonObject = new JSONObject(t);
                int code = jsonObject.optInt("code");
                Logs.v("CIRCLE-INFO-code值", ""+code);
                String msg = jsonObject.optString("msg");
                JSONObject dataObject = jsonObject.optJSONObject("data");
                // Code 0 with a data object is the only success, and its msgid is passed on. Code
                // 0 without data, -1001 and every other code report failure with the server's code
                // and msg.
                if (code == 0) {
                    // An empty body ends with no callback at all.
                    if (dataObject != null) {
                        long msgId = dataObject.optLong("msgid");
                        if (callback != null) {
                            callback.onPublishSuccess(task.msgLocalId, msgId);
                            Logs.v("CIRCLE-INFO", "说说发布成功 "+task.msgLocalId );
                        }
                    } else if (callback != null) {
                        callback.onPublishFailed(task.msgLocalId, code, msg);
                    }
                }
                else if(code == -1001){
                    if(callback !=null){
                        callback.onPublishFailed(task.msgLocalId, code, msg);
                        Logs.v("CIRCLE-INFO", "说说发布失败:-1001");
                    }
                }
                else {
                    if (callback != null) {
                        callback.onPublishFailed(task.msgLocalId, code, msg);
                        Logs.v("CIRCLE-INFO", "说说发布失败:其他");
                    }
                }
            } catch (JSONException e) {
                // Unparseable JSON is reported as -1 with the exception message.
                e.printStackTrace();
                if (callback != null) {
                    callback.onPublishFailed(task.msgLocalId, -1, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onFailure(int rspCode, int errorNo, String strMsg, HttpResponse response) {
        //发表说说
        Logs.logI("CIRCLE-INFO", "发布说说失败 " + task.msgLocalId + ","+ strMsg);
        if (callback != null) {
            // errorNo, not rspCode, is passed on as the failure code; the upload path calls this
            // with both set to 0.
            callback.onPublishFailed(task.msgLocalId, errorNo, strMsg);
        }
    }

    private void logImageOrder(List<CircleImageBean> list) {
        StringBuilder builder = new StringBuilder();
        int len = list.size();
        for (int i=0; i<len; i++) {
            // Each entry shows its index and the file name from the last slash on, ending with
            // "|".
            builder.append(list.get(i).getIndex()).append(list.get(i).getLocalUrl().substring(list.get(i).getLocalUrl().lastIndexOf("/"))).append("|");
        }
        Logs.logI("CIRCLE-INFO", builder.toString());
    }

    public interface PublishCallback {
        public void onPublishFailed(String msgLocalId, int code, String msg);

        public void onPublishSuccess(String msgLocalId, long msgId);
    }
}
