package com.raldefen.onlinefinance.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.belvoria.util.log.Logs;

/**
 * 网络不可用时的说明页，可跳到系统网络设置
 */
public class NetErrorAct extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setText(R.string.imcore_net_error_title);
        root.addView(title);

        TextView tips = new TextView(this);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tips.setPadding(0, padding, 0, padding);
        tips.setText(R.string.imcore_net_error_tips);
        root.addView(tips);

        Button settings = new Button(this);
        settings.setText(R.string.imcore_net_error_open_settings);
        settings.setOnClickListener(this);
        root.addView(settings);

        setTitle(R.string.imcore_net_error_title);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        try {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            Logs.logE(e);
        }
    }
}
