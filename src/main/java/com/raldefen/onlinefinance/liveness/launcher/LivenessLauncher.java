package com.raldefen.onlinefinance.liveness.launcher;

/**
 * 
 * 启动活体唤醒
 * 
 */
public interface LivenessLauncher {
	/**
	 * 
	 * 直接启动
	 * 
	 * @return void
	 */
	public void startLiveness();
}
