/*
 * Decides which face-check screen to open from a real-name auth status code, and starts detection
 * for a chosen PortraitWay. navigateByStatus sends unset or "note" statuses to the note screen. It
 * sends passed and failed statuses to the result screen with status "1" or "2", and finishes the
 * caller for any other code. startLiveness picks a launcher per way, and only the FACE launcher is
 * given the callback. PortraitWay maps the numeric channel codes to the two detection paths.
 */
package com.raldefen.onlinefinance.liveness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.liveness.callback.LivenessCallback;
import com.raldefen.onlinefinance.liveness.launcher.FaceLivenessLauncher;
import com.raldefen.onlinefinance.liveness.launcher.TangLivenessLauncher;
import com.raldefen.onlinefinance.util.ChangeViewUtil;

/**
 * 实人识别（活体检测）管理类
 */

public class LivenessManager {

    /**
     * These are the values of realNameAuthStatus that navigateByStatus compares against.
     */
    private static final int STATE_UNSET = 0;

    private static final int STATE_PASSED = 1;

    private static final int STATE_FAILED = 2;

    private static final int STATE_NOTE = 3;

    public static void navigateByStatus(Activity activity, int agreementSign, int realNameAuthStatus) {
        Bundle bundle = new Bundle();
        Class<? extends Activity> clazz = null;
        // The note screen is opened directly with "key_detect_image_result" set to true, and the
        // method returns before the bundle-based navigation below.
        if (realNameAuthStatus == STATE_UNSET || realNameAuthStatus == STATE_NOTE) {
            Intent intent = new Intent(activity, LivenessNoteActivity.class);
            intent.putExtra("key_detect_image_result", true);
            activity.startActivity(intent);
            return;
        } else if (realNameAuthStatus == STATE_PASSED) {
            clazz = LivenessResultActivity.class;
            bundle.putString("status", "1");
        } else if (realNameAuthStatus == STATE_FAILED) {
            clazz = LivenessResultActivity.class;
            bundle.putString("status", "2");
        } else {
            activity.finish();
        }
        // Here clazz is null only for unrecognised codes, whose caller was already finished in the
        // else branch.
        if (clazz != null) {
            ChangeViewUtil.changeView(activity, clazz, bundle);
        }
    }

    /**
     * 根据不同的活体检测模式开始检测
     *
     * @param activity
     * @param portraitWay
     * @param portraitAuthConfigInfo
     * @param callback
     */
    public static void startLiveness(Activity activity,
                                     PortraitWay portraitWay,
                                     PortraitAuthConfigInfo portraitAuthConfigInfo,
                                     LivenessCallback callback) {
        // The SHANG_TANG launcher is constructed without the callback, unlike the FACE launcher.
        switch (portraitWay) {
            case FACE:
                new FaceLivenessLauncher(activity, portraitAuthConfigInfo, callback)
                        .startLiveness();
                break;
            case SHANG_TANG:
                new TangLivenessLauncher(activity, portraitAuthConfigInfo)
                        .startLiveness();
                break;
        }
    }

    /**
     * Type 1 is FACE and type 2 is SHANG_TANG. These are the same numbers LivenessNoteActivity
     * reads from the server's portrait channel and that result intents carry under "PortraitWay".
     */
    public enum PortraitWay {
        FACE(1),
        SHANG_TANG(2);

        PortraitWay(int type) {
            this.type = type;
        }

        int type;

        public int getType() {
            return type;
        }

        /**
         * Any code other than 2 maps to FACE. For example, 0, 1 and 7 all give FACE.
         */
        public static PortraitWay get(int type) {
            PortraitWay way;
            switch (type) {
                case 1:
                    way = FACE;
                    break;
                case 2:
                    way = SHANG_TANG;
                    break;
                default:
                    way = FACE;
                    break;
            }
            return way;
        }
    }
}
