package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 调试页（设置页标题连点进入）：显示当前服务器地址、渠道、推送 id 和登录用户，可进入服务器环境切换
 */
@ELayout(Layout = R.layout.debug_test_activity)
public class DebugTestActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_debug_info)
    private TextView infoText;
    @EWidget(id = R.id.btn_debug_server)
    private Button serverButton;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.debug_test_title));
        serverButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从环境切换页返回后刷新
        showInfo();
    }

    private void showInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("API: ").append(ServerConfig.getApiBaseUrl()).append('\n');
        sb.append("IM: ").append(ServerConfig.getImUrl()).append('\n');
        sb.append("H5: ").append(ServerConfig.getH5Url()).append('\n');
        sb.append("Activity: ").append(ServerConfig.getActivityUrl()).append('\n');
        sb.append("Channel: ").append(Tools.getChannelId()).append('\n');
        sb.append("JPush: ").append(JPushInterface.getRegistrationID(this)).append('\n');
        sb.append("UserId: ").append(AdvancedSP.getInstance().loadStringPref("lastuserid", ""));
        infoText.setText(sb.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_debug_server) {
            changeView(IPCfgAct.class);
        }
    }
}
