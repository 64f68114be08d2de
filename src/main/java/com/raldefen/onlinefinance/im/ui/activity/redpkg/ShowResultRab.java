/*
 * Shows the details of one red packet, passed in as a LookRedPkgMdl under the key "data" along
 * with an int "code" and a "boolean_key" flag, and saves the same three values so they survive a
 * restart. initView chooses which amounts, status messages, grab records and the continue-send
 * button to show, based on the packet's owner flag, type, state and expiry. While the page
 * scrolls, the title bar fades toward an opaque red over a range measured after the first layout.
 * Continuing to send runs through a friend/group picker, then a 5029 command carrying the chosen
 * target, then a RedPkgController request, and finally the 8032 result, which forwards a
 * red-packet chat message to that target.
 */
package com.raldefen.onlinefinance.im.ui.activity.redpkg;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.redpkg.GrabPeopleMdl;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.LookRedPkgMdl;
import com.raldefen.onlinefinance.im.ui.activity.MyFriendActivity;
import com.raldefen.onlinefinance.im.ui.adapter.GrabRedPkgAdapter;
import com.raldefen.onlinefinance.im.ui.view.MyScrollView;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;

@ELayout(Layout = R.layout.activity_show_result)
public class ShowResultRab extends BelvoRiaBaseActivity implements View.OnClickListener, MyScrollView.ScrollListener {
    @EWidget(id = R.id.scrollV)
    private MyScrollView scrollView;

    @EWidget(id = R.id.headBg)
    private ImageView headBgView;
    /**
     * 红包详情
     */
    private LookRedPkgMdl lookRedPkg;

    /**
     * When true, initView skips the branch for someone else's ordinary packet, so that case falls
     * through to the general branch that shows the received amount and the record list.
     */
    private boolean isContinueSend;

    /**
     * 名字
     */
    @EWidget(id = R.id.nameTv)
    private TextView nameText;

    /**
     * 说明
     */
    @EWidget(id = R.id.descTv)
    private TextView descText;
    /**
     * 钱
     */
    @EWidget(id = R.id.moneyTv)
    private TextView moneyText;
    /**
     * "元" 单位
     */
    @EWidget(id = R.id.yuanDw)
    private TextView yuanUnitText;
    /**
     * 抢红包列表上面文字
     */
    @EWidget(id = R.id.grab_title)
    private TextView grabTitleText;
    /**
     * 已经领取的多少元
     */
    @EWidget(id = R.id.own_money)
    private TextView ownMoneyText;
    /**
     * 已经领取的多少元-还有0元没有被领取
     */
    @EWidget(id = R.id.ovn_msg)
    private TextView ownMsgText;
    /**
     * 保存红包信息
     */
    @EWidget(id = R.id.savePkgInfoTv)
    private TextView saveInfoText;
    /**
     * 重复的背景View
     */
    @EWidget(id = R.id.blow_repeatx)
    private TextView blowRepeatView;

    @EWidget(id = R.id.header_img)
    private CircleImageView headerImg;

    private BitmapDisplayConfig displayConfig;
    private FinalBitmap bitmapLoader;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    /**
     * Comes from the "code" extra; the value 4 adds the current user's own grab record to the list
     * and dispatches command 5031 with the packet id at the end of initView.
     */
    private int mType;

    /**
     * Pixels of scroll over which the title bar fades in. It stays 0 unless the record list is
     * visible and has been laid out.
     */
    private int scrollRange;
    /**
     * Alpha units per pixel of scroll, 255 divided by scrollRange.
     */
    private float alphaFactor;
    /**
     * The chat target picked for continued sending, either a UserInfo or a group_info. It is set
     * by onHandCommand and read by onHandBack, and it stays null until a pick arrives, so an 8032
     * result before any pick only dismisses the progress dialog.
     */
    private Object target;
    /**
     * 继续发红包按钮View
     */
    @EWidget(id = R.id.btn_continue_send)
    private Button continueButton;


