/*
 * Shows the pictures from the "object" extra in a swipeable pager, starting at the "position"
 * extra. init picks one of three layouts from the isHasImages and viewImage extras. Before the
 * adapter is built, onCreate rewrites each picture's service URL from its "_s" form to the plain
 * one, so both the pages and the save action use the rewritten address. Long-pressing a page opens
 * a menu to forward the picture as a chat message or to save it. Forwarding round-trips through
 * RecentChatMsg and ends in onNiWooActivityResult. In the ID-photo layout a delete button sends a
 * command carrying itemFlag and closes the page, while Back returns the list as the result.
 */
package com.raldefen.onlinefinance.ui.activity;

import EnumDefinition.E_CHAT_TYPE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.RecentChatMsg;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleSettingDialog;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.ui.adapter.MyImageAdapter;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.BitmapUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.OptionItemView;
import com.raldefen.onlinefinance.view.PictureChildViewPager;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.ButtonClickListener;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.model.command.ICommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看图片页面，（1）普通查看图片（2）查看身份证照片
 */
public class MyImageActivity extends BelvoRiaBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {
    private MyImageAdapter adapter;
    /**
     * Index of the page on screen. It is seeded from the "position" extra, updated in
     * onPageSelected, and feeds the "n/total" counters.
     */
    private int mPosition;
    private TitleView mTitleView;
    private TextView numText;
    private List<PictureInfo> pictureList;
    /**
     * The callback consumes every message. In this class the handler is only used to post the
     * delayed finish after command 8607.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });
    private PictureChildViewPager viewPager;

    private RelativeLayout galleryLayout;
    private RelativeLayout searchLayout;
    /**
     * Menu ids matched in showImageMenu's click switch. They must differ from the -1 and -2 ids
     * used for the cancel and spacer rows.
     */
    private final int sendFriendMenuId = 10;
    private final int saveToPhoneMenuId = 11;
    /**
     * Copied from the "type" extra. Only the value 1 selects the adapter constructor that receives
     * it.
     */
    private int type;
    private boolean hasImages = false;
    private boolean viewImage = false;
    /**
     * Read from the "itemFlag" extra only in the viewImage layout, and sent as the data of the
     * delete command.
     */
    private int itemFlag;        //删除照片标识
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is requested only when isHasImages and viewImage are both false. The flag is
        // set before super.onCreate and setContentView so the first layout already uses it.
        hasImages = getIntent().getBooleanExtra("isHasImages", false);
        viewImage = getIntent().getBooleanExtra("viewImage", false);
        if (!hasImages && !viewImage) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Unchecked cast of the serialized list. A missing extra yields null, which is handled
        // after setContentView.
        pictureList = (List<PictureInfo>) getIntent().getSerializableExtra("object");
        type = getIntent().getIntExtra("type", 0);

        setContentView(R.layout.my_image_list_layout);
        // Runs before init so that the adapter receives the already rewritten URLs.
        if (pictureList != null) {
            for (PictureInfo pictureInfo : pictureList) {
                normalizeThumbUrl(pictureInfo);
            }
        }
        mPosition = getIntent().getIntExtra("position", 0);

        // Without a list there is nothing to page through. The activity closes before init, which
        // dereferences pictureList.
        if (pictureList == null) {
            finish();
            return;
        }

