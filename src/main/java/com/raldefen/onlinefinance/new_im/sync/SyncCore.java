/*
 * Matches offline-message sync requests with the handlers waiting on them. sendSyncRequest takes a
 * sequence number from a counter that starts at 10 and stores a SyncObserver under the mediator's
 * name, keyed by that number. It then sends an offline group or P2P request whose carry data is
 * "seq,lastSeq,mediatorName". excute, given that name and sequence, removes the matching observer
 * and posts its execute call to the main thread. removeObservers drops every pending observer for
 * one mediator.
 */
package com.raldefen.onlinefinance.new_im.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.SyncInfo;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.sync.core.ISyncListener;
import com.raldefen.onlinefinance.new_im.sync.core.SyncObserver;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncCore {
	/**
	 * Incremented only when an observer is registered, so requests sent without a mediator share
	 * the current value with the next one.
	 */
	private AtomicInteger seqAt = new AtomicInteger(10);
	/**
	 * 同步观察管理ListMap
	 */
	private Map<String, Map<Integer, SyncObserver>> ListMap = new HashMap<String, Map<Integer, SyncObserver>>();
	/**
	 * Handler
	 */
	private Handler mainHandler;
	/**
	 * mInstance
	 */
	private static SyncCore mInstance;

	public static SyncCore getInstance() {
		if (mInstance == null) {
			mInstance = new SyncCore();
		}
		return mInstance;
	}

	private SyncCore() {
	}

	/**
	 * Creates the inner map on first use for a mediator name; a second observer with the same seq
	 * under that name replaces the first.
	 */
	private void registObserver(SyncObserver observer, IMediator mediator) {
		Map<Integer, SyncObserver> observers = ListMap.get(mediator.getMediatorName());
		if (observers == null) {
			observers = new HashMap<Integer, SyncObserver>();
			ListMap.put(mediator.getMediatorName(), observers);
		}
		observers.put(observer.getSeq(), observer);
	}

	/**
	 * 移除该Mediator名下一切后续操作
	 * 
	 * @param mediatorName
	 */
	public void removeObservers(String mediatorName) {
		ListMap.remove(mediatorName);
	}

	/**
	 * 执行Allobserver中保存的内容
	 */
	public void excute(String mediatorName, final List<ChatMessage> msgList,
					   final SyncInfo info, int seq) {
		if (!TextUtils.isEmpty(mediatorName)) {
			 Map<Integer, SyncObserver> observers = ListMap.get(mediatorName);
			 if (observers != null) {
				 // Removing rather than reading makes each observer run at most once; a repeated
				 // seq afterwards finds nothing and is ignored.
				 SyncObserver observer = observers.remove(seq);
				 if (observer != null) {
					 final SyncObserver syncObserver = observer;
					 // Created on first dispatch and bound to the main looper, so listeners run on
					 // the UI thread whichever thread calls excute.
					 if (mainHandler == null) {
						 mainHandler = new Handler(Looper.getMainLooper());
					 }
					 mainHandler.post(new Runnable() {

						 @Override
						 public void run() {
							 syncObserver.execute(msgList, info);
						 }
					 });
				 }
			 }
		}
	}

	public void sendSyncRequest(IMediator mediator, ISyncListener syncListener,int ltype ,int lastSeq,long iTime, MessageContainer.CHAT_TYPE chatType,RequestCallback callback) {
		Logs.v("--IM--","sendSyncRequest");
		int seq = seqAt.get();
		if (mediator != null) {
			SyncObserver observer = new SyncObserver(seq, syncListener);
			registObserver(observer, mediator);
			seqAt.incrementAndGet();
		}
		// With seq 10, lastSeq 57 and mediator "Chat" this gives "10,57,Chat"; with no mediator
		// the name part is empty, so excute returns early for that reply.
		String carryDatas =  seq+","+lastSeq+","+(mediator != null ? mediator.getMediatorName() : "");
		IMessage msg;
		// Only GROUP_CHAT builds a group request; every other chat type, null included, builds a
		// P2P one.
		if(chatType == MessageContainer.CHAT_TYPE.GROUP_CHAT){
			msg = IMRequestBuilder.buildOfflineGroupMessage(ltype, lastSeq, iTime,carryDatas,callback);
		}else{
			msg = IMRequestBuilder.buildOfflineP2PMessage(ltype, lastSeq, iTime,carryDatas,callback);
		}
		msg.setCarryData(carryDatas);
		IMClient.getInstance().sendMessage(msg);
	}
	
}