    @Override
    public void initView(View view, Bundle save) {
        super.initView(view, save);
        mTitleView.setBackGroup(Color.TRANSPARENT);
        // A non-null saved state means the activity is being recreated; its keys match those
        // written in onSaveInstanceState, so both sources are read the same way.
        if (save != null) {
            lookRedPkg = (LookRedPkgMdl) save.getSerializable("data");
            mType = save.getInt("code");
            isContinueSend = save.getBoolean("boolean_key");
        } else {
            Bundle bundle = getIntent().getExtras();
            lookRedPkg = (LookRedPkgMdl) bundle.getSerializable("data");
            mType = bundle.getInt("code");
            isContinueSend = bundle.getBoolean("boolean_key");
        }
        //底部重复的View
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.down_repeatx);
        // Tiling only along X repeats the bottom image across the full view width instead of
        // stretching it.
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setDither(true);
        blowRepeatView.setBackgroundDrawable(drawable);
        // Without packet data nothing below can be filled in, so the activity closes at once and
        // the rest of initView is skipped.
        if (this.lookRedPkg == null) {
            finish();
            return;
        }
        bitmapLoader = FinalBitmap.create(this);
        displayConfig = bitmapLoader.loadDefautConfig();
        // The default avatar is shown both while the header image loads and when loading fails.
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        bitmapLoader.display(headerImg, lookRedPkg.mRedPkgInfo.HeadImg, displayConfig);

        nameText.setText(lookRedPkg.mRedPkgInfo.nickName + "的红包");

