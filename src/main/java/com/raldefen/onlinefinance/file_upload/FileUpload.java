/*
 * Uploads local files to an HTTP file service and reports start, progress and outcome through an
 * UploadListener. Images go through compressAndUpload, which compresses the file and then posts
 * each compressed path from a pooled worker thread via postImage. Other file types go through
 * uploadFileWithData, which packs the inputs into an UploadTask and posts it from a worker thread
 * via sendRequest. Both paths send metadata headers, including the byte size and a SHA-1 hex
 * digest from computeSha1, then parse the JSON reply and, on code 1, build a download URL from the
 * returned file key. The requestId and listener are fixed by create, and a cut resolution set
 * beforehand applies only to image posts.
 */
package com.raldefen.onlinefinance.file_upload;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.belvoria.frame.controller.http.SingleHttpTask;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.model.response.SingleHttpListener;
import com.belvoria.frame.util.BitmapCompressUtil;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 文件上传：包括图片、语音、通用文件的上传
 */
public class FileUpload {
    //接口地址
    public interface UrlConstants {
        /**
         * 请求的url
         **/
        public static final String BASE_URL = "http://192.168.18.22:8182";
        /**
         * 上传接口地址
         */
        public static final String UPLOAD_PIC_PATH = "/api/file/upload_smallfile/pic";
        /**
         * 下载接口地址
         */
        public static final String DOWNLOAD_PIC_PATH = "/api/file/download/direct/pic";
        /**
         * 上传接口地址
         */
        public static final String UPLOAD_GENERAL_PATH = "/api/file/upload_smallfile/general";
        /**
         * 下载接口地址
         */
        public static final String DOWNLOAD_GENERAL_PATH = "/api/file/download/direct/general";
    }

    /**
     * 包头信息
     */
    public interface HeaderKeys {
        /**
         * 包头的文件名key
         */
        public static final String FILE_NAME = "file_name";
        /**
         * 包头的文件类型key
         */
        public static final String FILE_TYPE_HEADER = "file_type";
        /**
         * 包头的文件大小key
         */
        public static final String FILE_SIZE = "file_size";
        /**
         * 包头的文件过期时间key
         */
        public static final String EXPIRY_DATE = "expiry_date";
        /**
         * 包头的appid key
         */
        public static final String APP_ID = "appid";
        /**
         * 包头的图片是否公开key
         */
        public static final String PUBLIC_TYPE = "public_type";
        /**
         * 包头的sha1校验key
         */
        public static final String SHA1 = "sha1";
        /**
         * 包头的token key
         */
        public static final String TOKEN = "token";
        /**
         * 包头的是否裁切key
         */
        public static final String CUT_SCALE = "cut_scale";

        /**
         * 包头的裁切分辨率key，格式：裁切后宽x裁切后高
         */
        public static final String CUT_RESOLUTION = "cut_resolution";
        /**
         * 返回结果的data key
         */
        public static final String DATA = "data";
        /**
         * 返回的file_key key
         */
        public static final String FILE_KEY = "file_key";
        /**
         * 返回的code key
         */
        public static final String CODE = "code";
        /**
         * 返回的消息key
         */
        public static final String MESSAGE = "msg";
    }

    //文件类型：包括图片、语音、通用文件
    public enum FILE_TYPE {
        /**
         * Each constant's number is sent as the file_type header value for general uploads;
         * TYPE_IMG routes uploadFileWithData to the compression path, and every other constant
         * goes to the general endpoint.
         */
        TYPE_IMG(1001),
        TYPE_VOICE(2001),
        TYPE_RADIO(3001),
        TYPE_COMMON(0);
        final int value;

        private FILE_TYPE(int v) {
            this.value = v;
        }

        public int getValue() {
            return this.value;
        }
    }

