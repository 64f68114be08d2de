/*
 * Shows every picture message of one chat session as photo lists grouped by calendar day. On
 * creation it reads the session id from the intent and loads picture-type messages from the local
 * message database. It folds them into date groups and hands those to the list adapter. When the
 * adapter reports no rows, it switches to the empty-data layout.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_CHAT_TYPE;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.ui.adapter.GroupPhotoListAdapter;
import com.raldefen.onlinefinance.im.ui.adapter.GroupPhotoListAdapter.PhotoDateGroup;
import com.raldefen.onlinefinance.im.ui.adapter.GroupPhotoListAdapter.PhotoItem;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupChatPhotoActivity extends BelvoRiaBaseActivity{
    private String sessionId;
    private ListView listView;
    private LinearLayout noDataLayout;
    private GroupPhotoListAdapter photoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_photo);
        init();
    }

    private void init() {
        // The launching intent must carry extras with "sessionID"; on an intent without extras,
        // getExtras() gives null and this chain fails.
        sessionId = getIntent().getExtras().getString("sessionID");
        listView = (ListView) findViewById(R.id.listView);
        noDataLayout = (LinearLayout) findViewById(R.id.layNoData);

        MessageDb messageDb = MessageDb.getDb(OnLineApplication.getContext());
        // Fetches only messages of the picture chat type for this session, with 0 and 100000 as
        // the range arguments.
        List<ChatMessage> lists = messageDb.getChatListByType(E_CHAT_TYPE.TYPE_CHAT_PIC.getValue(), sessionId, 0, 100000);
        List<PhotoDateGroup> photos = groupMessagesByDate(lists);
        photoAdapter = new GroupPhotoListAdapter(this, photos);
        listView.setAdapter(photoAdapter);
        if (photoAdapter.getCount() < 1){
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Walks the messages in the given order and starts a new group whenever a message's formatted
     * day differs from the previous one, so only consecutive same-day messages share a group. For
     * days A, A, B, A the result is three groups: A with two photos, B with one, A with one. An
     * empty list yields no groups. Any exception ends the walk and returns the groups completed so
     * far.
     */
    private List<PhotoDateGroup> groupMessagesByDate(List<ChatMessage> lists){
        List<PhotoDateGroup> groups = new ArrayList<>();
        List<PhotoItem> photoList = null;
        String compareDate = null;
        PhotoDateGroup dateGroup = null;
        try{
            for (int i = 0; i < lists.size(); i++){
                ChatMessage mos = lists.get(i);
                PhotoItem item = new PhotoItem();
                item.smallUrl = mos.getPicThumbUrl();
                item.url = mos.getPicUrl();

                // 按日期分组
                String mdate = DateUtil.formtYMD(new Date(mos.getDisplayTime()));
                // The first message opens the first group; compareDate is still null, so the
                // day-change check below cannot close a group yet.
                if(i == 0){
                    photoList = new ArrayList<>();
                    dateGroup = buildDateGroup(mdate, photoList);
                }

                // On a day change, the finished group is stored and a fresh list and group begin
                // with this message's day.
                if(!mdate.equals(compareDate) && compareDate != null){
                    groups.add(dateGroup);
                    photoList = new ArrayList<>();
                    dateGroup = buildDateGroup(mdate, photoList);
                }
                photoList.add(item);
                compareDate = new String(mdate);

                // The group being filled is only added at the next day change or here, so this
                // check stores the last group.
                if(i == lists.size() - 1)
                    groups.add(dateGroup);
            }
        }catch(Exception e){

        }

        return groups;
    }

    private PhotoDateGroup buildDateGroup(String date, List<PhotoItem> photos){
        PhotoDateGroup group = new PhotoDateGroup();
        group.date = date;
        group.photos = photos;
        return group;
    }


}
