/*
 * Shows a red-packet popup for one chat message and lets the user try to grab it. initView builds
 * the pop-in animation and reads the packet, ids and time from the launch extras or from saved
 * state. initData then fills the views and picks which buttons show from the packet's state. A
 * grab click starts a looping flip on grabBtnImage and sends the request through RedPkgController,
 * and onHandBack and onException read the outcome for cmdId 8030. On success the result screen
 * opens, a notice message is posted into the chat unless the packet is the user's own, and this
 * screen finishes.
 */
package com.raldefen.onlinefinance.im.ui.activity.redpkg;

import EnumDefinition.E_CHAT_TYPE;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.LookRedPkgMdl;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

import org.json.JSONObject;

@ELayout(Layout = R.layout.activity_show_redpkg)
public class ShowRedPkg extends BelvoRiaBaseActivity implements View.OnClickListener {
    @EWidget(id = R.id.nickTv)
    private TextView nickText;
    @EWidget(id = R.id.grabBtn)
    private Button grabButton;
    @EWidget(id = R.id.tvFlag)
    private TextView flagText;
    @EWidget(id = R.id.tvMsg)
    private TextView msgText;
    @EWidget(id = R.id.luck_show_btn)
    private TextView luckShowButton;
    @EWidget(id = R.id.closeImg)
    private ImageView closeImage;
    @EWidget(id = R.id.redContainer)
    private RelativeLayout redContainer;
    @EWidget(id = R.id.grabBtnImg)
    private ImageView grabBtnImage;
    @EWidget(id = R.id.header_img)
    private CircleImageView headerImage;
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;
    /**
     * The packet shown here. It is also copied into the result screen's bundle and supplies the
     * fields merged into the grab response.
     */
    private LookRedPkgMdl redPkgData;
    /**
     * Chat id. It is passed to the grab request only for group chats, and it is used for the
     * session key and chat id of the posted notice.
     */
    private int groupId;
    /**
     * Holds a chat type: it is compared with the GROUP_CHAT value and set as the notice's chat
     * type.
     */
    private int taskId;
    /**
     * Replaced in onHandBack by the latest stored message time plus 5 before it stamps the notice.
     */
    private long displayTime;
    private RedPkgController redPkgController;
    /**
     * Passed with groupId as the second key to GroupUserCache.getBean when looking up an alias for
     * the notice.
     */
    private int messageId;
    private AnimationSet showAnimation;
    /**
     * Set in initData only when the packet is neither grabbed out nor past due and belongs to the
     * user. It keeps this screen open after the luck button is used.
     */
    private boolean isOwnRedPkg = false;
    /**
     * Held so cancelGrabAnimation can stop the looping flip; it is null when none runs.
     */
    private ObjectAnimator grabAnimator;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The set is built with true, so its child animations share one interpolator.
        showAnimation = new AnimationSet(true);
        long startDulation = 0L;
        long duration = 300L;
        // Stage one, 0 to 300 ms: grow from 20% to full size about the centre, together with the
        // fade below.
        ScaleAnimation alphaAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setDuration(duration);
        // This local shadows the field, so from here on the set is reached only through
        // this.showAnimation.
        AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(duration);
        startDulation += duration;
        duration = 150L;

        // Stage two, 300 to 450 ms: shrink to 95%.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setStartOffset(startDulation);