    //业务类型：包括im即时通讯业务，还有一类特别的就是手机客户端使用业务
    public enum B_TYPE {
        /**
         * The value is sent as the appid header, and only TYPE_IM selects the resolution-bounded
         * compression in compressAndUpload.
         */
        TYPE_IM(1),
        TYPE_BUSINESS(2);
        final int value;

        private B_TYPE(int v) {
            this.value = v;
        }

        public int getValue() {
            return this.value;
        }
    }

    //摘要算法
    public static final String SHA1 = "SHA-1";

    //token
    public static final String TOKEN = "YOUR_UPLOAD_TOKEN";
    //请求id
    private int requestId;
    //上传文件回调
    private UploadListener listener;
    //裁切后宽度
    private int cutWidth = 0;
    //裁切后高度
    private int cutHeight = 0;

    /**
     * Private so that instances come only from create, which sets requestId and listener together.
     */
    private FileUpload() {

    }

    /**
     * 文件上传工厂方法
     *
     * @param requestId 请求id
     * @param listener  回调接口
     * @return 文件上传对象
     */
    public static FileUpload create(int requestId, UploadListener listener) {
        // Each call returns a new instance. Its requestId becomes the id of every ApiRequest it
        // builds and the tag for onStart, onProgress and locally raised failures. The listener may
        // be null, and every callback checks for that and is skipped.
        FileUpload fileUpload = new FileUpload();
        fileUpload.requestId = requestId;
        fileUpload.listener = listener;
        return fileUpload;
    }

    /**
     * 设置图片上传的裁切分辨率，宽高都不为0时生效
     *
     * @param cutWidth  裁切后宽度
     * @param cutHeight 裁切后高度
     * @return 当前对象
     */
    public FileUpload setCutResolution(int cutWidth, int cutHeight) {
        // There is no validation: a zero in either dimension makes postImage omit cut_resolution,
        // so (640, 0) sends no resolution. postImage reads these fields on its worker thread, so
        // set them before starting an image upload.
        this.cutWidth = cutWidth;
        this.cutHeight = cutHeight;
        return this;
    }

    /**
     * 图片上传
     *
     * @param localPath 图片路径
     * @param bizType   业务类型：1 im即时通讯，2 business
     */
    public void uploadImage(String localPath, B_TYPE bizType) {
        // Passes null pass-through data, so no pipe data is attached to the request.
        compressAndUpload(localPath, bizType, null);
    }


    /**
     * 图片上传，带回调参数，回调时会带回
     *
     * @param localPath 图片路径
     * @param bizType   业务类型
     * @param baseData  回调带回参数
     */
    public void compressAndUpload(String localPath, B_TYPE bizType, Object baseData) {
        //压缩图片
        BitmapCompressUtil compressUtil = new BitmapCompressUtil(new BitmapCompressUtil.BitmapCompressListener() {
            // Called once compression ends. Each returned path is posted on its own pool thread,
            // so results may arrive in any order. A null or empty list (nothing could be
            // compressed) posts nothing and is reported as a failure after the onStart already sent.
            @Override
            public void compressOver(ArrayList<String> dataList) {
                if (dataList != null && !dataList.isEmpty()) {
                    // Each compressed path becomes the tag of one pool task and reaches upload as
                    // a String.
                    for (int i = 0; i < dataList.size(); i++) {
                        //逐个进行上传
                        ThreadUtils.getInstance().runChildThreadInPool(new ThreadCallBack() {
                            @Override
                            public void prepareTask(Object tag) {
                                prepare((String) tag);
                            }

                            @Override
                            public void doTask(Object tag) {
                                upload((String) tag);
                            }

                            @Override
                            public void endTask(Object tag) {
                                finish((String) tag);
                            }

                            public void prepare(String tag) {
                            }

                            public void upload(String tag) {
                                // postImage runs on the pool thread, so the existence check, the
                                // hashing and the request setup all happen off the caller's
                                // thread.
                                postImage(UrlConstants.BASE_URL + UrlConstants.UPLOAD_PIC_PATH, tag, bizType, baseData);
                            }

                            public void finish(String tag) {
                            }

                        }, dataList.get(i));
                    }
                } else if (listener != null) {
                    UploadResult result = new UploadResult();
                    result.setFileType(FILE_TYPE.TYPE_IMG);
                    result.setMessage("compress failed");
                    listener.onFailure(requestId, result);
                }
            }
        });
        // The compressor takes a list, so the single path is wrapped in one; its output goes to a
        // compress_img folder under the application's local path.
        ArrayList<String> list = new ArrayList<String>();
        list.add(localPath);
        String path = OnLineApplication.getLocalPath() + File.separator + "compress_img/";
        // onStart fires before compression begins, so a listener sees it even when compression
        // later fails.
        if (listener != null) {
            listener.onStart(requestId, FILE_TYPE.TYPE_IMG, baseData);
        }
        // Compares the numeric values, so only TYPE_IM gets the call with a resolution bound;
        // TYPE_BUSINESS gets the size-only call.
        if (bizType.getValue()==B_TYPE.TYPE_IM.getValue()) {
            //按照100k和分辨率800*960压缩
            compressUtil.compressImgList(list, 100L, 800, 960, path);
        } else {
            //按照最大200k的标准进行压缩
            compressUtil.compressImgList(list, 200L, path);
        }
    }

