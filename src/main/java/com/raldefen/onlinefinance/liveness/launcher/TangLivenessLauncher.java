/*
 * Starts TangLivenessActivity with a bundle built from the configured action sequence and
 * difficulty, after creating and emptying the liveness folder.
 */
package com.raldefen.onlinefinance.liveness.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.liveness.TangLivenessActivity;
import com.raldefen.onlinefinance.liveness.config.LivenessUtils2;

/**
 * 
 * TangLiveness初始化
 * 
 */
public class TangLivenessLauncher extends LivenessBaseLauncher implements
		LivenessLauncher {

	/** The Constant REQUEST_CODE. */
	public static final int REQUEST_CODE = 1001;

	private Activity mContext;

	private PortraitAuthConfigInfo mPortraitAuthConfigInfo;

	public TangLivenessLauncher(Activity context,
			PortraitAuthConfigInfo portraitAuthConfigInfo) {
		mContext = context;
		mPortraitAuthConfigInfo = portraitAuthConfigInfo;
	}

	@Override
	public void startLiveness() {

		prepareLivenessDir();

		Bundle bundle;
		try {
			// The difficulty is first turned into a threshold. The bundle then gets the config and
			// the image-result flag before the activity starts with request code 1001, the same
			// code FaceLivenessLauncher uses.
			bundle = LivenessUtils2.createLivenessBundle(
					mPortraitAuthConfigInfo.getBioassayAction(),
					LivenessUtils2
							.getDifficultyThreshold(mPortraitAuthConfigInfo
									.getBioassayDifficulty()));
			Intent intent = new Intent(mContext, TangLivenessActivity.class);
			bundle.putSerializable("portraitConfigInfo",
					mPortraitAuthConfigInfo);
			intent.putExtra("key_detect_image_result", true);
			intent.putExtras(bundle);
			mContext.startActivityForResult(intent, REQUEST_CODE);
		} catch (Exception e) {
			// Any exception, such as a null config or an action sequence that can't be parsed, is
			// only printed; no activity starts and no one is notified.
			e.printStackTrace();
		}

	}

}
