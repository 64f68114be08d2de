/*
 * Tracks, per group chat id, the list adapters waiting for that group's details, and sends a query
 * message through the IM client when an adapter registers. Callers get the one shared instance
 * from getInstance and call loadGroupInfo. The request callback then removes the chat's entry and
 * calls notifyDataSetChanged on each waiting adapter. Every map access holds locker, so
 * registration and notification from different threads do not interleave.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.widget.BaseAdapter;

import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 请求群基本信息帮助类
 * 
 */
public class LoadGroupInfoHelp {
	/**
	 * volatile lets the double-checked null test in getInstance see a fully built instance when
	 * another thread created it.
	 */
	private static volatile LoadGroupInfoHelp instance;
	private Object locker = new Object();
	private  Map<Integer,List<BaseAdapter>> infoMap = new HashMap<Integer,List<BaseAdapter>>();
	
	private LoadGroupInfoHelp()
	{
		
	}
	
	public static LoadGroupInfoHelp getInstance()
	{
		if(instance == null)
		{
			synchronized (LoadGroupInfoHelp.class) {
				if(instance == null)
				{
					instance = new LoadGroupInfoHelp();
				}
			}
		}
		return instance;
	}
	
	/**
	 * An adapter already waiting on this chat returns at once without a request. A first adapter,
	 * or a different adapter joining a chat that is still pending, sends a new query each time.
	 */
	public void loadGroupInfo(int chatId,BaseAdapter adapter)
	{
		synchronized (locker) {
			List<BaseAdapter> adapters = infoMap.get(chatId);
			if(adapters == null)
			{
				adapters = new ArrayList<BaseAdapter>();
				adapters.add(adapter);
				infoMap.put(chatId, adapters);
			}
			else 
			{
				if(!adapters.contains(adapter))
				{
					adapters.add(adapter);
				}
				else 
				{
					return;
				}
			}
			requestGroupInfo(chatId);
		}
		
		
	}
	
	private void notifyAdapter(int chatId)
	{
		// Removing the entry before notifying means adapters are refreshed once per completed
		// request.
		synchronized (locker) {
			List<BaseAdapter> adapters = infoMap.remove(chatId);
			if(adapters != null)
			{
				for(int i=0;i < adapters.size(); i++)
				{
					BaseAdapter adapter = adapters.get(i);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
	}
	
	private void requestGroupInfo(final int chatId)
	{
			IMessage imessage = IMRequestBuilder.buildQueryGroupInfoMessage(chatId, new RequestCallback() {
				
				@Override
				public void successFul(Object result) {
					notifyAdapter(chatId);
				}
				
				// On failure the entry is removed and waiting adapters are refreshed, so a later
				// call sends the request again.
				@Override
				public void fail(int error, String msg, String detail) {
					notifyAdapter(chatId);
				}
			});
            IMClient.getInstance().sendMessage(imessage);
	}
	
	
}