        init();
    }

    @Override
    protected void setBackText() {
    }

    private void normalizeThumbUrl(PictureInfo pictureInfo) {
        String thumbUrl = pictureInfo.getPicServiceUrl();
        if (thumbUrl != null) {
            if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.jpg")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.jpg", ".jpg"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.jpeg")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.jpeg", ".jpeg"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.png")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.png", ".png"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.bmp")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.bmp", ".bmp"));
            } else if (thumbUrl.startsWith("http") && thumbUrl.endsWith("_s.gif")) {
                pictureInfo.setPicServiceUrl(thumbUrl.replace("_s.gif", ".gif"));
            }
        }
    }

    private void init() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        galleryLayout = (RelativeLayout) findViewById(R.id.circle_galleryLayout);
        searchLayout = (RelativeLayout) findViewById(R.id.circle_searchLayout);
        numText = (TextView) findViewById(R.id.txtNum);
        // The counter is 1-based; for example, position 2 in a list of 5 reads "3/5".
        numText.setText(mPosition + 1 + "/" + pictureList.size());
        // isHasImages wins if both flags are set and gives the gallery layout with a title
        // counter. viewImage gives the ID-photo title with an optional delete button. Otherwise
        // the search layout shows with no title.
        if (hasImages) {
            galleryLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setTitle((mPosition + 1) + "/" + pictureList.size());
        } else if (viewImage) {
            itemFlag = getIntent().getIntExtra("itemFlag", 0);
            int reportStatus = getIntent().getIntExtra("reportStatus", 0);
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setTitle("身份证照片");
            numText.setVisibility(View.GONE);
            // The delete button is offered only when reportStatus is 0 (also the value when the
            // extra is absent) or 3.
            if (reportStatus == 0 || reportStatus == 3) {
                Button rightBtn = (Button) mTitleView.findViewById(R.id.right_btn);
                rightBtn.setBackgroundResource(R.drawable.my_icon_delete);
                rightBtn.setVisibility(View.VISIBLE);
                rightBtn.setOnClickListener(this);
            }
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.GONE);
            mTitleView.setVisibility(View.GONE);
        }

        viewPager = (PictureChildViewPager) findViewById(R.id.viewpager);

        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dip10));
        viewPager.addOnPageChangeListener(this);
        if (type == 1) {
            adapter = new MyImageAdapter(getApplicationContext(), pictureList, this, this, type);
        } else {
            adapter = new MyImageAdapter(getApplicationContext(), pictureList, this, this);
        }

        viewPager.setAdapter(adapter);
        // Called after setAdapter so the pager has pages to move to.
        viewPager.setCurrentItem(mPosition);
    }

    /**
     * On Back, returns the rewritten list under "object" with RESULT_OK and closes. Returning
     * false for every key, Back included, leaves the event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("object", (Serializable) pictureList);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // The title is updated even in layouts where the title view is hidden. Both counters stay
        // in step with the page the user settles on.
        mTitleView.setTitle((position + 1) + "/" + pictureList.size());
        numText.setText((position + 1) + "/" + pictureList.size());
        mPosition = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // Each page view is expected to be a PhotoView tagged with its PictureInfo. Returning
        // false leaves the long press unconsumed.
        showImageMenu((PhotoView) v);
        return false;
    }

    @Override
    public void onViewTap(View arg0, float arg1, float arg2) {
        // A single tap closes the viewer without setting a result, unlike Back.
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // Only the title's right button is handled. On confirm, a command with id 12345
                // carrying itemFlag goes out through the base class, the page closes, and then the
                // dialog's default OK handling runs.
                CommonDialog.create(this, CDialogType.C_TYPE_TEXT)
                        .setDialogWidth(Tools.dip2px(260.0F))
                        .setListener(new DialogCallback() {
                            @Override
                            public boolean okBtnClick(CommonDialog dialog) {
                                ICommand command = new ICommand(12345);
                                command.setData(itemFlag);
                                MyImageActivity.this.sendCommand(command);
                                MyImageActivity.this.finish();
                                return super.okBtnClick(dialog);
                            }
                        })
                        .showWithText(null, "确定要删除该照片吗？", "确定", "取消");
                break;

            default:
                break;
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Command 109 is the only id registered for onHandBack callbacks.
        return new int[]{
                109
        };
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onHandBack(Object obj, int cmdId) {
        super.onHandBack(obj, cmdId);
        // Any non-null response is cast to ResponseInfo, and progress is dismissed for every
        // command before the switch.
        ResponseInfo json = null;
        if (obj != null) {
            json = (ResponseInfo) obj;
        }
        dismissProgress();
        switch (cmdId) {
            // Only 8607 is acted on. It caches the response data under the account key, shows the
            // circle settings dialog, sends command 5023 and closes the page later.
            case 8607:

                // Nothing is cached or shown when the response or its data is missing.
                if (json == null || json.getData() == null)
                    return;
                AdvancedSP.getInstance().saveStringPref(cacheKey(), json.getData().toString());

                CircleSettingDialog circleSettingDialog = new CircleSettingDialog(this);
                circleSettingDialog.setCanceledOnTouchOutside(true);
                circleSettingDialog.show();

                Facede.getInstance().sendCommand(new ICommand(5023));

                // The page stays open for 1000 ms after the dialog appears, then closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
        }
    }

    private String cacheKey() {
        // Per-account key; for example, account id 42 gives "42_circle_bg_cache", so each
        // account's cached value is kept apart.
        return AccountUtil.getInstance().getUser().getAccountId() + "_circle_bg_cache";
    }

    @Override
    public void onException(int command, int status, String msg) {
        super.onException(command, status, msg);
        // Progress is dismissed on any failed command after the base class has handled it.
        dismissProgress();
    }

    /**
     * 显示图片菜单
     */
    private void showImageMenu(final PhotoView obj) {
        final PictureInfo pictureInfo = (PictureInfo) obj.getTag();
        ContentDialog dialog = ContentDialog.create(this);
        // Forwarding is offered only when both the service URL and the local URL of the tagged
        // picture are non-empty.
        if (!TextUtils.isEmpty(pictureInfo.getPicServiceUrl()) && !TextUtils.isEmpty(pictureInfo.getPicUrl())) {
            dialog.addItem(new OptionItemView(sendFriendMenuId, R.layout.view_item_single_textview, "发给好友"));
        }
        dialog.addItem(new OptionItemView(saveToPhoneMenuId, R.layout.view_item_single_textview, "保存到手机"));
        // Id -2 adds a blank spacer and -1 the cancel row. Neither has a case below, so picking
        // them only dismisses the dialog.
        dialog.addItem(new OptionItemView(-2, R.layout.pitem_blank, ""));
        dialog.addItem(new OptionItemView(-1, R.layout.view_item_single_textview, "取消"));
        dialog.setClickListener(new ButtonClickListener() {
            @Override
            public void onItemClick(ContentDialog dialog, int type) {
                dialog.dismiss();
                Bitmap bitmap;
                switch (type) {
                    // Builds an outgoing picture message whose thumbnail is the local URL and
                    // whose full image is the rewritten service URL. It then opens RecentChatMsg
                    // so the user can pick recipients.
                    case sendFriendMenuId:
                        ChatMessage chatMessage = createChatMessage();
                        chatMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_PIC.getValue());
                        chatMessage.setPicThumbUrl(pictureInfo.getPicUrl());
                        chatMessage.setPicUrl(pictureInfo.getPicServiceUrl());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", chatMessage);
                        // This request code is the one onNiWooActivityResult accepts.
                        changeViewForResult(RecentChatMsg.class, bundle, RecentChatMsg.REQUEST_CODE_SELECT);
                        break;
                    case saveToPhoneMenuId:
                        FinalBitmap fb = FinalBitmap.create(MyImageActivity.this);
                        // Prefers the bitmap cached for the service URL. Failing that, it captures
                        // the view's drawing cache, i.e. what the view currently draws.
                        bitmap = fb.getBitmapFromCache(pictureInfo.getPicServiceUrl());
                        if (bitmap == null) {
                            obj.setDrawingCacheEnabled(true);
                            bitmap = obj.getDrawingCache();
                        }

                        // If neither source yields a bitmap, nothing is saved and no toast
                        // appears.
                        if (bitmap != null) {
                            BitmapUtil.saveImage(getApplicationContext(), bitmap, false);
                            ToastUtil.ShowAlphaToast(R.drawable.icon_success, "已保存到手机");
                        }
                        break;
                }
            }
        }).showFromBottom();
    }

    /**
     * Fills the sender-side fields every forwarded message shares: outgoing direction, sending
     * state, the current account as sender, and send and display time both set to now. The message
     * id is the clock value times 1000; for example, 2,000 ms gives 2,000,000.
     */
    private ChatMessage createChatMessage() {
        long nowTime = System.currentTimeMillis();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
        chatMessage.setSendTime(nowTime);
        chatMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
        chatMessage.setSenderID(AccountUtil.getInstance().getUser().getAccountId());
        chatMessage.setDisplayTime(nowTime);
        chatMessage.setMsgId(nowTime * 1000);
        return chatMessage;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Only a successful result of the forward request that carries data is handled.
        if (requestCode != RecentChatMsg.REQUEST_CODE_SELECT || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // chatType is 0 when absent and is compared against the group and single chat values
        // below.
        int chatType = bundle.getInt("chatType");
        ChatMessage chatMessage = (ChatMessage) bundle.getSerializable("data");
        if (chatMessage == null)
            return;
        // For a group chat there is one transfer to the returned chatId with the group flag and
        // groupType. For a single chat there is one transfer per non-null selected friend, each
        // with a new ChatMessage built from the returned one. Any other chat type does nothing.
        if (MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue() == chatType) {
            int chatId = bundle.getInt("chatId");
            int groupType = bundle.getInt("groupType");
            MsgTranSendUtil.tranSendMsg(this, chatMessage, chatId, true, groupType);
        } else if (MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue() == chatType) {
            List<UserInfo> selectLists = (ArrayList<UserInfo>) bundle.getSerializable("choose_friends");
            if (selectLists != null) {
                for (int i = 0; i < selectLists.size(); i++) {
                    UserInfo user = selectLists.get(i);
                    if (user != null) {
                        MsgTranSendUtil.tranSendMsg(this, new ChatMessage(chatMessage), user.getmId(), false, -1);
                    }
                }
            }
        }
    }

}
