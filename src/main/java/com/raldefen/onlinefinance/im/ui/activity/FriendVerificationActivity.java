/*
 * Collects a verification message and sends a friend request for the account id passed in the
 * intent. Tapping the title bar's right button shows a progress dialog that cannot be cancelled,
 * reads the text box and passes the target id, source and message to the friends controller. When
 * callback code 8366 arrives, the dialog is dismissed, a sent toast is shown and the screen closes
 * two seconds later through the handler. A failure reported to onException is logged and its
 * message shown as a toast.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.http.FriendsLogicController;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.util.log.Logs;

/**
 * 好友验证
 */
public class FriendVerificationActivity extends BelvoRiaBaseActivity implements OnClickListener {

    private int targetImId = -1;
    private int fromSource = -1;
    private TitleView titleView;
    private EditText verifyEdit;
    private Button btnBack;//返回键
    private Button sendButton;
    private FriendsLogicController friendsController;//业务逻辑处理
    /**
     * Created with the activity on the main thread, so finishRunnable posted through it runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(); //延迟关闭本窗口的handler
    private String verifyMessage = "";
    private String greeting="";
    private int greetingSource=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_verification);
        init();
        initData();

    }

    /**
     * 初始化
     */
    private void init() {
        titleView = (TitleView)findViewById(R.id.titleView);
        titleView.setTitle("朋友验证");
        btnBack = (Button)findViewById(R.id.btnBack);
        sendButton = (Button)findViewById(R.id.right_btn);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText("发送");
        sendButton.setOnClickListener(this);
        verifyEdit = (EditText)findViewById(R.id.yanzheng_edit);
    }

    private void initData(){
        // Created once per screen, and every send reuses it; mediatorName comes from the base
        // activity.
        friendsController = new FriendsLogicController(mediatorName);

        //接收数据
        Intent oldIntent = getIntent();
        // Missing extras fall back to 0 and replace the -1 field defaults, so a screen opened
        // without "duifangimid" sends a request for id 0.
        targetImId = oldIntent.getIntExtra("duifangimid", 0);
        fromSource = oldIntent.getIntExtra("from", 0);
    }

    @Override
    protected void setBackText() {
        titleView.getBackBtn().setText("取消");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn://发送

                // Shown before the request is sent; in this class only the 8366 branch of
                // onHandBack dismisses it.
                showProgressNoCancle("");
                // An empty box is sent as an empty message, because no length or blank check is
                // applied.
                verifyMessage = verifyEdit.getText().toString();
                //发送添加好友信息
                friendsController.addFriend(targetImId, fromSource, verifyMessage);

                break;

            default:
                break;
        }
    }


    @Override
    public void onHandBack(Object data, int callBackCode) {
        super.onHandBack(data, callBackCode);

        switch (callBackCode) {
            case 8366://发送添加好友请求反馈
                dismissProgress();
               ToastUtil.showScreenWidthSendToast(this);//发送消息成功Toast
                // The 2000 ms delay keeps the toast visible before finish() closes the screen.
                mHandler.postDelayed(finishRunnable, 2000);
                Logs.v("添加好友返回的东西-FriendVerificationActivity", "返到FriendVerificationActivity");
                break;
        }
    }


    @Override
    public void onException(int cmdId, int caseCode, String msg, String details) {
        super.onException(cmdId, caseCode, msg, details);
        Logs.v("添加好友返回的东西-https异常", cmdId +"--"+ caseCode + "--"+msg + "--"+ details);
        ToastUtil.showToast(msg);
    }

    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };


}
