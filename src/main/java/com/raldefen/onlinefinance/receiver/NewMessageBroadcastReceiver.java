/*
 * Relays app broadcasts to a single MessageListener, mapping each known action string to one
 * callback. Broadcasts with other actions, and all broadcasts that arrive while no listener is
 * set, are dropped.
 */
package com.raldefen.onlinefinance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NewMessageBroadcastReceiver extends BroadcastReceiver {
	
	public static final String ACTION_USER_LOGIN_ELSEWHERE = "user_login_elsewhere";
	public static final String ACTION_USER_LOGIN_INVALID = "user_login_invalid";
    /*IM新消息通知*/
	public static final String ACTION_GET_NEW_NOTIFICATION = "action_get_new_notification";
    /*极光推送新消息通知*/
    public static final String ACTION_SERVICE_MSG = "service_msg";
    /**
     * For this action the error reason is read from the extra whose key is the ACTION_SERVICE_MSG
     * string.
     */
    public static final String ACTION_SERVICE_ERROR = "service_error";
    public static final String ACTION_USER_LOGOUT_JPUSH = "user_logout_jpush";
	/**
	 * Only one listener is held; setListener replaces it, and null turns forwarding off.
	 */
	private MessageListener listener;

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener != null){
			String action = intent.getAction();
			if(ACTION_GET_NEW_NOTIFICATION.equals(action)){
				listener.onNewNotification();
			}else if(ACTION_USER_LOGIN_ELSEWHERE.equals(action)){
				listener.onLoginElsewhere();
			}else if(ACTION_USER_LOGIN_INVALID.equals(action)){
				listener.onLoginInvalid();
			}else if(ACTION_USER_LOGOUT_JPUSH.equals(action)) {
                // The "userId" extra is passed on as the callback's clientId argument and may be
                // null if the extra is absent.
                listener.onUserLogout(intent.getStringExtra("userId"));
            }else if(ACTION_SERVICE_ERROR.equals(action)) {
                listener.onServiceError(intent.getStringExtra(ACTION_SERVICE_MSG));
            }
		}
	}
	
	public interface MessageListener{
		 void onLoginElsewhere();
		 void onLoginInvalid();
		 void onNewNotification();
         void onUserLogout(String clientId);
         void onServiceError(String errorReason);
	}

}
