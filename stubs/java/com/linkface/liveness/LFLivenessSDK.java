// Stand-in for LinkFace liveness (com.linkface.liveness.LFLivenessSDK): the motions and image results; the licence check always refuses, so no detection runs.
package com.linkface.liveness;

import android.content.Context;

public class LFLivenessSDK {
    public enum LFLivenessMotion {
        BLINK(0),
        MOUTH(1),
        NOD(2),
        YAW(3);

        private final int value;

        LFLivenessMotion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class LFLivenessImageResult {
        public int motion;
        public byte[] image;

        public LFLivenessImageResult(int motion, byte[] image) {
            this.motion = motion;
            this.image = image;
        }
    }

    private final Context context;

    public LFLivenessSDK(Context context) {
        this.context = context;
    }

    /** No licence ships with the stand-in. */
    public boolean checkLicense() {
        return false;
    }
}
