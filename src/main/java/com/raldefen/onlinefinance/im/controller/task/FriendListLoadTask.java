/*
 * Loads a friend list off the UI thread and posts it to a Handler. doInBackground picks the source
 * by displayType: either all contact friends from FriendDbHelper or the cached friend list. It
 * optionally drops the friend whose id equals chatId and groups the result with
 * Utils.getDataByGroup. onPostExecute then sends the list as obj of a MSG_FRIENDS_LOADED message.
 * setDisplayType must be called before execute, since displayType is read only in the background
 * step.
 */
package com.raldefen.onlinefinance.im.controller.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.MyFriendActivity;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.util.Utils;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表加载异步任务
 */
public class FriendListLoadTask extends AsyncTask<String, Integer, List<UserInfo>> {

	// onPostExecute 方法结束标志
	public static int	MSG_FRIENDS_LOADED	= 888;

	private Handler		handler;
	private Context		context;
	/**
	 * Never changed after construction, so arg1 of the posted message is always 0.
	 */
	private int			resultCode			= 0;
	private int			chatId				= 0;
	private int			displayType;

	/**
	 * 构造方法
	 */
	public FriendListLoadTask(Context context, Handler handler, int chatId) {
		super();
		this.chatId = chatId;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected List<UserInfo> doInBackground(String... params) {
		return loadFriends(params);
	}

	@Override
	protected void onPostExecute(List<UserInfo> result) {
		deliverResult(result);
	}

	protected List<UserInfo> loadFriends(String... params) {
		ArrayList<UserInfo> list;
		if (displayType == MyFriendActivity.DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()) {
			list = (ArrayList<UserInfo>) FriendDbHelper.getInstance(OnLineApplication.getContext())
					.queryAllContactFriends();
		}
		else {
			list = (ArrayList<UserInfo>) FriendCache.getInstance().getFriendsList(context);
			// A nonzero chatId removes only the first matching friend, and the removal works on a
			// copy, so the cached list object itself is not altered.
			if (chatId != 0) {
				// 从列表中移除 chatId 对应的好友
				ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
				userInfos.addAll(list);
				try {
					int size = userInfos.size();
					for (int i = 0; i < size; i++) {
						if (userInfos.get(i).getmId() == chatId) {
							userInfos.remove(i);
							// Breaking right after remove stops the loop from indexing past the
							// shrunk list with the size taken before removal.
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<UserInfo> groupedList = Utils.getDataByGroup(userInfos);
				return groupedList;
			}
		}

		List<UserInfo> usrlist = Utils.getDataByGroup(list);

		return usrlist;
	}

	protected void deliverResult(List<UserInfo> apps) {
		super.onPostExecute(apps);
		Message obtainMessage = handler.obtainMessage();
		obtainMessage.what = MSG_FRIENDS_LOADED;
		obtainMessage.arg1 = resultCode;
		obtainMessage.obj = apps;
		obtainMessage.sendToTarget();
        Logs.v("新朋友数量", "onPostExecute");
    }

	public void setDisplayType(int type) {
		this.displayType = type;
	}
}
