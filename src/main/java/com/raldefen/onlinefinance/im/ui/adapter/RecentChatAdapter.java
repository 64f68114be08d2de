package com.raldefen.onlinefinance.im.ui.adapter;

import EnumDefinition.E_MSG_BLOCK_TYPE;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.ui.activity.touch.TouchSwipeListener;
import com.raldefen.onlinefinance.im.ui.view.ProRecentItemView;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ack;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.view.NumberRedView;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Recent chat list. Each row looks up its group in GroupCache by chat id; a row whose group is not
 * cached queries the server and fills itself when the reply arrives.
 */
public class RecentChatAdapter extends BaseAdapter {
    private List<ChatSession> sessions;

    private Context context;
    
    private boolean hasUnread;
    
    private NumberRedView unreadView;
    private query_group_info_ack groupInfoAck;
    private HashSet<Integer> pendingIds=new HashSet<>();

    
    public RecentChatAdapter(Context context,
                             List<ChatSession> sessions) {
        this.context = context;
        this.sessions = sessions;
        // A null list becomes empty so that getCount works before setSessions is called.
        if (this.sessions == null)
            this.sessions = new ArrayList<>();
    }
    

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSession(position);
    }

    public ChatSession getSession(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatSession session = sessions.get(position);
        View view = convertView;
        if (view == null) {
            // ProRecentItemView builds its own content, so no inflater is needed and the view
            // itself holds the row's children.
            view = new ProRecentItemView(parent.getContext());
        }
        final ProRecentItemView itemView = (ProRecentItemView) view;
        final int unreadCount = session.getUnreadNum();
        // unreadView and hasUnread are fields, so they refer to whichever row was bound last.
        unreadView= (NumberRedView) itemView.findViewById(R.id.tvMessageListitemNumber);
        
        group_info groupInfo= GroupCache.getInstance().findGroupById(OnLineApplication.getContext(),session.getChatId());
        if (groupInfo!=null) {
			// Muted groups pass true as the badge flag and get no drag-to-dismiss listener on the
			// count.
			if (ByteStrUtil.intValue(groupInfo.isShield)== E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE.getValue()) {//表示开启了免打扰的
                 itemView.setItem(
                        ByteStrUtil.avoidNull(groupInfo.avatar_url),
                        ByteStrUtil.avoidNull(groupInfo.group_name),
                        session.getLastMessage(), session.getLastTime(),
                        unreadCount, true, session.getIsSetTop(),ByteStrUtil.intValue(groupInfo.bizType));
			}else {
				pendingIds.clear();
				// Only non-muted rows with at least one unread message show the draggable red
				// count.
				if (unreadCount>0) {
					hasUnread =true;
				}else {
					hasUnread =false;
				}
				unreadView.setVisibility(hasUnread?View.VISIBLE:View.GONE);
                 itemView.setItem(
                        ByteStrUtil.avoidNull(groupInfo.avatar_url),
                        ByteStrUtil.avoidNull(groupInfo.group_name),
                        session.getLastMessage(), session.getLastTime(),
                        unreadCount, false, session.getIsSetTop(),ByteStrUtil.intValue(groupInfo.bizType));
                if (hasUnread) {
					unreadView.setTag(unreadCount);
					// Dismissing the red count sets the session's unread count to 0 and sends
					// command 5006. Every drag end refreshes the list so the rows rebind.
					TouchSwipeListener listener =new TouchSwipeListener(context, unreadView) {
						@Override
						public void onDismiss(PointF downPP) {
							super.onDismiss(downPP);
							ChatSessionManager.getInstance().updateUnreadNum(session.getSessionId(),0);
							ICommand iCommand=new ICommand(5006);
							Facede.getInstance().sendCommand(iCommand);
						}


						@Override
						public void onDragEnd(boolean isDeleteMode) {
							super.onDragEnd(isDeleteMode);
							RecentChatAdapter.this.notifyDataSetChanged();
						}
					};
					unreadView.setOnTouchListener(listener);
				}

            }
        }else {
            // The group is not cached yet, so the row is filled from the query callback instead of
            // during this bind.
            IMessage gq= IMRequestBuilder.buildQueryGroupInfoMessage(session.getChatId(), new RequestCallback() {
                @Override
                public void successFul(Object info) {
                    groupInfoAck= (query_group_info_ack) info;
                    if (groupInfoAck!=null&&groupInfoAck.ginfo!=null) {
                        group_info ginfo=groupInfoAck.ginfo;
                        String avatar=ByteStrUtil.avoidNull(ginfo.avatar_url);
                        String groupName=ByteStrUtil.avoidNull(ginfo.group_name);
                        itemView.setItem(avatar,groupName,session.getLastMessage(), session.getLastTime(), unreadCount, false, session.getIsSetTop());
                    }


                }

                @Override
                public void fail(int state, String error1, String error2) {
                    // On failure the row shows an empty avatar and 请退出重试 as its name, but keeps
                    // the last message and time.
                    itemView.setItem("","请退出重试",session.getLastMessage(), session.getLastTime(), unreadCount, false, session.getIsSetTop());
                    Logs.v("服务器错误","状态码"+state+"错误1:"+error1+"错误2:"+error2);
                }
            });
            IMClient.getInstance().sendMessage(gq);
        }

        // Only the last row shows its bottom line.
        if (position == getCount() - 1) {
            itemView.setBottomLineVisible(true);
        } else {
            itemView.setBottomLineVisible(false);
        }
        return view;
    }


    /**
     * Keeps the caller's list as is, without copying it and without turning null into an empty
     * list.
     */
    public void setSessions(List<ChatSession> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }
}