        // Type 2 packets get a flag icon drawn to the right of the name; other types show the
        // plain name.
        if (lookRedPkg.mRedPkgInfo.type == 2) {
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pin_icon_flag, 0);
        }
        descText.setText(lookRedPkg.mRedPkgInfo.desc);
        // Branch for the current user's own ordinary (type 1) packet. The big amount and its unit
        // are hidden, and what appears depends only on the packet state: the total and an
        // unclaimed message, an expiry message, or the grab records.
        if (lookRedPkg.mRedPkgInfo.isOwn && lookRedPkg.mRedPkgInfo.type == 1) {
            // 我自己的普通红包
            // 隐藏"元"
            yuanUnitText.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);

            // In the forbidden-grab state, the total amount and the unclaimed message are shown,
            // plus the continue button unless the packet has expired; once expired, only the
            // expiry text remains.
            if (lookRedPkg.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_FORBIDEN_GRAB.getStateNumber()) {
                ownMoneyText.setText(getResources().getString(R.string.redpkg_own_flagtv, lookRedPkg.mRedPkgInfo.amount));
                ownMsgText.setText(R.string.redpkg_own_unget);
                ownMoneyText.setVisibility(View.VISIBLE);
                ownMsgText.setVisibility(View.VISIBLE);
                if (!lookRedPkg.mRedPkgInfo.IfExpired) {
                    continueButton.setVisibility(View.VISIBLE);
                } else {
                    ownMoneyText.setVisibility(View.GONE);
                    continueButton.setVisibility(View.GONE);
                    ownMsgText.setText(R.string.redpkg_own_outTime);
                }
            } else if (lookRedPkg.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_PAST_DUE.getStateNumber()) {
                // 过期（没有人拆红包）
                ownMoneyText.setText(getResources().getString(R.string.redpkg_own_flagtv, lookRedPkg.mRedPkgInfo.amount));
                ownMoneyText.setVisibility(View.GONE);
                ownMsgText.setText(R.string.redpkg_own_outTime);
                ownMsgText.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
            } else if (lookRedPkg.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_GRAB_OVER.getStateNumber()) {
                // 抢完
                if (lookRedPkg.grabPeopleList != null && lookRedPkg.grabPeopleList.size() > 0) {
                    // The title above the list is left untouched in this branch, so only the rows
                    // appear.
                    grabList.setVisibility(View.VISIBLE);
                    setAdapter(new GrabRedPkgAdapter(ShowResultRab.this, lookRedPkg.grabPeopleList));
                }
            }
        } else if (!lookRedPkg.mRedPkgInfo.isOwn && lookRedPkg.mRedPkgInfo.type == 1 && !isContinueSend) {
            // 他人普通红包
            if (lookRedPkg.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_GRAB_OVER.getStateNumber() && lookRedPkg.grabPeopleList != null && lookRedPkg.grabPeopleList.size() > 0) {
                // 抢完
                yuanUnitText.setVisibility(View.GONE);
                moneyText.setVisibility(View.GONE);
                grabList.setVisibility(View.VISIBLE);
                setAdapter(new GrabRedPkgAdapter(ShowResultRab.this, lookRedPkg.grabPeopleList));
            } else {
                // 抢成功
                moneyText.setText(String.valueOf(lookRedPkg.mRedPkgInfo.receivedAmount));
                descText.setText(lookRedPkg.mRedPkgInfo.desc);
                saveInfoText.setVisibility(View.VISIBLE);
            }
        } else {
            // 领到金额时显示金额，否则隐藏金额和"元"
            if (lookRedPkg.mRedPkgInfo.receivedAmount > 0) {
                moneyText.setText(String.valueOf(lookRedPkg.mRedPkgInfo.receivedAmount));
                saveInfoText.setVisibility(View.VISIBLE);
            } else {
                moneyText.setVisibility(View.GONE);
                yuanUnitText.setVisibility(View.GONE);
            }
            descText.setText(lookRedPkg.mRedPkgInfo.desc);

            // 把自己的领取记录加入列表
            if (mType == 4) {
                if(lookRedPkg.grabPeopleList == null) {
                    lookRedPkg.grabPeopleList = new ArrayList<GrabPeopleMdl>();
                }
                GrabPeopleMdl ownGrab = new GrabPeopleMdl();
                ownGrab.HeadImg = AccountUtil.getInstance().getUser().getAvatar();
                ownGrab.NickName = AccountUtil.getInstance().getUser().getNickName();
                ownGrab.ReceivedAmount = lookRedPkg.mRedPkgInfo.receivedAmount;
                ownGrab.ReceivedTime = lookRedPkg.mRedPkgInfo.receivedTime;
                lookRedPkg.grabPeopleList.add(ownGrab);
            }
            if (lookRedPkg.grabPeopleList != null && lookRedPkg.grabPeopleList.size() > 0) {
                grabList.setVisibility(View.VISIBLE);
                grabTitleText.setVisibility(View.VISIBLE);
                // 抢完
                if (lookRedPkg.mRedPkgInfo.receivedNumber >= lookRedPkg.mRedPkgInfo.number) {
                    if (TextUtils.isEmpty(lookRedPkg.mRedPkgInfo.FinishTime)) {
                        grabTitleText.setText(lookRedPkg.mRedPkgInfo.number + "个红包,已抢完");
                    } else {
                        if (lookRedPkg.mRedPkgInfo.isOwn) {
                            grabTitleText.setText(lookRedPkg.mRedPkgInfo.number + "个红包共"
                                    + lookRedPkg.mRedPkgInfo.amount + "元，"
                                    + lookRedPkg.mRedPkgInfo.FinishTime + "被抢光");
                        } else {
                            grabTitleText.setText(lookRedPkg.mRedPkgInfo.number + "个红包，"
                                    + lookRedPkg.mRedPkgInfo.FinishTime + "被抢光");
                        }
                    }
                } else {
                    // 没有抢完获取没有抢完的记录
                    if (lookRedPkg.mRedPkgInfo.isOwn) {
                        // Example: the owner of a 10-packet, 50 yuan packet with 3 grabs worth
                        // 12.5 yuan sees "已领取3/10个，共12.5/50元"; other users see only "已领取3/10个".
                        grabTitleText.setText("已领取" + lookRedPkg.mRedPkgInfo.receivedNumber + "/"
                                + lookRedPkg.mRedPkgInfo.number + "个，共"
                                + lookRedPkg.mRedPkgInfo.ReceivedTotalAmount + "/"
                                + lookRedPkg.mRedPkgInfo.amount + "元");
                    } else {
                        grabTitleText.setText("已领取" + lookRedPkg.mRedPkgInfo.receivedNumber + "/"
                                + lookRedPkg.mRedPkgInfo.number + "个");
                    }
                    // For the owner of a partly grabbed packet, unless the state is already past
                    // due, the expiry flag decides between the continue button with the unclaimed
                    // message and the expiry message alone.
                    if (lookRedPkg.mRedPkgInfo.isOwn && lookRedPkg.mRedPkgInfo.redPkgState != IMRedPkgMdl.RedPkgState.STATE_PAST_DUE.getStateNumber()) {

                        if (!lookRedPkg.mRedPkgInfo.IfExpired) {
                            continueButton.setVisibility(View.VISIBLE);
                            ownMsgText.setText(R.string.redpkg_own_unget);
                        } else {
                            continueButton.setVisibility(View.GONE);
                            ownMsgText.setText(R.string.redpkg_own_outTime);
                        }
                        ownMsgText.setVisibility(View.VISIBLE);
                    } else if (lookRedPkg.mRedPkgInfo.isOwn) {
                        // 已过期未被抢完
                        ownMsgText.setText(R.string.redpkg_own_outTime);
                        ownMsgText.setVisibility(View.VISIBLE);
                    }
                }
                setAdapter(new GrabRedPkgAdapter(ShowResultRab.this, lookRedPkg.grabPeopleList));
            } else if (lookRedPkg.mRedPkgInfo.isOwn && lookRedPkg.mRedPkgInfo.redPkgState != IMRedPkgMdl.RedPkgState.STATE_PAST_DUE.getStateNumber()) {
                grabTitleText.setText("已领取" + lookRedPkg.mRedPkgInfo.receivedNumber + "/"
                        + lookRedPkg.mRedPkgInfo.number + "个，共"
                        + lookRedPkg.mRedPkgInfo.ReceivedTotalAmount + "/"
                        + lookRedPkg.mRedPkgInfo.amount + "元");
                continueButton.setVisibility(lookRedPkg.mRedPkgInfo.IfExpired ? View.GONE : View.VISIBLE);
                grabTitleText.setVisibility(View.VISIBLE);
                ownMsgText.setText(lookRedPkg.mRedPkgInfo.IfExpired ? R.string.redpkg_own_outTime : R.string.redpkg_own_unget);
                ownMsgText.setVisibility(View.VISIBLE);
            }
        }

        // The range is only measured when the record list is shown. The listener removes itself
        // after the first layout pass, which scrolls to the top and measures the range.
        if (grabList.getVisibility() == View.VISIBLE) {
            grabList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    grabList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    scrollView.scrollTo(0, 0);
                    // Example: header background 600 px, round avatar 160 px and title bar 120 px
                    // give 600 - 80 - 120 = 400, so alphaFactor is 255 / 400 = 0.6375.
                    scrollRange = headBgView.getMeasuredHeight() - headerImg.getMeasuredHeight() / 2 - mTitleView.getMeasuredHeight();
                    alphaFactor = (float) 255 / scrollRange;
                }
            });
        }
        // onScrolled is called with the current offset and maps it onto the title bar colour.
        scrollView.setOnScrollChangeListener(this);
        // 发红包按钮
        continueButton.setOnClickListener(this);
        // The 5031 command is dispatched through Facede with the packet id as its data; no result
        // from it is handled in this activity.
        if (mType == 4) {
            ICommand baseResponseCommand = new ICommand(5031);
            baseResponseCommand.setData(lookRedPkg.mRedPkgInfo.redPkdId);
            Facede.getInstance().sendCommand(baseResponseCommand);
        }
    }

    /**
     * Every row is built up front with a null convertView and added as a child of the
     * LinearLayout, so there is no row recycling and every record is inflated. A null or empty
     * adapter adds nothing.
     */
    private void setAdapter(BaseAdapter adapter) {
        if (adapter == null || adapter.getCount() < 1)
            return;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, grabList);
            grabList.addView(view, params);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when the packet data is missing; a recreated activity then finds no
        // "data" and finishes itself in initView.
        if (this.lookRedPkg != null) {
            outState.putInt("code", mType);
            outState.putSerializable("data", lookRedPkg);
            outState.putBoolean("boolean_key", isContinueSend);
        }
        super.onSaveInstanceState(outState);
    }

    @EWidget(id = R.id.mList)
    private LinearLayout grabList;

    @Override
    public void onScrolled(int x, int y) {
        // Within the measured range, alpha grows linearly up to the halfway point and then jumps
        // to fully opaque. With scrollRange 400, y = 100 gives alpha (int) 63.75 = 63, y = 200
        // gives 127, and y = 201 gives 255.
        if (y >= 0 && y < scrollRange) {
            //随着滑动改变标题栏颜色透明度
            if (y > scrollRange / 2) {
                mTitleView.setBackGroup(Color.argb(255, 228, 83, 63));
            } else {
                mTitleView.setBackGroup(Color.argb((int) (alphaFactor * y), 228, 83, 63));
            }
        } else if (y < 0) {
            mTitleView.setBackGroup(Color.TRANSPARENT);
        } else if (y > scrollRange / 2) {
            mTitleView.setBackGroup(Color.argb(255, 228, 83, 63));
        }
    }

    /***********
     * 发送IM红包消息
     ****************/
    @Override
    public void onHandBack(Object args, int nResultCode) {
        super.onHandBack(args, nResultCode);
        // 8032 is the result code handled as a successful continue-send request. The progress
        // dialog is closed first, so it also goes away when the IM user check fails.
        if (nResultCode == 8032) {
            dismissProgress();
            if (target != null) {
                if (AccountUtil.getInstance().getUser() == null || !AccountUtil.getInstance().getUser().isValid()) {
                    showToast("IM登录失败，请重新登录后尝试");
                    return;
                }
                ChatMessage chatMessage = new ChatMessage();
                // These defaults describe a one-to-one chat; only a group_info target switches the
                // id source, the group type and the group flag.
                int group_type = E_GROUP_TYPE.TYPE_UNKNOWN_GROUP.getValue();
                boolean isGroup = false;
                chatMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue());
                chatMessage.setRedPkgId(lookRedPkg.mRedPkgInfo.redPkdId);
                chatMessage.setRedPkgMsg(lookRedPkg.mRedPkgInfo.desc);
                int targetId = 0;
                if (target instanceof UserInfo) {
                    targetId = ((UserInfo) target).getmId();
                } else if (target instanceof group_info) {
                    group_info info = (group_info) target;
                    // The group id is read as an int through ByteStrUtil for forwarding, while
                    // continueSend received it as a String built with String.valueOf.
                    targetId = ByteStrUtil.intValue(info.group_id);
                    group_type = info.group_type;
                    isGroup = true;
                }
                //发送
                MsgTranSendUtil.tranSendMsg(OnLineApplication.getContext(), chatMessage, targetId, isGroup, group_type);
            }
        }
    }

    @Override
    public void onHandCommand(int commandId, Object args) {
        super.onHandCommand(commandId, args);
        // 5029 is the only command this activity registers for. It delivers the target picked in
        // the friend/group list, which is kept in target for the message step that follows.
        if (commandId == 5029) {
            if (args != null) {
                target = args;
                if (args instanceof UserInfo) {
                    // A user target is sent by its business id, whereas the chat message later
                    // uses the id from getmId.
                    continueSend(((UserInfo) args).getBusinessId());
                } else if (args instanceof group_info) {
                    continueSend(String.valueOf(((group_info) args).group_id));
                }
            }
        }
    }

    @Override
    public void onException(int nCode, int protocol, String errorMsg) {
        super.onException(nCode, protocol, errorMsg);
        // Any request failure closes the progress dialog; a toast appears only when the error
        // message is non-empty.
        dismissProgress();
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        }
    }

    /**
     * Created on first use with this activity's mediatorName and reused for later sends.
     */
    private RedPkgController redPkgController;

    /**
     * Shows a progress dialog and submits the continue-send request for the current packet. The
     * dialog is closed by onHandBack on result 8032 or by onException on failure.
     */
    private void continueSend(String targetId) {
        if (redPkgController == null) {
            redPkgController = new RedPkgController(mediatorName);
        }

        showProgress("正在继续发送....");
        // 提交继续发红包
        redPkgController.continueSendRedPkg(targetId, lookRedPkg.mRedPkgInfo.redPkdId);
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Registers for 5029 so the picker's selection reaches onHandCommand.
        return new int[]{5029};
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue_send:
                // 进入选择群和好友列表
                Intent intent = new Intent(this, MyFriendActivity.class);
                // Opens the picker in the mode for choosing a single group or user. Its selection
                // comes back through command 5029 rather than an activity result.
                intent.putExtra("type", MyFriendActivity.DISPLY_TYPE.SINGL_GROUP_OR_USER.getValue());
                startActivity(intent);
                break;
        }
    }
}
