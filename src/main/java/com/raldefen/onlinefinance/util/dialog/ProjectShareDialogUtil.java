/*
 * Shows a bottom sheet for sharing one loan project, then sends the project either to chats or to
 * a circle post screen. The constructors turn a ProjectMdl or BidDetailBean into a
 * ShareProjectBean kept in mProject. shareProject opens the sheet, and ShareActItem connects its
 * two rows to onClick. Choosing friends starts RecentChatMsg for a result, so the host Activity
 * has to pass its onActivityResult on to this object. That method opens a confirm dialog, and
 * confirming sends a project-share message, plus an optional text message, to each chosen chat.
 */
package com.raldefen.onlinefinance.util.dialog;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.CallBackInterface;
import com.raldefen.onlinefinance.bean.ProjectMdl;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.bean_cg.bid.BidDetailBean;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.RecentChatMsg;
import com.raldefen.onlinefinance.im.ui.activity.circle.CirclePostBaseActivity;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.belvoria.dialog.ContentDialog;
import com.belvoria.dialog.view.ViewItem;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectShareDialogUtil implements View.OnClickListener {
    /**
     * Request code for the RecentChatMsg launch; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int SHARE_TO_CHAT = 1999;
    private CallBackInterface callBack = null;
    private Activity mContext;
    private ContentDialog mShareDialog;
    /**
     * Stays null when the no-arg or Activity-only constructor is used; shareToCircle then returns
     * early, and the confirm dialog receives null through show(mProject).
     */
    private ShareProjectBean mProject;

    public ProjectShareDialogUtil(Activity mContext, ProjectMdl prj) {
        this.mContext = mContext;
        mProject = getShareProject(prj);
    }

    public ProjectShareDialogUtil(Activity mContext, BidDetailBean prj) {
        this.mContext = mContext;
        mProject = getShareProjectNew(prj);
    }

    public ProjectShareDialogUtil() {
    }

    public ProjectShareDialogUtil(Activity mContext) {
        this.mContext = mContext;
    }

    public void shareProject() {
        // The dialog is kept in a field because onClick later has to dismiss it, after the user
        // picks a row.
        mShareDialog = ContentDialog.create(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.px2), 0xfff0f0f0);
        // One item whose layout holds the layoutFriend and layoutCircle rows; its id is 0 and its
        // value is an empty string, and initView does not read the value.
        mShareDialog.appendItem(new ShareActItem(0, R.layout.view_bid_share_project, ""));
        mShareDialog.showFromBottom();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutFriend:
                mShareDialog.dismiss();
                Intent mIntent = new Intent(v.getContext(), RecentChatMsg.class);
                // The launch goes through mContext, so the picked chats arrive in the Activity's
                // onActivityResult and reach this class only if that Activity calls the method
                // below.
                mContext.startActivityForResult(mIntent, SHARE_TO_CHAT);
                break;
            case R.id.layoutCircle:
                mShareDialog.dismiss();
               shareToCircle();
                break;
        }
    }

    /**
     * Ignores any result that is not RESULT_OK, does not carry SHARE_TO_CHAT, or has a null
     * Intent; in those cases no dialog is opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == SHARE_TO_CHAT) {
            if (data != null) {
                // Declared final so the listener can read the extras later, when the user
                // confirms.
                final Bundle bd = data.getExtras();
                ShareDialog shareDialog = new ShareDialog(mContext);
                shareDialog.setInnerView(R.layout.share_project_dialog);
                shareDialog.addDialogWidth(mContext.getResources().getDimensionPixelSize(R.dimen.dip280))
                        .addOnDialogActListener(new ShareDialog.OnDialogListener() {

                            @Override
                            public boolean okBtnClick(ShareDialog dialog, ShareProjectBean bean, String cmt) {
                                // The extras are read only when OK is tapped. A group chat gets
                                // one send to chatId with its groupType. A single chat gets one
                                // send for each non-null friend, with groupType -1. With any other
                                // chatType, or a null bean, nothing is sent, and the method still
                                // returns true.
                                int chatType = bd.getInt("chatType");
                                if (bean != null) {
                                    if (MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue() == chatType) {
                                        int groupType = bd.getInt("groupType");
                                        int chatId = bd.getInt("chatId");
                                        sendMsg(chatId, chatType, groupType, bean, cmt);
                                        Logs.v("tx是什么东西", "群聊" + cmt);
                                    } else if (MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue() == chatType) {
                                        // If the "choose_friends" extra is missing, lists is null
                                        // and no message goes out.
                                        ArrayList<UserInfo> lists = (ArrayList<UserInfo>) bd.getSerializable("choose_friends");
                                        if (lists != null) {
                                            for (int i = 0; i < lists.size(); i++) {
                                                UserInfo userInfo = lists.get(i);
                                                if (userInfo != null) {
                                                    sendMsg(userInfo.getmId(), chatType, -1, bean, cmt);
                                                    Logs.v("tx是什么东西", "单聊" + cmt);
                                                }
                                            }
                                        }
                                    }
                                }

                                return true;
                            }

                            @Override
                            public boolean cancelBtnClick(ShareDialog dialog) {
                                return true;
                            }

                            @Override
                            public void dismissed(ShareDialog dialog) {

                            }
                        }).show(mProject);
            }
        }
    }

    /**
     * Any chatType other than the group value is treated as a single chat when the session key is
     * built. The share message is sent first. A plain text message holding disPlayTxt follows only
     * when that text is non-empty, so for "nice" two messages go to the same session.
     */
    private void sendMsg(int chatId, int chatType, int groupType, ShareProjectBean bean, String disPlayTxt) {
        String session = MessageContainer.SESSION.sessionCreator(chatId, chatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue() ?
                MessageContainer.CHAT_TYPE.GROUP_CHAT : MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        // buildBasicInfo is called again for the text message, so each message gets its own
        // timestamp and msgId.
        ChatMessage chatMessage = buildBasicInfo(session, chatId, chatType);
        chatMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue());
        chatMessage.setShareType(E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_PROJECT.getValue());

        // The project fields travel as a JSON string inside the share message, not as separate
        // message fields.
        chatMessage.setShareJson(createJsonData(bean));
        MsgTranSendUtil.tranSendMsg(mContext, chatMessage, chatId, chatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue(), groupType, true);

        // 另外发一条文本消息
        if (!TextUtils.isEmpty(disPlayTxt)) {
            ChatMessage textMessage = buildBasicInfo(session, chatId, chatType);
            textMessage.setText(disPlayTxt);
            textMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue());
            MsgTranSendUtil.tranSendMsg(mContext, textMessage, chatId, chatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue(), groupType, false);
        }
    }

    /**
     * Copies the nine bean fields under fixed keys. If put throws a JSONException, it is logged
     * and the keys added before that point are still returned. The caller has already checked that
     * bean is not null.
     */
    private String createJsonData(ShareProjectBean bean) {
        JSONObject json = new JSONObject();

        try {
            json.put("projectId", bean.getProjectId());
            json.put("borrowUserAvatar", bean.getHeadImage());
            json.put("projectName", bean.getProjectTitle());
            json.put("borrowSum", bean.getBorrowAmount());
            json.put("borrowRate", bean.getInterestRate());
            json.put("guaranteeRate", bean.getGuarantorRate());
            json.put("borrowDeadline", bean.getDeadline());
            json.put("projectType", bean.getProjectType());
            json.put("deadlineUnit", bean.getDeadlineUnit());
        } catch (JSONException e) {
            Logs.logE(e);
        }
        return json.toString();
    }

    private void shareToCircle() {
        if (mProject == null) {
            return;
        }
        // The circle screen opens only when VerifyUtil.dialogOpenAnyoneDeposit returns true; when
        // it returns false, the tap does nothing more here.
        if (VerifyUtil.dialogOpenAnyoneDeposit(mContext)) {
            Intent intent = new Intent(mContext, CirclePostBaseActivity.class);
            Bundle bundle = new Bundle();
            // The screen receives type 2 and the ShareProjectBean itself under "object", so
            // ShareProjectBean has to stay Serializable.
            bundle.putInt("type", 2);
            bundle.putSerializable("object", mProject);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Reads every field except the ids from project.ProjectInfo, so a null ProjectInfo throws
     * here. The numeric ProjectId becomes a string for the bean.
     */
    private ShareProjectBean getShareProject(ProjectMdl project) {
        ShareProjectBean mShareProjectBean = new ShareProjectBean(project.ProjectInfo.HeadImg, project.ProjectInfo.Title, project.ProjectInfo.GuaranteeRate, project.ProjectInfo.InterestRate, project.ProjectInfo.Amount, project.ProjectInfo.UserId,
                project.ProjectInfo.Deadline, String.valueOf(project.ProjectId), project.ProjectStatusId, project.ProjectInfo.ProjectType,
                project.ProjectInfo.DeadlineUnit);
        return mShareProjectBean;
    }

    /**
     * Works on a clone, so the caller's BidDetailBean is never changed. The rate is multiplied by
     * 100, projectType 1 becomes 4, and deadlineUnit 1 becomes 0; all other values pass through as
     * they are. loanUsage fills the title slot, and the guarantee rate is always 0.
     */
    private ShareProjectBean getShareProjectNew(BidDetailBean project) {

        ShareProjectBean mShareProjectBean = null;
        try {
            BidDetailBean clone = project.clone();
            // Example: a yearInterestRate of 0.085 becomes 8.5 in the shared bean.
            clone.yearInterestRate = clone.yearInterestRate * 100;
            if (clone.projectType == 1) {
                clone.projectType = 4;
            }
            if (clone.deadlineUnit == 1) {
                clone.deadlineUnit = 0;
            }
            mShareProjectBean = new ShareProjectBean(clone.headImage, clone.loanUsage, 0,
                    clone.yearInterestRate, clone.contractAmount,
                    clone.userId, clone.deadline,
                    String.valueOf(clone.projectId), clone.status, clone.projectType,
                    clone.deadlineUnit);
        } catch (CloneNotSupportedException e) {
            // If cloning is not supported, the original values are used without conversion: 0.085
            // stays 0.085, and projectType and deadlineUnit are not remapped.
            mShareProjectBean = new ShareProjectBean(project.headImage, project.loanUsage, 0,
                    project.yearInterestRate, project.contractAmount,
                    project.userId, project.deadline,
                    String.valueOf(project.projectId), project.status, project.projectType,
                    project.deadlineUnit);
        }
        return mShareProjectBean;
    }

    /**
     * An inner class, not a static one, so initView can register the enclosing
     * ProjectShareDialogUtil as the click listener.
     */
    class ShareActItem extends ViewItem {

        public ShareActItem(int id, int layoutId, Object value) {
            super(id, layoutId, value);
        }

        @Override
        public void initView(View patern, Object value) {
            // Both ids must exist in view_bid_share_project; otherwise findViewById returns null
            // and setting the listener throws.
            View layoutCircle = patern.findViewById(R.id.layoutCircle);
            View layoutFriend = patern.findViewById(R.id.layoutFriend);
            layoutCircle.setOnClickListener(ProjectShareDialogUtil.this);
            layoutFriend.setOnClickListener(ProjectShareDialogUtil.this);
        }
    }

    /**
     * Fills the fields every outgoing message shares: outgoing direction, SENDING state, database
     * id 0, and the account id of the current AccountUtil user as sender. A single clock reading
     * serves as the send time, the display time and the seed for msgId.
     */
    private ChatMessage buildBasicInfo(String session, int chatId, int chatType) {
        long time = System.currentTimeMillis();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
        chatMessage.setSession(session);
        chatMessage.setSendTime(time);
        chatMessage.setDataBaseId(0);
        chatMessage.setSenderID(AccountUtil.getInstance().getUser().getAccountId());
        chatMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
        chatMessage.setChatId(chatId);
        chatMessage.setChatType(chatType);
        chatMessage.setDisplayTime(time);
        // msgId is the millisecond time multiplied by 1000; for example, a time of 5 gives 5000.
        // Two calls in the same millisecond would get the same msgId.
        chatMessage.setMsgId(time * 1000);
        return chatMessage;
    }


    /**
     * Overwrites any earlier callback; a null argument is stored as is.
     */
    public void setCallBack(CallBackInterface callBack) {
        this.callBack = callBack;
    }

}
