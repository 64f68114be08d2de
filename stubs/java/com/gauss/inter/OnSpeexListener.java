// Stand-in for the Speex recorder (com.gauss.inter.OnSpeexListener): recording and playback events.
package com.gauss.inter;

public interface OnSpeexListener {
    void onStartRecorder(String filePath);

    /** durationMs: the recorded length in whole seconds, as the chat shows it. */
    void onStopRecorder(String filePath, long durationMs);

    void onStartPlay(String filePath);

    void onStopPlay(String filePath);

    /** decibels of the last sample, durationMs: milliseconds since the recording started. */
    void onLevelChange(int decibels, long durationMs);
}
