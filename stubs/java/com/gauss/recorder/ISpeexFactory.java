// Stand-in for the Speex recorder (com.gauss.recorder.ISpeexFactory): the recorder's controls.
package com.gauss.recorder;

import android.content.Context;

import com.gauss.inter.OnSpeexListener;

public interface ISpeexFactory {
    void setOnSpeexListener(OnSpeexListener listener);

    void startRecorder(Context context);

    void stopRecorder();
}
