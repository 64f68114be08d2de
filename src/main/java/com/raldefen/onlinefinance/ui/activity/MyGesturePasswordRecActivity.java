/*
 * Verifies the current user's gesture pattern against the one saved in AdvancedSP, then acts on
 * the USAGE extra from the launching intent: it opens the redraw screen, opens MainActivity, or
 * hands a result back to the caller. The completion listener set in setListener does the check and
 * counts failures in failCount. After three wrong patterns, the locked flag stops further checks,
 * and a dialog sends the user to login or to the main screen, each after clearing user data. The
 * back key and verification results also report IS_VERIFY_OK on the original intent.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.lockpattern.LocusPassWordView;
import com.raldefen.onlinefinance.view.lockpattern.PatternCell;
import com.belvoria.frame.controller.bitmap.FinalBitmap;

/**
 * 手势密码识别界面
 */
public class MyGesturePasswordRecActivity extends BelvoRiaBaseActivity {
    /**
     * Static handle to the live screen, set in onCreate and cleared again in onDestroy.
     */
    public static MyGesturePasswordRecActivity instance;
    private TextView headerText;
    private LocusPassWordView gestureView;
    private CircleImageView avatarView;
    private TextView loginWithPasswordText;
    /**
     * Once true, each completed pattern is only cleared from the pad and never compared.
     */
    private boolean locked = false;
    private static final int REQUEST_VERIFY = 11;
    /**
     * Starting at 1 makes the message show 2 and then 1 remaining tries, so the third wrong
     * pattern reaches the lock branch.
     */
    private int failCount = 1;
    /**
     * Branches below handle JUMP_TO_DRAW, JUMP_TO_MAIN and NOT_JUMP_BUT_RETURN; any other value,
     * or null, only finishes the screen on success.
     */
    private String usage;
    /**
     * Kept so results are returned on the same intent that started this screen.
     */
    private Intent intent;
    private String lastUserId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_gesture_password_rec);
        instance = this;
        intent = getIntent();
        if (intent.getExtras() != null) {
            usage = intent.getStringExtra("USAGE");
            lastUserId = intent.getStringExtra("lastuserid");
        }
        // JUMP_TO_DRAW asks for the old pattern before a new one can be drawn, so the prompt is
        // shown first.
        if ("JUMP_TO_DRAW".equals(usage)) {
            ToastUtil.showToast("请输入原手势密码");
        }
        // initViews must run before setListener and before the header and avatar are filled,
        // because both use the views it looks up.
        initViews();
        setListener();

        // Name and avatar come from prefs keyed by the last user id; when that id is empty, the
        // layout's defaults stay.
        String templastuserid = AdvancedSP.getInstance().loadStringPref(
                "lastuserid", null);
        if (!StringUtil.isEmpty(templastuserid)) {
            String lastUserName = AdvancedSP.getInstance().loadStringPref(
                    "nickname" + templastuserid, null);
            String userPhoto = AdvancedSP.getInstance().loadStringPref(
                    "headimage" + templastuserid, null);
            headerText.setText(lastUserName);
            FinalBitmap tempfinalBitmap = FinalBitmap.create(this);
            // The avater drawable is passed for both fallback image arguments.
            tempfinalBitmap.display(avatarView, userPhoto,
                    R.drawable.avater, R.drawable.avater);
        }
    }

    @Override
    protected boolean canUpdateOperationTimestamp() {
        // Answers false to the base activity's timestamp hook for this screen.
        return false;
    }

    // 初始化界面控件
    private void initViews() {
        headerText = (TextView) findViewById(R.id.tvGesturePasswordHeader);
        gestureView = (LocusPassWordView) findViewById(R.id.lpwGesturePassword);
        // Track drawing follows the per-user IS_SHOW_TRACK pref, default shown, which is the same
        // key the settings screen toggles.
        gestureView.setShowTrack(AdvancedSP.getInstance().loadBooleanPref(
                "IS_SHOW_TRACK" + OnLineApplication.getUser_2().getUserId(), true));
        avatarView = (CircleImageView) findViewById(R.id.civGesturePasswordAvatar);
        loginWithPasswordText = (TextView) findViewById(R.id.tvLoginWithPassword);
        // Hidden for JUMP_TO_DRAW, so that path offers only the gesture check.
        if ("JUMP_TO_DRAW".equals(usage)) {
            loginWithPasswordText.setVisibility(View.GONE);
        } else {
            loginWithPasswordText.setVisibility(View.VISIBLE);
        }
        int width = Tools.getScreenPixelsWidth(this);
        // Screens 640 pixels wide or less get a fixed 200 dp square pad instead of the layout
        // size.
        if (width <= 640) {
            gestureView.getLayoutParams().height = Tools.dip2px(200.0F);
            gestureView.getLayoutParams().width = Tools.dip2px(200.0F);
        }

    }

    // 设置事件监听
    private void setListener() {
        gestureView.setOnCompleteListener(new LocusPassWordView.CompleteListener() {

            @Override
            public void onComplete(String password) {
                if (!locked) {
                    // The drawn pattern string is compared with the one saved under GESTURE_PSW
                    // plus the current user id.
                    String myPassword = AdvancedSP.getInstance().loadStringPref(
                            "GESTURE_PSW" + OnLineApplication.getContext().getUserBasicInfo().getUserId(), "");
                    if (myPassword.equals(password)) {
                        if ("JUMP_TO_DRAW".equals(usage)) {
                            Intent redrawIntent = new Intent(MyGesturePasswordRecActivity.this,
                                    MyGesturePasswordDrawActivity.class);
                            startActivity(redrawIntent);
                        } else if ("JUMP_TO_MAIN".equals(usage)) {
                            Intent i = new Intent(MyGesturePasswordRecActivity.this, MainActivity.class);
                            startActivity(i);
                        } else if ("NOT_JUMP_BUT_RETURN".equals(usage)) {
                            // Success is written onto the launching intent, so the caller reads
                            // IS_VERIFY_OK from the result data.
                            intent.putExtra("IS_VERIFY_OK", true);
                            setResult(RESULT_OK, intent);
                        }
                        // Finishes for every usage, including unrecognised ones.
                        finish();

                    } else {
                        // Trace: failCount 1 shows 2 more tries and becomes 2; failCount 2 shows 1
                        // more and becomes 3; the next wrong pattern takes the else branch.
                        if (failCount > 0 && failCount <= 2) {
                            headerText.setTextColor(Color.RED);
                            headerText.setText("密码错误，还可以再输入" + (3 - failCount) + "次");
                            failCount++;
                            // Clearing the pad lets the user draw again straight away.
                            gestureView.reset();
                        } else {
                            // 3次错误后，切换到账号登陆
                            locked = true;
                            // locked is set before the dialog opens, so patterns drawn while it is
                            // up are ignored.
                            gestureView.reset();
                            DialogUtil.showTipsDialogss(MyGesturePasswordRecActivity.this, null,
                                    "手势密码错误过多，请使用账号登录", "确定", new DialogUtil.OnConfirmListener() {
                                        @Override
                                        public void confirm(String content) {
                                            // Returning callers go to login and every other usage
                                            // goes to the main screen, both after user data is
                                            // cleared.
                                            if ("NOT_JUMP_BUT_RETURN".equals(usage)) {
                                                clearDataAndGotoLogin();
                                            } else {
                                                // 跳转至主界面
                                                clearDataAndGotoMain();
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    gestureView.reset();
                }
            }
        });
        // Registered with an empty body, so drawing individual cells triggers nothing here.
        gestureView.setOnViewDrawListener(new LocusPassWordView.ViewDrawListener() {

            @Override
            public void onViewDraw(PatternCell[][] myList) {

            }
        });
        loginWithPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转至账号登陆
                if ("NOT_JUMP_BUT_RETURN".equals(usage)) {
                    clearDataAndGotoLogin();
                } else {
                    // 跳转至主界面
                    clearDataAndGotoMain();
                }
            }
        });
    }

    private void clearDataAndGotoLogin() {
        // Data is cleared before gotoLogin, which comes from the base activity.
        OnLineApplication.getContext().clearAllUserData();
        gotoLogin();
    }

    private void clearDataAndGotoMain() {
        OnLineApplication.getContext().clearAllUserData();
        Bundle bundle = new Bundle();
        // MainActivity receives flag = 1 in the bundle handed to changeView.
        bundle.putInt("flag", 1);
        changeView(MainActivity.class, bundle);
        finish();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode,
                                         Intent data) {
        // Only successful results act: REQUEST_VERIFY passes that success on to this screen's own
        // caller and closes it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VERIFY: {
                    intent.putExtra("IS_VERIFY_OK", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is no longer reachable through it.
        instance = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back still reports RESULT_OK, but with IS_VERIFY_OK false, so callers must read the
        // extra rather than the result code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            intent.putExtra("IS_VERIFY_OK", false);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyUp(keyCode, event);
    }

}
