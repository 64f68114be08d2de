package com.raldefen.onlinefinance.im.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.controller.task.PhoneContactLoadTask;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.util.ContactInfoUtil;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckLogCallback;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;

import java.util.List;

/**
 * 通讯录上传服务：读取手机通讯录，记入 ContactInfoUtil，并把号码提交给服务器匹配通讯录好友，服务器答复后自行停止。
 * 自检页面通过 logCallback 看到进度。
 */
public class ContactService extends Service implements IMediator {

    private static final String TAG = "ContactService";
    /** 按手机号查询用户的请求号，与添加通讯录好友页面相同 */
    private static final int REQUEST_MOBILE_MATCH = 8023;

    public static AutoCheckLogCallback logCallback;

    private Handler mainHandler;
    private boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            log("开始读取通讯录");
            logWait("读取通讯录");
            new PhoneContactLoadTask(this, null, false, false, new PhoneContactLoadTask.ContactsListener() {
                @Override
                public void onContactsCollected(final List<PhoneContactInfo> phoneContactInfo) {
                    // 读取在工作线程完成，上传回到主线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            upload(phoneContactInfo);
                        }
                    });
                }
            }).execute();
        }
        return START_NOT_STICKY;
    }

    private void upload(List<PhoneContactInfo> contacts) {
        try {
            ContactInfoUtil.setPhoneContactInfos(contacts);
            if (contacts == null || contacts.isEmpty()) {
                log("通讯录为空，无需上传");
                finishUpload();
                return;
            }
            log("读取到 " + contacts.size() + " 个联系人");
            StringBuilder builder = new StringBuilder();
            for (PhoneContactInfo info : contacts) {
                if (info == null || info.getPhoneNo() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(info.getPhoneNo());
            }
            if (builder.length() == 0) {
                log("通讯录中没有手机号，无需上传");
                finishUpload();
                return;
            }
            // 服务器的答复到 onHandBack / onException 后再停止
            BaseApplication.getInstance().registIMeditor(this);
            new UserController(TAG).getUserInfoByMobileNo(REQUEST_MOBILE_MATCH, builder.toString());
            return;
        } catch (Exception e) {
            Logs.logE(e);
            log("通讯录上传失败");
        }
        finishUpload();
    }

    private void finishUpload() {
        BaseApplication.getInstance().unRegistIMeditor(this);
        running = false;
        stopSelf();
    }

    @Override
    public void onHandBack(Object o, int backCode) {
        if (backCode == REQUEST_MOBILE_MATCH) {
            log("通讯录已提交");
            finishUpload();
        }
    }

    @Override
    public void onException(int commandId, int code, String errorCode, String message, String errorData) {
        if (commandId == REQUEST_MOBILE_MATCH) {
            log("通讯录上传失败：" + message);
            finishUpload();
        }
    }

    @Override
    public void onException(int code, int commandId, String message) {
    }

    @Override
    public void onException(int code, int commandId, String message, String dataName) {
    }

    @Override
    public String getMediatorName() {
        return TAG;
    }

    @Override
    public void createMediatorName() {
    }

    @Override
    public void onHandCommand(int cmdId, Object params) {
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[0];
    }

    @Override
    public void sendCommand(ICommand command) {
    }

    @Override
    public void sendCommands(ICommand... command) {
    }

    @Override
    public void doWithAction(int[] actions, Object view) {
    }

    @Override
    public void initView(android.view.View view, android.os.Bundle savedInstanceState) {
    }

    private void log(String text) {
        Logs.v(TAG, text);
        AutoCheckLogCallback callback = logCallback;
        if (callback != null) {
            callback.logCallback(text);
        }
    }

    private void logWait(String text) {
        AutoCheckLogCallback callback = logCallback;
        if (callback != null) {
            callback.logWaitCallback(text);
        }
    }
}
