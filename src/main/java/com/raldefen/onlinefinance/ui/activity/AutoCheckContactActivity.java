package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.service.ContactService;
import com.raldefen.onlinefinance.util.autocheck.AutoCheckTransaction;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckCallback;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckLogCallback;

/**
 * Runs an automatic check, shows its log, and when it ends hands the log listener to
 * ContactService.
 */
public class AutoCheckContactActivity extends BelvoRiaBaseActivity implements View.OnClickListener{

    private AutoCheckTransaction checkTransaction;
    private TextView logTextView;
    private Handler mHander =null;
    /**
     * Every UI change is posted to mHander, so log callbacks may arrive on any thread. mHander is
     * assigned in onCreate.
     */
    public AutoCheckLogCallback logListener = new AutoCheckLogCallback() {
        private String waitText = null;
        private String previousText;
        // Redraws the waiting line once a second from the saved text, growing the dots and folding
        // six back to one, e.g. "x......" becomes "x.". Stops once either field is null.
        private Runnable dotsUpdater = new Runnable() {
            @Override
            public void run() {
                if (waitText == null || previousText == null) {
                    return;
                }
                if (waitText.contains("......")) {
                    waitText = waitText.replace("......", ".");
                } else {
                    waitText += ".";
                }
                String text = previousText + waitText + "\n";
                logTextView.setText(text);
                mHander.postDelayed(dotsUpdater, 1000);
            }
        };
        @Override
        public void logCallback(final String text) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing these ends the dot loop at its next tick. The new line is appended
                    // after whatever is shown, including the last dotted line.
                    waitText = null;
                    previousText = null;
                    String textt =logTextView.getText().toString() + text + "\n";
                    logTextView.setText(textt);
                }
            });
        }

        @Override
        public void logWaitCallback(final String text) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    waitText = text;
                    // The text before the waiting line is kept so each tick rewrites that line
                    // instead of appending.
                    previousText = logTextView.getText().toString();
                    mHander.postDelayed(dotsUpdater, 1000);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkTransaction = new AutoCheckTransaction(logListener);
        mHander = new Handler();
        setContentView(R.layout.activity_auto_contact);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_doing).setOnClickListener(this);
        logTextView = (TextView) findViewById(R.id.tv_auto_log);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static callback is cleared so the service no longer writes into this finished
        // screen.
        ContactService.logCallback = null;
    }

    @Override
    public void onClick(View v) {
        logTextView.setText("");
        checkTransaction.check(new AutoCheckCallback() {
            @Override
            public void onCheckStart() {

            }

            @Override
            public void onCheckEnd() {
                // Both branches install the listener. The service is started only when the current
                // user has a non-empty id.
                if(TextUtils.isEmpty(OnLineApplication.getCurrentUser().getUserId())){
                    ContactService.logCallback = logListener;
                }else{
                    ContactService.logCallback = logListener;
                    Intent intent = new Intent(OnLineApplication.getContext(), ContactService.class);
                    OnLineApplication.getContext().startService(intent);
                }
            }
        });
    }
}
