/*
 * Developer screen that picks which backend environment the app uses, then wipes local state and
 * exits so the choice takes effect on the next start. initView reads the saved environment code
 * and the activity-mode flag, checks the matching radio buttons, and for the custom code fills the
 * four address fields. The radio listeners keep selectedEnv and activeServer in step with the UI.
 * Either save button starts ServerSwitchTask, which clears user data, caches, cookies and WebView
 * databases, stores the new choice through ServerConfig.saveServerConfig, and then closes every
 * activity and ends the process.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.BuildConfig;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.io.File;

@ELayout(Layout = R.layout.activity_ip_cfg)
public class IPCfgAct extends BelvoRiaBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Title-bar save button. It is hidden while the custom radio is checked, so custom addresses
     * can only be saved through saveBtn and its empty-field checks.
     */
    Button rightButton;

    /**
     * Holds the four address fields; onCheckedChanged shows it only for the custom choice.
     */
    @EWidget(id = R.id.cfg_container)
    private LinearLayout configContainer;

    @EWidget(id = R.id.et_business)
    private EditText businessEditText;

    @EWidget(id = R.id.et_im)
    private EditText imEditText;


    @EWidget(id = R.id.saveBtn)
    private Button saveButton;

    @EWidget(id = R.id.rg_huodong)
    private RadioGroup activityRadioGroup;
    @EWidget(id = R.id.group)
    private RadioGroup envRadioGroup;
    @EWidget(id = R.id.rd_nomarl)
    private RadioButton normalRadio;
    @EWidget(id = R.id.rd_active)
    private RadioButton activeRadio;
    @EWidget(id = R.id.rd_production)
    private RadioButton productionRadio;
    @EWidget(id = R.id.rd_out_test)
    private RadioButton outTestRadio;
    @EWidget(id = R.id.rd_in_test)
    private RadioButton inTestRadio;
    @EWidget(id = R.id.rd_develop)
    private RadioButton developRadio;
    @EWidget(id = R.id.rd_self_cfg)
    private RadioButton selfCfgRadio;

    /**
     * Activity-server mode, loaded from "action_server" and written back by ServerSwitchTask.
     * While true, the production and develop radios are hidden.
     */
    private boolean activeServer = false;
    //0生产  1外测  2内测  3开发  100自定义
    private int selectedEnv = 1;

    //已保存的服务器配置
    private int savedEnv = 1;

    @EWidget(id = R.id.et_h5)
    private EditText h5EditText;

    @EWidget(id = R.id.et_activity)
    private EditText activityEditText;

    /**
     * Trimmed field text, copied only in the saveBtn branch of onClick; ServerSwitchTask reads
     * these only when selectedEnv is 100.
     */
    String imAddress, businessAddress, h5Address, activityAddress;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        rightButton = (Button) findViewById(R.id.right_btn);
        rightButton.setText("保存");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        // These labels show the addresses ServerConfig currently reports, not the radio selection.
        TextView civet_api = (TextView) findViewById(R.id.civet_api);
        civet_api.setText("业务地址:" + ServerConfig.getApiBaseUrl());
        TextView h5_api = (TextView) findViewById(R.id.h5_api);
        h5_api.setText("H5地址:" + ServerConfig.getH5Url());
        TextView activity_api = (TextView) findViewById(R.id.activity_api);
        activity_api.setText("活动地址:" + ServerConfig.getActivityUrl());
        TextView im_api = (TextView) findViewById(R.id.im_api);
        im_api.setText("IM地址:" + ServerConfig.getImUrl());

        // The fallback when nothing is saved depends on build flags. With crash reporting on it is
        // 3 (develop); with only stats on it is 1; with neither it is 0 (production).
        int configType;
        if (BuildConfig.ENABLE_STATS || BuildConfig.ENABLE_CRASH_REPORT) {
            if (BuildConfig.ENABLE_CRASH_REPORT) {
                configType = AdvancedSP.getInstance().loadIntegerPref("server_config", 3);
            } else {
                configType = AdvancedSP.getInstance().loadIntegerPref("server_config", 1);
            }
        } else {
            configType = AdvancedSP.getInstance().loadIntegerPref("server_config", 0);
        }
        activeServer = AdvancedSP.getInstance().loadBooleanPref("action_server", false);

        // A stored code other than 0, 1, 2, 3 or 100 checks no radio, and savedEnv keeps its
        // initial 1.
        switch (configType) {
            case 0:
                savedEnv = 0;
                productionRadio.setChecked(true);
                break;
            case 1:
                savedEnv = 1;
                outTestRadio.setChecked(true);
                break;
            case 2:
                savedEnv = 2;
                inTestRadio.setChecked(true);
                break;
            case 3:
                savedEnv = 3;
                developRadio.setChecked(true);
                break;
            case 100:
                savedEnv = 100;
                selfCfgRadio.setChecked(true);

                // Keys that were never written come back as empty strings, leaving the fields
                // blank.
                String imIp = AdvancedSP.getInstance().loadStringPref("im_ip_cfg", "");
                String businessIp = AdvancedSP.getInstance().loadStringPref("business_ip_cfg", "");
                String h5Ip = AdvancedSP.getInstance().loadStringPref("h5_ip_cfg", "");
                String activityIp = AdvancedSP.getInstance().loadStringPref("activity_ip_cfg", "");

                imEditText.setText(imIp);
                businessEditText.setText(businessIp);
                h5EditText.setText(h5Ip);
                activityEditText.setText(activityIp);
                break;
            default:
                break;
        }
        // selectedEnv starts as the saved choice, so saving without touching the radios writes the
        // same environment again. This assignment is needed because the checks above run before
        // the listener is attached.
        selectedEnv = savedEnv;

        saveButton.setOnClickListener(this);
        envRadioGroup.setOnCheckedChangeListener(this);

        // Turning on activity mode hides production and develop. If the stored environment is 0 or
        // 3, the listener immediately forces internal test. It clears three activity-URL keys,
        // wipes user data and writes 2 to "server_config", all before any save button is pressed.
        activityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rd_nomarl) {
                    productionRadio.setVisibility(View.VISIBLE);
                    developRadio.setVisibility(View.VISIBLE);
                    activeServer = false;
                } else if (checkedId == R.id.rd_active) {
                    activeServer = true;
                    productionRadio.setVisibility(View.GONE);
                    developRadio.setVisibility(View.GONE);
                    // This reads the persisted value, defaulting to 1, not selectedEnv. Example:
                    // stored 0 and out-test checked but unsaved gives serverEnv 0, so the switch
                    // to 2 still happens.
                    int serverEnv = AdvancedSP.getInstance().loadIntegerPref("server_config", 1);

                    // 活动服务器不支持生产和开发环境，切换到内测环境
                    if (serverEnv == 0 || serverEnv == 3) {
                        selectedEnv = 2;
                        // Checking this radio fires onCheckedChanged, which also sets selectedEnv
                        // to 2.
                        inTestRadio.setChecked(true);

                        // Each key is the current activity URL plus a fixed suffix, so only
                        // entries stored under that URL are cleared; doInBackground clears the
                        // same three keys.
                        AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233418", "");
                        AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233655", "");
                        AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233450", "");

                        OnLineApplication.getContext().clearAllUserData();
                        AdvancedSP.getInstance().saveIntegerPref("server_config", 2);
                    }
                }
            }
        });

        // The activity-group listener is already attached here. If setChecked changes the checked
        // button, the listener runs, and with activeServer true it can force the internal-test
        // switch as soon as the screen opens.
        if (activeServer) {
            activeRadio.setChecked(true);
            productionRadio.setVisibility(View.GONE);
            developRadio.setVisibility(View.GONE);
        } else {
            normalRadio.setChecked(true);
            productionRadio.setVisibility(View.VISIBLE);
            developRadio.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every change first restores the non-custom layout; only the custom case hides right_btn
        // and shows the fields.
        configContainer.setVisibility(View.GONE);
        rightButton.setVisibility(View.VISIBLE);
        // An id not listed here leaves selectedEnv unchanged.
        switch (checkedId) {
            case R.id.rd_production:
                selectedEnv = 0;
                break;
            case R.id.rd_out_test:
                selectedEnv = 1;
                break;
            case R.id.rd_in_test:
                selectedEnv = 2;
                break;
            case R.id.rd_develop:
                selectedEnv = 3;
                break;
            case R.id.rd_self_cfg:
                selectedEnv = 100;
                configContainer.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    // 地址校验未启用，始终通过
    public static boolean isValidIp(String ip) {
        return true;
    }

    @Override
    public void onClick(View v) {
        // saveBtn requires the custom fields to be filled; right_btn switches without reading
        // them.
        switch (v.getId()) {
            case R.id.saveBtn:
                imAddress = imEditText.getText().toString().trim();
                businessAddress = businessEditText.getText().toString().trim();
                h5Address = h5EditText.getText().toString().trim();
                activityAddress = activityEditText.getText().toString().trim();
                // Fields are checked in the order business, IM, H5, activity. The first empty one
                // shows its toast and stops, and the task starts only when all four are non-empty
                // after trimming.
                if (!isValidIp(businessAddress) || StringUtil.empty(businessAddress)) {
                    showToast("业务地址设置不是规范的IP地址");
                } else if (!isValidIp(imAddress) || StringUtil.empty(imAddress)) {
                    showToast("IM地址设置不是规范的IP地址");
                } else if (!isValidIp(h5Address) || StringUtil.empty(h5Address)) {
                    showToast("H5地址设置不是规范的IP地址");
                } else if (!isValidIp(activityAddress) || StringUtil.empty(activityAddress)) {
                    showToast("活动地址设置不是规范的IP地址");
                } else {
                    new ServerSwitchTask().execute();
                }
                break;
            case R.id.right_btn:
                new ServerSwitchTask().execute();
                break;
        }

    }

    /**
     * Clears both FinalBitmap caches, then, on a child thread, the external cache directory except
     * entries named by isKeptFile, the image folder at FileUtil.IMAGE_FILE_PATH and the WebView
     * cache.
     */
    private void clearCache2() {
        // 清空外部缓存图片
        File externaCacheDir = this.getExternalCacheDir();
        // 外部缓存目录不可用时直接提示清除成功
        if (externaCacheDir == null || !externaCacheDir.exists()) {
            ToastUtil.showToast("缓存清除成功");
            return;
        }
        FinalBitmap.create(getApplicationContext()).clearDiskCache();
        FinalBitmap.create(getApplicationContext()).clearCache();
        // 得到缓存到SDCard文件的路径
        String filePath = externaCacheDir.getAbsolutePath();
        // runChildThread passes filePath as obj to each callback; only doTask does work, and the
        // prepare and end hooks are empty.
        ThreadUtils.getInstance().runChildThread(new ThreadCallBack() {

            @Override
            public void doTask(Object obj) {
                clearCacheFiles((String) obj);
            }

            @Override
            public void endTask(Object obj) {
                onEndCache((String) obj);
            }

            @Override
            public void prepareTask(Object obj) {
                onPrepareCache((String) obj);
            }

            public void onPrepareCache(String obj) {
            }

            public void onEndCache(String obj) {
            }

            public void clearCacheFiles(String filePath) {
                File externaCacheDir = new File(filePath);
                if (externaCacheDir.exists()) {
                    // 清空外部缓存
                    for (File file : externaCacheDir.listFiles()) {
                        // isKeptFile is only checked for top-level entries; a deleted folder loses
                        // everything inside it, whatever the names.
                        if (file.isDirectory() && !isKeptFile(file)) {
                            Tools.deleteFoder(file);
                        } else if (!file.isDirectory() && !isKeptFile(file)) {
                            file.delete();
                        }
                    }
                }
                // Both caches are cleared a second time, after the file deletion.
                FinalBitmap.create(getApplicationContext()).clearCache();// 清除cache目录下所有的图片
                FinalBitmap.create(getApplicationContext()).clearDiskCache();// 清除sdcard上所有的图片
                File externalImageFile = new File(FileUtil.IMAGE_FILE_PATH);
                Tools.deleteFoder(externalImageFile);
            }
        }, filePath);
        // This runs on the calling thread right after the child task is queued, so its order
        // relative to the file deletion is not fixed.
        Tools.clearWebViewCache(this);
    }

    /**
     * Exact, case-sensitive match on the entry's own name.
     */
    private boolean isKeptFile(File file) {
        return file.getName().equals("db") || file.getName().equals("belvoria");
    }


    /**
     * Runs the switch in three stages: a progress message on the main thread, persistence and
     * wiping in doInBackground, then a timed exit in onPostExecute.
     */
    private class ServerSwitchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IPCfgAct.this.showProgress("正在切换,即将退出APP...");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The 2500 ms pause keeps the progress message up before all activities close and
                // the process exits with 0. Any exception in this sequence exits with -1 instead.
                Thread.sleep(2500);
                dismissProgress();
                OnLineApplication.finishAllActivity();
                Runtime.getRuntime().exit(0);
            } catch (Exception e) {
                Runtime.getRuntime().exit(-1);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The activity-mode flag is saved whether or not the environment code changes.
            AdvancedSP.getInstance().saveBooleanPref("action_server", activeServer);

            AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233418", "");
            AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233655", "");
            AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233450", "");

            // User data, image and WebView caches, cookies and the two WebView databases are all
            // removed before the new environment is stored.
            OnLineApplication.getContext().clearAllUserData();
            clearCache2();
            // CookieSyncManager.getInstance throws unless createInstance has run first; the final
            // sync flushes the cookie removal.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();

            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            // Only the custom code passes addresses, in the order IM, business, H5, activity;
            // every other code passes null.
            if (selectedEnv == 100) {
                ServerConfig.saveServerConfig(100, new String[]{imAddress, businessAddress, h5Address, activityAddress});
            } else {
                ServerConfig.saveServerConfig(selectedEnv, null);
            }
            return null;
        }
    }
}
