// Stand-in for the Speex recorder (com.gauss.recorder.SpeexFactory): records AMR voice with MediaRecorder (no Speex codec here), reports the level while recording and stops at 60 s.
package com.gauss.recorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.gauss.inter.OnSpeexListener;
import com.gauss.recorder.util.UniqueStrCreator;

import java.io.File;

public class SpeexFactory implements ISpeexFactory {
    private static final long MAX_DURATION_MS = 60000L;
    private static final long LEVEL_INTERVAL_MS = 100L;
    private static SpeexFactory instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSpeexListener listener;
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private boolean recording;

    private final Runnable levelTask = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (elapsed >= MAX_DURATION_MS) {
                stopRecorder();
                return;
            }
            int amplitude = 0;
            try {
                if (recorder != null) {
                    amplitude = recorder.getMaxAmplitude();
                }
            } catch (RuntimeException ignored) {
            }
            // 振幅换算成分贝, 32767 gives about 90
            int decibels = amplitude > 1 ? (int) (20 * Math.log10(amplitude)) : 0;
            if (listener != null) {
                listener.onLevelChange(decibels, elapsed);
            }
            handler.postDelayed(this, LEVEL_INTERVAL_MS);
        }
    };

    public static synchronized ISpeexFactory getInstance() {
        if (instance == null) {
            instance = new SpeexFactory();
        }
        return instance;
    }

    @Override
    public void setOnSpeexListener(OnSpeexListener listener) {
        this.listener = listener;
    }

    @Override
    public void startRecorder(Context context) {
        if (recording) {
            stopRecorder();
        }
        File dir = context.getExternalFilesDir("voice");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "voice");
        }
        dir.mkdirs();
        filePath = new File(dir, UniqueStrCreator.createUniqueString('V') + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // 没有录音权限或麦克风被占用: the stop callback then reports a zero length
            recorder.release();
            recorder = null;
        }
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        if (listener != null) {
            listener.onStartRecorder(filePath);
        }
        handler.postDelayed(levelTask, LEVEL_INTERVAL_MS);
    }

    @Override
    public void stopRecorder() {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(levelTask);
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        boolean recorded = recorder != null;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop right after start leaves no valid file
                recorded = false;
            }
            recorder.release();
            recorder = null;
        }
        long seconds = recorded ? elapsed / 1000L : 0L;
        if (listener != null) {
            listener.onStopRecorder(filePath, seconds);
        }
    }
}
