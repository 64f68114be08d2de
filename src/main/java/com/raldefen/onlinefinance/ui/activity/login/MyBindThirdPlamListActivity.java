/*
 * Shows the third-party accounts linked to the user and lets the user unlink them. initView
 * creates the controller and starts a load, and replies come back through onHandBack keyed by
 * message id. A list reply fills the ListView or shows the empty view. Tapping an item's status
 * opens a confirmation, which calls unbind, and a completed unbind reloads the whole list.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

/**
 * 绑定第三方平台账号列表
 */
@ELayout(Layout = R.layout.activity_my_bindthird_list)
public class MyBindThirdPlamListActivity extends BelvoRiaBaseActivity implements BindThirdAdapter.OnStatusClickListener {
    /**
     * 绑定账号列表
     */
    @EWidget(id = R.id.iVBindPlamLists)
    private ListView bindListView;
    private BindThirdAdapter bindAdapter;

    @EWidget(id = R.id.emptyView)
    LinearLayout emptyView;
    private List<MyBindThirdBean> bindList;

    private UserBasicController bindController;
    private AlertDialog alertDialog;

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);
        // The controller is tied to this screen's mediatorName, so its replies arrive in
        // onHandBack.
        bindController = new UserBasicController(mediatorName);
        loadData();
    }

    private void loadData() {
        // The progress shown here is dismissed when the list reply arrives.
        showProgress(null);
        bindController.getThirdBindList();
    }

    @Override
    public void onHandBack(Object msgObj, int msgId) {
        switch (msgId) {
            case UserBasicController.REQ_THIRD_BIND_LIST://获取绑定列表成功
                dismissProgress();
                // Unchecked cast: the reply for this id is taken as the bean list.
                bindList = (List<MyBindThirdBean>) msgObj;

                // A null list and an empty list both show the empty view instead of the list.
                if (bindList != null) {
                    if (bindList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        bindListView.setVisibility(View.VISIBLE);
                        // A new adapter is built on each load, so the reload after an unbind shows
                        // fresh data.
                        bindAdapter = new BindThirdAdapter(this, bindList, this);
                        bindListView.setAdapter(bindAdapter);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        bindListView.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    bindListView.setVisibility(View.GONE);
                }
                break;
            case UserBasicController.REQ_THIRD_UNBIND_OPEN_ID:
                // After an unbind, the whole list is fetched again and the progress shows once
                // more.
                loadData();
                break;
            default:
                break;
        }
    }

    //解除关联提示窗口

    private void showUnbindConfirm(final int platformId, final String openId) {
        // Platform ids 1, 2 and 3 choose the account name in the prompt; any other id leaves the
        // name blank.
        new BelvoriaCommonDialog.Builder(this)
                .setContent("确定解除关联" + (platformId == 1 ? "QQ" : platformId == 2 ? "微信" : platformId == 3 ? "微博" : "") + "账号？")
                .setCancelText(getString(R.string.common_cancel))
                .setConfirmText("解除关联")
                .setListener(new ConfirmClickListener() {
                    @Override
                    public void onConfirmBtnClick() {
                        // The reply arrives as REQ_THIRD_UNBIND_OPEN_ID and triggers a reload.
                        bindController.unbindThirdOpenId(openId, platformId);
                    }
                })
                .create().show();
    }

    @Override
    public void onStatusClick(int position, View v) {
        // Guards against a position past the end of the list. bindList is set here because the
        // adapter only exists after a non-empty load.
        if (position < bindList.size()) {
            MyBindThirdBean model = bindList.get(position);
            if (model != null) {
                showUnbindConfirm(model.getPlatformId(), model.getOpenId());
            }
        }

    }
}
