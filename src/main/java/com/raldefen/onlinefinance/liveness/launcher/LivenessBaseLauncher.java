/*
 * A base for launchers that need the liveness output folder: prepareLivenessDir creates the folder
 * if it is absent, then removes any plain files already in it.
 */
package com.raldefen.onlinefinance.liveness.launcher;

import java.io.File;

import com.raldefen.onlinefinance.liveness.config.LivenessUtils2;

/**
 * 
 * 一些启动活体检测的基础条件
 * 
 */
public class LivenessBaseLauncher {
	
	/**
	 * 
	 * 准备目录
	 * 
	 * @return void
	 */
	protected void prepareLivenessDir(){
		File livenessDir = new File(LivenessUtils2.livenessDir);
		if (!livenessDir.exists()) {
			livenessDir.mkdirs();
		}
		
		LivenessUtils2.deleteFiles(LivenessUtils2.livenessDir);

	}
}
