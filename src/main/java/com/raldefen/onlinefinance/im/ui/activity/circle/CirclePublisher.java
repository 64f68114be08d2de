/*
 * Base for the post editor modules. It inflates the module's layout into the given parent and
 * creates one MessageContent and one TargetUser, which subclasses fill and then attach to the
 * message they publish. Subclasses supply state saving, validation, picker results and publishing,
 * and call setAtUsers and setLocationInfo to fill the shared objects.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.circle.new30.MessageContent;
import com.raldefen.onlinefinance.im.model.circle.new30.TargetUser;
import com.raldefen.onlinefinance.util.StringUtil;

import java.util.List;

/**
 * Description：说说抽象父类
 */
public abstract class CirclePublisher {
   public View mRootView;
   public Context mContext;
   protected MessageContent content;
   protected TargetUser targetUser;
   // Names the share holders use for the same two objects.
   protected MessageContent mMessageContent;
   protected TargetUser mTargetUser;

    public CirclePublisher(Context context, ViewGroup parent, int resource) {
        this.mContext = context;
        inflateRootView(parent, resource);
        // Created once per publisher, so every publish call fills these same objects.
        content = new MessageContent();
        targetUser = new TargetUser();
        mMessageContent = content;
        mTargetUser = targetUser;
    }

    private void inflateRootView(ViewGroup parent, int resource) {
        // With attachToRoot set to true, inflate returns the parent, so mRootView is the parent
        // ViewGroup and findViewById on it searches the whole parent.
        mRootView = LayoutInflater.from(mContext).inflate(resource, parent, true);
    }

    public abstract void loadData();

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract boolean hasContent(String input);

    public abstract boolean validate(String input);

    public abstract void clearImageUrls();

    public abstract void handleCallback(Object result);

    public abstract void publish(String message, MyLocationPoiSearchInfo locationInfo, List<UserInfo> atFriends);

    public abstract void onActivityResultData(Intent data);

    protected void setLocationInfo(MyLocationPoiSearchInfo locationInfo) {
        // Choosing "不显示位置" leaves content without a location. Otherwise the coordinate is written
        // longitude first, so 116.4 and 39.9 give "116.4,39.9". The title is used unless it is
        // empty or "[位置]", in which case the address is used.
        if (locationInfo != null && !locationInfo.getTitle().equals("不显示位置")) {
            content.setCoordinate(locationInfo.getLongitude() + "," + locationInfo.getLatitude());
            content.setLocation(StringUtil.isEmpty(locationInfo.getTitle()) || "[位置]".equals(locationInfo.getTitle()) ? locationInfo.getAddress() : locationInfo.getTitle());
        }
    }

    /**
     * 把 @的好友信息添加到说说请求对象中
     */
    protected void setAtUsers(List<UserInfo> friends) {
        if (friends == null || friends.size() == 0)
            return;
        // Ids and nicknames are parallel arrays in list order: friends A (id 5) and B (id 9) give
        // at [5, 9] and nicknames [A, B]. A null or empty list leaves targetUser untouched.
        targetUser.setAt(getUserIds(friends));
        targetUser.setAtNickName(getUserNicknames(friends));
    }


    private int[] getUserIds(List<UserInfo> friends) {
        int[] array = new int[friends.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = friends.get(i).getmId();
        }
        return array;
    }

    private String[] getUserNicknames(List<UserInfo> friends) {
        String[] array = new String[friends.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = friends.get(i).getNickName();
        }
        return array;
    }
}
