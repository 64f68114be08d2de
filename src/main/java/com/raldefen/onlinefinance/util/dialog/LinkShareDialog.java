/*
 * Asks the user to confirm sharing a link card into chats, then sends it as chat messages. One
 * constructor targets a single chat by id and group type; the other takes a list of users, each
 * sent to separately with group type -1. showDialog must be called before the confirm button is
 * pressed, since it stores the share bean the click handler serializes. On confirm, the title,
 * content, image URL and share URL go into a JSON string, shareToFriends builds and hands off a
 * share message plus an optional remark text message per recipient, and the callback is notified
 * once before the dialog closes.
 */
package com.raldefen.onlinefinance.util.dialog;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.share.ShareBusinessBean;
import com.belvoria.dialog.base.IDialog;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;

import org.json.JSONObject;

public class LinkShareDialog extends IDialog implements View.OnClickListener {


    private ImageView mIconIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mCancleBtn;
    private TextView mOkBtn;
    private EditText mRemarkEt;
    private Context mContext;

    /**
     * Optional; when null, nobody is told that the sends were handed off.
     */
    private LinkShareCallback mCallback;
    private ShareBusinessBean mShareBean;
    private int chatType;
    private int groupType;
    /**
     * Used only when mUserList is null or empty; otherwise the ids of the listed users are the
     * recipients.
     */
    private int chatId;
    private ArrayList<UserInfo> mUserList;

    public LinkShareDialog(Context context, int chatType, int groupType, int chatId) {
        super(context, R.style.mydialog);
        this.mContext = context;
        this.chatType = chatType;
        this.groupType = groupType;
        this.chatId = chatId;
    }

    public LinkShareDialog(Context context, int chatType, int groupType, ArrayList<UserInfo> userList) {
        super(context, R.style.mydialog);
        this.mContext = context;
        this.chatType = chatType;
        this.groupType = groupType;
        this.mUserList = userList;
    }

    @Override
    public void initView(View view) {

        mIconIv = (ImageView) view.findViewById(R.id.iconIv);
        mTitleTv = (TextView) view.findViewById(R.id.dialog_title);
        mContentTv = (TextView) view.findViewById(R.id.contentTv);
        mRemarkEt = (EditText) view.findViewById(R.id.et_edit);
        mCancleBtn  = (Button) view.findViewById(R.id.cancelBtn);
        mOkBtn = (Button) view.findViewById(R.id.okBtn);

        mCancleBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);

    }

    /**
     * Forwards the value to IDialog.setWidth and returns this so the call can be chained after
     * construction.
     */
    public LinkShareDialog addDialogWidth(int padding) {
        super.setWidth(padding);
        return this;
    }

    @Override
    protected void clearCacheView() {
        super.clearCacheView();
    }

    public void setShareCallback(LinkShareCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelBtn:
                dismiss();
                break;
            case R.id.okBtn:
                // If a put throws, the error is logged and the JSON built up to that point is
                // still sent.
                JSONObject object = new JSONObject();
                try {
                    object.put("title", mShareBean.title);
                    object.put("content",mShareBean.mShareContent);
                    object.put("imageUrl",mShareBean.mShareImageUrl);
                    object.put("shareUrl", mShareBean.mShareUrlView);
                } catch (Exception e) {
                    Logs.logE(e);
                }
                // The remark is read once and sent after the link to every recipient; an empty box
                // sends no text message.
                String content = mRemarkEt.getText().toString();

                if (mUserList != null && mUserList.size() > 0) {
                    for (int i = 0; i < mUserList.size(); i++) {
                        // Each listed user gets the constructor's chat type but group type -1, not
                        // the stored groupType.
                        shareToFriends(mUserList.get(i).getmId(),chatType,-1,object.toString(),content);
                    }
                } else {
                    shareToFriends(chatId, chatType, groupType, object.toString(), content);
                }

                // Called after the send calls return, without looking at their outcome.
                if (mCallback != null) {
                    mCallback.shareSuccess();
                }
                dismiss();
                break;
        }
    }

    /**
     * Stores the bean that the confirm click serializes, then fills the title, the content and a
     * thumbnail that FinalBitmap loads from the share image URL.
     */
    public void showDialog(ShareBusinessBean shareBean) {
        show();
        mShareBean = shareBean;
        mTitleTv.setText(shareBean.title);
        mContentTv.setText(shareBean.mShareContent);
        FinalBitmap finalBitmap = FinalBitmap.create(mContext);
        BitmapDisplayConfig displayConfig = finalBitmap.loadDefautConfig();
        displayConfig.setCornerPx(6);
        displayConfig.setLoadfailBitmapRes(R.drawable.ic_default);
        displayConfig.setLoadingBitmapRes(R.drawable.ic_default);
        finalBitmap.display(mIconIv, shareBean.mShareImageUrl);

    }


    public interface LinkShareCallback {
        void shareSuccess();
    }

    /**
     * 转发给好友
     */
    private void shareToFriends(int friendId,int currentChatType, int currentGroupType,
                                String shareJson,String remark) {
        // Builds a group session only when the chat type equals GROUP_CHAT's value; every other
        // chat type is treated as a single chat.
        String session = "";
        if (currentChatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
            session = MessageContainer.SESSION.sessionCreator(friendId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
        } else {
            session = MessageContainer.SESSION.sessionCreator(friendId, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        }
        ChatMessage chatMessage = buildBasicInfo(session, friendId, currentChatType);
        chatMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue());
        chatMessage.setShareType(E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_LINK_URL.getValue());
        chatMessage.setShareJson(shareJson);

        // The link goes out first as a share-type message carrying the JSON; the group flag here
        // uses the same GROUP_CHAT test as the session.
        MsgTranSendUtil.tranSendMsg(mContext, chatMessage, friendId, currentChatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue(), currentGroupType);

        //转发文本留言
        if (!TextUtils.isEmpty(remark)) {
            // The remark is a separate text message with its own timestamp and id, built for the
            // same session and recipient and sent through the overload that takes an extra false
            // argument.
            ChatMessage textMessage = buildBasicInfo(session, friendId, currentChatType);
            textMessage.setText(remark);
            textMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue());
            MsgTranSendUtil.tranSendMsg(mContext,textMessage,friendId,currentChatType == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue(),currentGroupType,false);
        }
    }


    /**
     * Fills the fields both message kinds share: outgoing direction, sending state, session,
     * recipient and chat type, with send and display time both set to the same current
     * millisecond.
     */
    private ChatMessage buildBasicInfo(String session, int friendId, int chatType) {
        long time = System.currentTimeMillis();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
        chatMessage.setSession(session);
        chatMessage.setSendTime(time);
        chatMessage.setDataBaseId(0);//无本地生成的消息主键id
        chatMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
        chatMessage.setChatId(friendId);//设置消息接受者
        chatMessage.setChatType(chatType);
        chatMessage.setDisplayTime(time);

        // The id is the timestamp times 1000, so a time of 1234 ms gives the id 1234000.
        long msgId = time * 1000;
        chatMessage.setMsgId(msgId);

        return chatMessage;
    }
}
