// Stand-in for LinkFace liveness (com.linkface.liveness.util.LivenessUtils): reads the space-separated motion sequence, e.g. "BLINK MOUTH ".
package com.linkface.liveness.util;

import com.linkface.liveness.LFLivenessSDK;

import java.util.ArrayList;
import java.util.List;

public class LivenessUtils {

    public static String[] getDetectActionOrder(String sequence) {
        if (sequence == null || sequence.trim().length() == 0) {
            return new String[0];
        }
        return sequence.trim().split("\\s+");
    }

    /** Names that are not a motion are skipped. */
    public static LFLivenessSDK.LFLivenessMotion[] getMctionOrder(String sequence) {
        List<LFLivenessSDK.LFLivenessMotion> motions = new ArrayList<LFLivenessSDK.LFLivenessMotion>();
        for (String name : getDetectActionOrder(sequence)) {
            try {
                motions.add(LFLivenessSDK.LFLivenessMotion.valueOf(name));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return motions.toArray(new LFLivenessSDK.LFLivenessMotion[motions.size()]);
    }
}
