package com.raldefen.onlinefinance.liveness.view;

/**
 * 
 * 活体进度条的一些参数
 * 
 */
public interface LivenessProgressView {
	/** 
	 * 
	 * 隐藏
	 * 
	 * @return void
	 */
	void hide();
	
	/** 
	 * 
	 * 显示
	 * 
	 * @return void
	 */
	void show();
	
	/** 
	 * 
	 * 设置已用时间
	 * @param useTime
	 * 
	 * @return void
	 */
	void setProgress(float useTime);
	
	/** 
	 * 
	 * 允许的时间
	 * @return
	 * 
	 * @return int
	 */
	int getMaxTime();
}