    /**
     * 发送网络请求：上传图片
     *
     * @param url       基地址
     * @param localPath 本地路径
     * @param bizType   业务类型：1 im即时通讯，2 business
     * @param baseData  回调带回数据
     */
    private void postImage(String url, String localPath, B_TYPE bizType, Object baseData) {
        ApiRequest request = new ApiRequest("", requestId, R.string.app_name);
        request.setUrl(url);
        request.addHeader(HeaderKeys.FILE_NAME, getFileName(localPath));
        request.addHeader(HeaderKeys.FILE_TYPE_HEADER, String.valueOf(FILE_TYPE.TYPE_IMG.getValue()));
        // A missing file is reported through onFailure with the message "file not exist" and the
        // default result 0, and no request is sent.
        File file = new File(localPath);
        if (!file.exists()) {//文件不存在，处理失败
            if (listener != null) {
                UploadResult result = new UploadResult();
                result.setFileType(FILE_TYPE.TYPE_IMG);
                result.setMessage("file not exist");
                listener.onFailure(requestId, result);
            }
        } else {
            // The size is the byte length of the file at the compressed path handed in by
            // compressOver.
            request.addHeader(HeaderKeys.FILE_SIZE, String.valueOf(file.length()));
            request.addHeader(HeaderKeys.EXPIRY_DATE, String.valueOf(-1));
            request.addHeader(HeaderKeys.APP_ID, String.valueOf(bizType.getValue()));
            request.addHeader(HeaderKeys.PUBLIC_TYPE, String.valueOf(1));
            // computeSha1 reads the whole file on this thread and returns null if reading fails;
            // that value is then passed as the header.
            request.addHeader(HeaderKeys.SHA1, computeSha1(localPath));
            request.addHeader(HeaderKeys.TOKEN, TOKEN);
            // cut_scale is always 1 on image posts; the general path in uploadFileWithData sends
            // no cut headers.
            request.addHeader(HeaderKeys.CUT_SCALE, String.valueOf(1));//裁切
            // Both dimensions must be nonzero. For example, 640 and 480 produce the header value
            // "640x480".
            if (cutWidth != 0 && cutHeight != 0) {
                request.addHeader(HeaderKeys.CUT_RESOLUTION, cutWidth + "x" + cutHeight);
            }
            request.addFile(file.getName(), file);
            request.setRequestType(HTTP_TYPE.POST);  //HTTP方式为POST
            // The callbacks below read pipe data back through baseResponse.getPipeData() into the
            // result.
            if (baseData != null) {
                request.setPipeData(baseData);
            }
            SingleHttpTask task = new SingleHttpTask(new SingleHttpListener() {
                @Override
                public void onSuccess(String responseStr, int requestID, PageInfo reloadInfo, HttpResponse baseResponse) {
                    // pipData is set before parsing, so it still reaches the listener when parsing
                    // throws.
                    UploadResult result = new UploadResult();
                    result.setPipData(baseResponse.getPipeData());
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // optInt yields 0 when code is absent, which counts as failure. getString
                        // throws when msg is absent and sends control to the catch.
                        result.setResult(jsonObject.optInt(HeaderKeys.CODE));
                        result.setMessage(jsonObject.getString(HeaderKeys.MESSAGE));
                        result.setFileType(FILE_TYPE.TYPE_IMG);
                        // Only code 1 is success. A file_key of "abc" yields BASE_URL +
                        // DOWNLOAD_PIC_PATH + "?file_key=abc". If the reply has code 1 but no data
                        // object, getJSONObject throws and onFailure receives a result whose code
                        // is still 1.
                        if (result.getResult() == 1) {
                            String url = UrlConstants.BASE_URL + UrlConstants.DOWNLOAD_PIC_PATH +
                                    "?" + HeaderKeys.FILE_KEY + "=" + jsonObject.getJSONObject(HeaderKeys.DATA).optString(HeaderKeys.FILE_KEY);
                            result.setFileUrl(url);
                            if (listener != null) {
                                listener.onSuccess(requestID, result);
                            }
                        } else {
                            //上传失败
                            if (listener != null) {
                                listener.onFailure(requestID, result);
                            }
                        }
                    } catch (Exception ex) {
                        // Any parse error is logged and reported as a failure carrying whatever
                        // fields were set before it was thrown.
                        Logs.logE(ex);
                        if (listener != null) {
                            listener.onFailure(requestID, result);
                        }
                    }
                }

                @Override
                public void onProgress(int total, int current) {
                    if (listener != null) {
                        // This callback receives (total, current) but forwards (tag, current,
                        // total), converting current to float; the tag is the instance's
                        // requestId.
                        listener.onProgress(requestId, current * 1f, total);
                    }
                }

                @Override
                public void onFailure(int requestID, int code, String reason, HttpResponse baseResponse) {
                    // A transport-level failure: the code and reason come from the HTTP layer, not
                    // from a JSON body.
                    UploadResult result = new UploadResult();
                    result.setResult(code);
                    result.setMessage(reason);
                    result.setFileType(FILE_TYPE.TYPE_IMG);
                    result.setPipData(baseResponse.getPipeData());
                    if (listener != null) {
                        listener.onFailure(requestID, result);
                    }
                }
            });
            task.sendHttpRquest(request);
        }
    }

    /**
     * 文件上传
     *
     * @param localPath 本地路径
     * @param bizType   业务类型
     * @param fileType  文件类型：包括图片、语音、文件
     */
    public void uploadFile(String localPath, B_TYPE bizType, FILE_TYPE fileType) {
        // Passes null pass-through data.
        uploadFileWithData(localPath, bizType, fileType, null);
    }

    /**
     * 文件上传，带回调参数
     *
     * @param localPath 本地路径
     * @param bizType   业务类型
     * @param fileType  文件类型：包括图片、语音、文件
     * @param baseData  回调参数
     */
    public void uploadFileWithData(String localPath, B_TYPE bizType, FILE_TYPE fileType, Object baseData) {
        // Images always take the compression path, even when passed in here, and their existence
        // check then happens later in postImage.
        if (fileType == FILE_TYPE.TYPE_IMG) {
            compressAndUpload(localPath, bizType, baseData);
        } else {
            // The task holds copies of all the inputs, including requestId, and travels to the
            // worker as the thread tag.
            final UploadTask task = new UploadTask();
            task.url = UrlConstants.BASE_URL + UrlConstants.UPLOAD_GENERAL_PATH;
            task.localPath = localPath;
            task.bizType = bizType;
            task.fileType = fileType;
            task.pipData = baseData;
            task.requestId = requestId;
            File file = new File(localPath);
            // Unlike the image path, the existence check comes before onStart, so a missing file
            // produces onFailure without any onStart.
            if (!file.exists()) {//文件不存在，处理失败
                if (listener != null) {
                    UploadResult result = new UploadResult();
                    result.setFileType(fileType);
                    result.setMessage("file not exist");
                    listener.onFailure(requestId, result);
                }
            } else {
                // onStart is called on the caller's thread before the worker is started.
                if (listener != null) {
                    listener.onStart(requestId, fileType, baseData);
                }
                // file is set only after the existence check passes, so upload can rely on it
                // being non-null.
                task.file = file;
                //子线程执行上传任务
                ThreadUtils.getInstance().runChildThread(new ThreadCallBack() {
                    @Override
                    public void prepareTask(Object tag) {
                        prepare((UploadTask) tag);
                    }

                    @Override
                    public void doTask(Object tag) {
                        upload((UploadTask) tag);
                    }

                    @Override
                    public void endTask(Object tag) {
                        finish((UploadTask) tag);
                    }

                    public void prepare(UploadTask tag) {
                    }

                    public void upload(UploadTask tag) {
                        ApiRequest request = new ApiRequest("", tag.requestId, R.string.app_name);
                        request.setUrl(tag.url);
                        request.addHeader(HeaderKeys.FILE_NAME, getFileName(tag.localPath));
                        request.addHeader(HeaderKeys.FILE_TYPE_HEADER, String.valueOf(tag.fileType.getValue()));
                        // The length and the SHA-1 are computed on the worker at send time, so
                        // they describe the file as it is then.
                        request.addHeader(HeaderKeys.FILE_SIZE, String.valueOf(tag.file.length()));
                        request.addHeader(HeaderKeys.EXPIRY_DATE, String.valueOf(-1));
                        request.addHeader(HeaderKeys.APP_ID, String.valueOf(tag.bizType.getValue()));
                        request.addHeader(HeaderKeys.PUBLIC_TYPE, String.valueOf(1));
                        request.addHeader(HeaderKeys.SHA1, computeSha1(tag.localPath));
                        request.addHeader(HeaderKeys.TOKEN, TOKEN);
                        request.addFile(tag.file.getName(), tag.file);
                        request.setRequestType(HTTP_TYPE.POST);  //HTTP方式为POST
                        if (tag.pipData != null) {
                            request.setPipeData(tag.pipData);
                        }
                        // sendRequest reports every outcome under the task's file type.
                        sendRequest(request, tag.fileType);
                    }

                    public void finish(UploadTask tag) {
                    }
                }, task);
            }
        }
    }

    /**
     * 发送请求
     * @param request 请求
     * @param fileType 文件类型
     */
    private void sendRequest(ApiRequest request, final FILE_TYPE fileType) {
        // Parses like the image callback in postImage: only code 1 succeeds, and a missing msg or
        // data object leads to the catch. The download URL here uses DOWNLOAD_GENERAL_PATH, and
        // the result carries the given fileType.
        SingleHttpTask task = new SingleHttpTask(new SingleHttpListener() {
            @Override
            public void onSuccess(String responseStr, int requestID, PageInfo reloadInfo, HttpResponse baseResponse) {
                UploadResult result = new UploadResult();
                result.setPipData(baseResponse.getPipeData());
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    result.setResult(jsonObject.optInt(HeaderKeys.CODE));
                    result.setMessage(jsonObject.getString(HeaderKeys.MESSAGE));
                    result.setFileType(fileType);
                    if (result.getResult() == 1) {
                        String url = UrlConstants.BASE_URL + UrlConstants.DOWNLOAD_GENERAL_PATH +
                                "?" + HeaderKeys.FILE_KEY + "=" + jsonObject.getJSONObject(HeaderKeys.DATA).optString(HeaderKeys.FILE_KEY);
                        result.setFileUrl(url);
                        if (listener != null) {
                            listener.onSuccess(requestID, result);
                        }
                    } else {
                        //上传失败
                        if (listener != null) {
                            listener.onFailure(requestID, result);
                        }
                    }
                } catch (Exception ex) {
                    Logs.logE(ex);
                    if (listener != null) {
                        listener.onFailure(requestID, result);
                    }
                }
            }

            @Override
            public void onProgress(int total, int current) {
                if (listener != null) {
                    // Swaps the order to (tag, current, total), as the image path does.
                    listener.onProgress(requestId, current * 1f, total);
                }
            }

            @Override
            public void onFailure(int requestID, int code, String reason, HttpResponse baseResponse) {
                // Transport failure: the HTTP layer's code and reason are passed straight into the
                // result.
                UploadResult result = new UploadResult();
                result.setResult(code);
                result.setMessage(reason);
                result.setFileType(fileType);
                result.setPipData(baseResponse.getPipeData());
                if (listener != null) {
                    listener.onFailure(requestID, result);
                }
            }
        });
        task.sendHttpRquest(request);
    }

    /**
     * 通过路径获取filename
     *
     * @param localPath 本地路径
     * @return 文件名
     */
    private String getFileName(String localPath) {
        // Takes the text after the last "/". Without a slash, lastIndexOf gives -1 and the whole
        // string is kept: "a/b/c.jpg" gives "c.jpg", and "c.jpg" stays "c.jpg".
        return localPath.substring(localPath.lastIndexOf("/") + 1);
    }

    /**
     * 计算文件sha1
     *
     * @param localPath 本地路径
     * @return sha1
     */
    private String computeSha1(String localPath) {
        // Any failure, such as a missing or unreadable file, is logged, and the method returns
        // null.
        File file = new File(localPath);
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                MessageDigest messagedigest = MessageDigest.getInstance(SHA1);

                // The file is hashed in 10 MB chunks (10 * 1024 * 1024 bytes); the loop ends when
                // read returns 0 or -1.
                byte[] buffer = new byte[10 * 1024 * 1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) > 0) {
                    messagedigest.update(buffer, 0, len);
                }
                // A SHA-1 digest is 20 bytes, which toHex turns into 40 lowercase hex characters.
                return toHex(messagedigest.digest());
            } catch (Exception ex) {
                Logs.logE(ex);
            } finally {
                // The stream is closed whether or not hashing succeeds; an exception from close
                // lands in the outer catch.
                inputStream.close();
            }
        } catch (Exception ex) {
            Logs.logE(ex);
        }

        return null;
    }

    /**
     * byte转hex
     * @param barray 字节数组
     * @return 小写十六进制字符串
     */
    private String toHex(byte[] barray) {
        // The capacity is only a starting size, and the buffer grows to two characters per byte.
        StringBuffer sb = new StringBuffer(barray.length);
        int i;
        String str;
        for (i = 0; i < barray.length; i++) {
            // Masking maps the signed byte to 0..255, so -1 becomes 255 and then "ff". A value of
            // 0x0a gives "a", which the check below pads to "0a".
            str = Integer.toHexString(barray[i] & 0xFF);
            if (str.length() < 2) {
                sb.append(0);
            }
            sb.append(str.toLowerCase());
        }
        return sb.toString();
    }

    /**
     * 上传任务类
     */
    class UploadTask {
        /**
         * Holds one general upload's inputs for the worker thread, so upload reads only from the
         * tag.
         */
        FILE_TYPE fileType;
        B_TYPE bizType;
        Object pipData;
        String url;
        File file;
        String localPath;
        int requestId;
    }
}
