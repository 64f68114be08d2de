/*
 * Callback for one liveness run: onLivenessPrepare fires before work starts, onLivenessResult
 * reports success or failure with the detection way.
 */
package com.raldefen.onlinefinance.liveness.callback;

import com.raldefen.onlinefinance.liveness.LivenessManager;

/**
 * 
 * activty返回的检测结果
 * 
 */
public interface LivenessCallback {
	/**
	 * 
	 * 返回本地检测的结果，成功或者失败
	 * @param result
	 * 
	 * @return void
	 */
	public void onLivenessResult(LivenessManager.PortraitWay pw, boolean result);
	
	public void onLivenessPrepare();
}
