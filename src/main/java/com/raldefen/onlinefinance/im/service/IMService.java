/*
 * Android service that gives bound clients a single AidlIntClient over the ImConnection singleton
 * and acts as its OnMessageCallListener. It relays incoming messages, notifications and
 * connectivity changes to the AidlCallback the client registers. Messages arriving while no
 * callback is set are queued and replayed by setCallBack. When a callback call throws, or the
 * client reports it died, the service broadcasts ACTION after a short pause. Connectivity comes
 * from a NetChangReciever registered for CONNECTIVITY_ACTION.
 */
package com.raldefen.onlinefinance.im.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.IBinder;

import com.raldefen.onlinefinance.im.AidlCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.connection.ImConnection;
import com.belvoria.util.log.LogManager;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMService extends Service implements NetChangeListener,OnMessageCallListener {

	private AidlIntClient aidlInterClient;

	private NetChangReciever receiver;
	private static final String ACTION = "android.intent.action.BELVORIA_IM_NOTIFY";

	private AidlCallback callBack;

	private List<IMessage> cacheMessageList ;

	@Override
	public void onCreate() {
		super.onCreate();
		Logs.logPrint("--IM--", "IM service  created...");
		unregistBroadCast();

		registBroadcast();
		PackageManager pm = getApplication().getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Any failure here, such as absent manifest meta-data, is only logged and leaves file
			// logging off.
			Boolean needLog = appInfo.metaData.getBoolean("LogAble");
			if (needLog) {
				String dir = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "belvoria"
						+ File.separator + "log" + File.separator + "log_im";
				LogManager.getInstance().initLogManager(2, dir)
						.openGlobalCrashHandler(getApplication());
			}
		} catch (Exception e) {
			Logs.logE(e);
		}
	}

	/**
	 *  注册广播接收器
	 */
	private void registBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(1000);
		//获取广播接收器对象
		receiver = new NetChangReciever(this);
		//注册广播接收器
		registerReceiver(receiver, filter);
	}

	private void unregistBroadCast() {
		try {
			if(receiver != null){
				this.unregisterReceiver(receiver);
			}
		} catch (Exception e) {

		}

	}


	@Override
	public IBinder onBind(Intent intent) {
		// The binder is created on the first bind and reused for every later bind, so all clients
		// share one callback slot.
		if (aidlInterClient==null){
			aidlInterClient = new AidlIntClient(ImConnection.getInstance(),this);
		}

		Logs.logPrint("--IM--", "onBind the app ");
		return aidlInterClient;
	}


	@Override
	public void onDestroy() {
		try {
			Logs.logPrint("--IM--","im onDestory");
			unregistBroadCast();
			if (aidlInterClient != null){
				aidlInterClient.stopEngine();
			}
			callBack.onReady();
			aidlInterClient = null;
			callBack=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}


	@Override
	public void setCallBack(AidlCallback cb) {
		this.callBack = cb;
		// The queue is copied and cleared before the replay because receiveMsg appends to
		// cacheMessageList again when delivery throws. Iterating the copy keeps the loop bounded
		// and leaves failed messages queued for the next setCallBack.
		if (cacheMessageList!=null&&cacheMessageList.size()>0&&callBack!=null){
			List<IMessage> cache = new ArrayList<IMessage>();
			cache.addAll(cacheMessageList);
			cacheMessageList.clear();
			for (int i=0;i<cache.size();i++){
				receiveMsg(cache.get(i));
			}
			cache.clear();
		}
	}



	@Override
	public void receiveMsg(IMessage msg) {
		try{
			// Null messages are dropped. A message that arrives with no callback set, or whose
			// delivery throws, is kept in cacheMessageList until a callback is registered.
			if (msg!=null&&callBack!=null)
				callBack.receiveMsg(msg);
			else if (msg!=null){
				if (cacheMessageList==null){
					cacheMessageList = new ArrayList<IMessage>();
				}
				cacheMessageList.add(msg);
			}
		}catch(Exception e){
			Logs.logE(e);
			if (cacheMessageList==null){
				cacheMessageList = new ArrayList<IMessage>();
			}
			cacheMessageList.add(msg);
		}
	}


	@Override
	public void notify(int notify, int resultCode, String details) {
		try {

			if (callBack!=null)
				callBack.notify(notify,resultCode, details);
		} catch (Exception e) {
			Logs.logE(e);
			startMainJCService();
		}
	}



	@Override
	public void dead() {
		Logs.logPrint("--IM--", "main app die");
		startMainJCService();
	}

	private void startMainJCService() {
		try {
			// Sleeps 500 ms on the calling thread before broadcasting, so each failed callback
			// also delays its caller by that much.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logs.logPrint("--IM--", "主进程可能已经挂掉，尝试启动主进程服务 ");
		Intent intent = new Intent();
		intent.setAction(ACTION);
		sendBroadcast(intent);
	}

	@Override
	public void netChanged(int status) {
		if (callBack!=null){
			try {
				// Status 0 is sent as notify 1001 and any other status as -1001, both with
				// resultCode 0 and empty details; without a callback nothing is sent.
				if (status == 0) {
					callBack.notify(1001,0,"");
				}else {
					callBack.notify(-1001,0,"");
				}
			} catch (Exception e) {
				Logs.logE(e);
				startMainJCService();
			}
		}
	}


}
