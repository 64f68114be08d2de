/*
 * Starts the face liveness flow once a license check passes. startLiveness tells the callback to
 * prepare, then a background thread fetches a license for the device UUID and checks the cached
 * one. It posts message 1 on success or 2 on failure to mHandler. The handler reports the outcome
 * through onLivenessResult with the FACE way, and only on success opens FaceLivenessActivity for a
 * result.
 */
package com.raldefen.onlinefinance.liveness.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.liveness.FaceLivenessActivity;
import com.raldefen.onlinefinance.liveness.LivenessManager;
import com.raldefen.onlinefinance.liveness.callback.LivenessCallback;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.util.ConUtil;

/**
 * 
 * FACE活体初始化
 * 
 */
public class FaceLivenessLauncher extends LivenessBaseLauncher implements
		LivenessLauncher {

	/** The Constant REQUEST_CODE. */
	public static final int REQUEST_CODE = 1001;

	private Activity mContext;

	private PortraitAuthConfigInfo mPortraitAuthConfigInfo;

	private LivenessCallback callback;

	public FaceLivenessLauncher(Activity context,
			PortraitAuthConfigInfo portraitAuthConfigInfo,
			LivenessCallback callback) {
		mContext = context;
		this.callback = callback;
		this.mPortraitAuthConfigInfo = portraitAuthConfigInfo;
	}

	@Override
	public void startLiveness() {
		if (callback != null) {
			callback.onLivenessPrepare();
		}
		checkLicense();
	}

	private void checkLicense() {
		// The license fetch runs on a background thread. The outcome comes back through mHandler,
		// so the callback and the activity start run on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uuid = ConUtil.getUUIDString(mContext);

				Manager manager = new Manager(mContext);

				// 鉴权
				LivenessLicenseManager licenseManager = new LivenessLicenseManager(
						mContext);
				manager.registerLicenseManager(licenseManager);
				manager.takeLicenseFromNetwork(uuid);
				// A positive value from checkCachedLicense counts as valid; zero or a negative
				// value sends the failure message.
				if (licenseManager.checkCachedLicense() > 0) {
					// 验证成功
					mHandler.sendEmptyMessage(1);
				} else {
					// 验证失败
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void onLicenseValid() {
		startFaceActivity();
	}

	private void startFaceActivity() {
		Intent intent = new Intent(mContext, FaceLivenessActivity.class);
		intent.putExtra("portraitConfigInfo", mPortraitAuthConfigInfo);
		mContext.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * This is created with the no-argument Handler constructor when the field is set up. The
	 * launcher must therefore be built on a thread that has a Looper, and messages are handled on
	 * that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (callback != null) {
				callback.onLivenessResult(LivenessManager.PortraitWay.FACE, msg.what == 1);
			}
			if (msg.what == 1) {
				onLicenseValid();
			}

		}
	};
}