        startDulation += duration;
        // Stage three, 450 to 600 ms: scale by 20/19 so the size returns to full, since 0.95 ×
        // 20/19 = 1.
        ScaleAnimation scaleBackAnimation = new ScaleAnimation(1.0f, 20.0f / 19.0f, 1.0f, 20.0f / 19.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleBackAnimation.setDuration(150);
        scaleBackAnimation.setStartOffset(startDulation);


        this.showAnimation.addAnimation(alphaAnimation);
        this.showAnimation.addAnimation(showAnimation);
        this.showAnimation.addAnimation(scaleAnimation);
        this.showAnimation.addAnimation(scaleBackAnimation);
        // Fill-after keeps the final state of the whole set, so the container ends at full size
        // and opacity instead of snapping back.
        this.showAnimation.setFillAfter(true);

        // Kept hidden until the first layout pass, so the pop-in starts from a laid-out view.
        redContainer.setVisibility(View.GONE);
        // A fresh launch reads the extras; a recreated activity reads the same keys written by
        // onSaveInstanceState.
        if (null == savedInstanceState) {

            Bundle bundle = getIntent().getExtras();
            if (null == bundle) {
                // Without extras there is no packet to show, so the screen closes at once.
                finish();
                return;
            }
            redPkgData = (LookRedPkgMdl) bundle.getSerializable("data");
            groupId = bundle.getInt("gid", 0);
            taskId = bundle.getInt("taskId");
            // With no time extra the current time is used; groupId defaults to 0.
            displayTime = bundle.getLong("time", System.currentTimeMillis());
            messageId = bundle.getInt("mid");
        } else {
            redPkgData = (LookRedPkgMdl) savedInstanceState.getSerializable("data");
            groupId = savedInstanceState.getInt("gid", 0);
            taskId = savedInstanceState.getInt("taskId");
            displayTime = savedInstanceState.getLong("time", System.currentTimeMillis());
            messageId = savedInstanceState.getInt("mid");
        }
        // Must run after the fields above are set, since it reads redPkgData.
        initData();

        // The listener removes itself on the first callback, so the pop-in plays once and not on
        // later layout passes.
        redContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                redContainer.setVisibility(View.VISIBLE);
                ShowRedPkg.this.showAnimation.setFillAfter(true);
                redContainer.startAnimation(ShowRedPkg.this.showAnimation);
                ViewTreeObserver obs = redContainer.getViewTreeObserver();
                if (obs.isAlive()) {
                    // removeOnGlobalLayoutListener exists from Jelly Bean on; older systems use
                    // the earlier name.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
    }

    /**
     * Wires the three click targets and loads the sender avatar, using the default avatar as both
     * placeholder and failure image. It then sets the name, description and type flag: type 2
     * shows the multi flag and any other type the single flag.
     */
    private void initData() {
        grabButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        luckShowButton.setOnClickListener(this);

        bitmapLoader = FinalBitmap.create(this);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        bitmapLoader.display(headerImage, redPkgData.mRedPkgInfo.HeadImg, displayConfig);
        nickText.setText(redPkgData.mRedPkgInfo.nickName);
        msgText.setText(redPkgData.mRedPkgInfo.desc);
        if (redPkgData.mRedPkgInfo.type == 2) {
            flagText.setText(R.string.redpkg_flag_mutil);
        } else {
            flagText.setText(R.string.redpkg_flag_single);
        }
        // Grabbed-out and past-due packets hide the grab button and show the luck button. For
        // grabbed-out, type 1 reads as taken by someone else and other types as all grabbed. A
        // live packet that is the user's own keeps the grab button and also shows the luck button.
        if (IMRedPkgMdl.RedPkgState.STATE_GRAB_OVER.getStateNumber() == redPkgData.mRedPkgInfo.redPkgState
                ) {
            grabButton.setVisibility(View.GONE);
            if (redPkgData.mRedPkgInfo.type == 1) {
                msgText.setText(R.string.redpkg_grabed_by_other);
            } else {
                msgText.setText(R.string.redpkg_grab_over);
            }
            luckShowButton.setVisibility(View.VISIBLE);
        } else if (IMRedPkgMdl.RedPkgState.STATE_PAST_DUE.getStateNumber() == redPkgData.mRedPkgInfo.redPkgState) {
            grabButton.setVisibility(View.GONE);
            msgText.setText(R.string.redpkg_out_time);
            luckShowButton.setVisibility(View.VISIBLE);
        } else if (redPkgData.mRedPkgInfo.isOwn) {
            luckShowButton.setVisibility(View.VISIBLE);
            isOwnRedPkg = true;
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is written when no packet was loaded, so a recreated screen then sees no saved
        // data.
        if (null != redPkgData) {
            outState.putSerializable("data", redPkgData);
            outState.putInt("gid", groupId);
            outState.putInt("taskId", taskId);
            outState.putLong("time", displayTime);
            outState.putInt("mid", messageId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean hasTitle() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImg: {
                finish();
                break;
            }
            case R.id.grabBtn: {
                // A grab needs a packet with a positive id; otherwise the click does nothing.
                if (null != redPkgData
                        && null != redPkgData.mRedPkgInfo
                        && redPkgData.mRedPkgInfo.redPkdId > 0) {
                    if (null == redPkgController) {
                        redPkgController = new RedPkgController(mediatorName);
                    }
                    // Stops the pop-in before the grab button is swapped for its spinning image.
                    redContainer.clearAnimation();
                    startGrabAnimation(grabBtnImage);
                    // Group chats send groupId with the grab; other chat types send 0.
                    if (taskId == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                        redPkgController.grabRedPkg(redPkgData.mRedPkgInfo.redPkdId, groupId);
                    } else {
                        redPkgController.grabRedPkg(redPkgData.mRedPkgInfo.redPkdId, 0);
                    }
                }
                break;
            }
            case R.id.luck_show_btn: {
                if (null != redPkgData) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", redPkgData);
                    changeView(ShowResultRab.class, bundle);
                    // An own packet keeps this screen behind the result screen; any other packet
                    // closes it.
                    if(!isOwnRedPkg) {
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onHandBack(Object data, int cmdId) {
        super.onHandBack(data, cmdId);
        switch (cmdId) {
            case 8030: {
                // A null result is treated as a network failure: the toast shows and the grab
                // button returns.
                if (null != data) {
                    // The response supplies this grab's own fields, such as receivedAmount. The
                    // rest is carried over from the packet shown, with the counts advanced for
                    // this grab.
                    LookRedPkgMdl redPkg = (LookRedPkgMdl) ((ResponseInfo) data).getData();
                    Bundle bundle = new Bundle();
                    redPkg.mRedPkgInfo.type = redPkgData.mRedPkgInfo.type;
                    redPkg.mRedPkgInfo.redPkdId = redPkgData.mRedPkgInfo.redPkdId;
                    redPkg.grabPeopleList = redPkgData.grabPeopleList;
                    redPkg.mRedPkgInfo.number = redPkgData.mRedPkgInfo.number;
                    // For example, 3 earlier receivers become 4 here. ReceivedTotalAmount adds
                    // this grab's receivedAmount to the earlier total.
                    redPkg.mRedPkgInfo.receivedNumber = redPkgData.mRedPkgInfo.receivedNumber + 1;
                    redPkg.mRedPkgInfo.isOwn = redPkgData.mRedPkgInfo.isOwn;
                    redPkg.mRedPkgInfo.amount = redPkgData.mRedPkgInfo.amount;
                    redPkg.mRedPkgInfo.redPkgState = redPkgData.mRedPkgInfo.redPkgState;
                    redPkg.mRedPkgInfo.ReceivedTotalAmount = redPkgData.mRedPkgInfo.ReceivedTotalAmount + redPkg.mRedPkgInfo.receivedAmount;
                    if (TextUtils.isEmpty(redPkg.mRedPkgInfo.receivedTime)) {
                        // When the response has no receive time, the current time is formatted in
                        // its place.
                        redPkg.mRedPkgInfo.receivedTime = TimeUtils.getTimeFormat("YYYY-MM-DD hh:mm", System.currentTimeMillis());
                    }
                    // The finish time is copied only when this grab fills the packet or leaves at
                    // most one share. With number 5 and receivedNumber now 4, 5 - 1 <= 4 holds and
                    // FinishTime is carried over.
                    if (redPkg.mRedPkgInfo.number - 1 <= redPkg.mRedPkgInfo.receivedNumber) {
                        redPkg.mRedPkgInfo.FinishTime = redPkgData.mRedPkgInfo.FinishTime;
                    }
                    bundle.putSerializable("data", redPkg);
                    // The result screen gets code 4 along with the merged packet.
                    bundle.putInt("code", 4);
                    changeView(ShowResultRab.class, bundle);
                    grabButton.clearAnimation();
                    String session = "";
                    // Both branches key the session on groupId; only the chat type differs.
                    if (taskId == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                        session = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                    } else {
                        session = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
                    }
                    // Reads at most one stored message for the session, from offset 0, to take its
                    // display time.
                    List<ChatMessage> msgs = MessageDb.getDb(this).getChatListBySession(session, 0, 1);
                    if (null != msgs && msgs.size() > 0) {
                        displayTime = msgs.get(msgs.size() - 1).getDisplayTime();
                    } else {
                        displayTime = System.currentTimeMillis();
                    }

                    // The notice is stamped 5 later than that message's time, or than now when the
                    // session has no messages.
                    displayTime += 5;
                    ChatMessage message = new ChatMessage();
                    message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue());
                    message.setSendTime(displayTime);
                    message.setDisplayTime(displayTime);
                    message.setDataBaseId(0);
                    message.setChatType(taskId);
                    message.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
                    // The message id is the current millisecond count times 1000. Database id 0,
                    // the receive direction and a sent-successful state mark it as a local notice.
                    message.setMsgId(System.currentTimeMillis() * 1000);
                    message.setChatId(groupId);
                    message.setRedPkgId(redPkg.mRedPkgInfo.redPkdId);
                    message.setSession(session);
                    message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
                    String text = "";
                    // No notice is posted for the user's own packet, but the screen still closes.
                    if (!redPkg.mRedPkgInfo.isOwn) {
                        if (taskId == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                            String nickName = redPkg.mRedPkgInfo.nickName;
                            // In group chat the member alias from GroupUserCache is used when
                            // present and non-empty; otherwise the packet's nickname is used.
                            GroupUserMaping groupUserMaping = GroupUserCache.getInstance().getBean(groupId, messageId);
                            String aliasName = "";
                            if (null != groupUserMaping && !TextUtils.isEmpty(groupUserMaping.getAliasName())) {
                                aliasName = groupUserMaping.getAliasName();
                            } else {
                                aliasName = nickName;
                            }
                            text = "你领取了" + aliasName + "的红包";
                        } else {
                            text = "你领取了" + redPkg.mRedPkgInfo.nickName + "的红包";
                        }
                        message.setText(text);
                        // Hands the notice to ChatHelper.messageToUI for display in the chat.
                        ChatHelper.messageToUI(message);
                    }
                    finish();
                } else {
                    showToast(R.string.no_network);
                    // Stops the flip and shows the grab button again so the user can retry.
                    if (null != grabBtnImage) {
                        grabBtnImage.clearAnimation();
                        cancelGrabAnimation();
                        grabBtnImage.setVisibility(View.GONE);
                        grabButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onException(int cmdId, int code, String url, String msg, String json) {
        super.onException(cmdId, code, url, msg, json);
        if (cmdId == 8030) {
            // The flip stops first in every branch, whatever the error code.
            grabBtnImage.clearAnimation();
            cancelGrabAnimation();
            try {
                // ErrorCode is read from the raw JSON body. If parsing throws, the grab button
                // is shown again so the user can retry.
                int errorCode = new JSONObject(json).optInt("ErrorCode");
                // -4 hides every button and shows the taken-by-someone-else text for type 1, or
                // the all-grabbed text otherwise. -2, -3, -7 and unlisted codes show the server
                // message and close. -8 shows the past-due text with the luck button. A body
                // without ErrorCode gives 0, which falls to the closing branch.
                if (errorCode == -4) {
                    grabButton.setVisibility(View.GONE);
                    grabBtnImage.setVisibility(View.GONE);
                    luckShowButton.setVisibility(View.GONE);
                    if (redPkgData.mRedPkgInfo.type == 1) {
                        msgText.setText(R.string.redpkg_grabed_by_other);
                    } else {
                        msgText.setText(R.string.redpkg_grab_over);
                    }
                } else if (errorCode == -2
                        || errorCode == -3
                        || errorCode == -7) {
                    showToast(msg);
                    finish();
                } else if (errorCode == -8) {
                    grabButton.setVisibility(View.GONE);
                    grabBtnImage.setVisibility(View.GONE);
                    luckShowButton.setVisibility(View.VISIBLE);
                    msgText.setText(R.string.redpkg_out_time);
                } else {
                    showToast(msg);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showGrabAgain(msg);
            }

        } else if (null != grabBtnImage) {
            grabBtnImage.clearAnimation();
            cancelGrabAnimation();
            showGrabAgain(msg);
        } else {
            if (!TextUtils.isEmpty(msg)) {
                showToast(msg);
            } else {
                showToast(R.string.no_network);
            }
        }

    }

    /** The grab button comes back for a retry, with the message or the no-network text. */
    private void showGrabAgain(String msg) {
        grabBtnImage.setVisibility(View.GONE);
        grabButton.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        } else {
            showToast(R.string.no_network);
        }
    }

    /**
     * Only one animator runs at a time: any earlier one is cancelled before the new one is stored.
     */
    private void startGrabAnimation(ImageView imageview) {
        grabButton.setVisibility(View.GONE);
        imageview.setVisibility(View.VISIBLE);
        cancelGrabAnimation();
        // Each half-turn flip takes 300 ms and repeats 100000000 times, about 3 × 10^10 ms in
        // total. In practice it runs until cancelGrabAnimation stops it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageview, "rotationY", 0, -180.0f);
        animator.setDuration(300);
        animator.setRepeatCount(100000000);
        grabAnimator = animator;
        animator.start();
    }

    /**
     * Does nothing when no animator is stored, so it can be called more than once.
     */
    private void cancelGrabAnimation() {
        if (null != grabAnimator) {
            grabAnimator.cancel();
            grabAnimator = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the looping flip so it does not outlive the screen.
        cancelGrabAnimation();
        super.onDestroy();
    }

    @Override
    public void onHandCommand(int cmdId, Object data) {
        super.onHandCommand(cmdId, data);
        // Command 5031 closes this screen when its data, parsed as an int, equals the shown
        // packet's id.
        if (null != redPkgData && null != data) {
            if (cmdId == 5031) {
                if (redPkgData.mRedPkgInfo.redPkdId == Integer.parseInt(data.toString())) {
                    finish();
                }
            }
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        return new int[]{5031};
    }

    @Override
    public void finish() {
        // Every close path goes through here, so the enter and exit transitions apply to each of
        // them.
        super.finish();
        //切换进入效果和退出效果
        overridePendingTransition(R.anim.activity_anim_enter,
                R.anim.activity_anim_exit);
    }
}
