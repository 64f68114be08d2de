package com.raldefen.onlinefinance.new_im.util;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.model.SearchMdl;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.new_im.db.MessageDb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地搜索：好友和聊天记录
 */
public class SearchUtil {

    /**
     * 昵称或备注名包含关键字的好友，每人一项(type 101)
     */
    public static List<SearchMdl> searchUserInfo(String keyword) {
        List<SearchMdl> result = new ArrayList<SearchMdl>();
        List<UserInfo> users = FriendDbHelper.getInstance(OnLineApplication.getContext()).searchUserByLike(keyword);
        for (UserInfo user : users) {
            SearchMdl item = new SearchMdl();
            item.setType(101);
            item.setUser(user);
            result.add(item);
        }
        return result;
    }

    /**
     * 包含关键字的聊天记录，每个会话一项(type 202)：带该会话最新的一条匹配消息，
     * 匹配条数放在消息的 redPkgId 中(搜索结果列表按它显示"n条相关聊天记录")
     */
    public static List<SearchMdl> searchMessage(String keyword) {
        List<ChatMessage> messages = MessageDb.getDb(OnLineApplication.getContext()).searchTextMessages(keyword);
        Map<String, ChatMessage> latest = new LinkedHashMap<String, ChatMessage>();
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        // 消息按时间从旧到新，最后放入的即最新的一条
        for (ChatMessage message : messages) {
            String session = message.getSession();
            latest.remove(session);
            latest.put(session, message);
            Integer count = counts.get(session);
            counts.put(session, count == null ? 1 : count + 1);
        }
        List<SearchMdl> result = new ArrayList<SearchMdl>();
        for (Map.Entry<String, ChatMessage> entry : latest.entrySet()) {
            ChatMessage message = entry.getValue();
            message.setRedPkgId(counts.get(entry.getKey()));
            SearchMdl item = new SearchMdl();
            item.setType(202);
            item.setMessage(message);
            result.add(0, item);
        }
        return result;
    }
}
