/*
 * Lets the user tick several entries in a list and hands back the chosen set on confirm. The
 * constructor clones each incoming bean into a private list, so toggling changes the copies and
 * not the caller's beans. The dialog is shown at once. Item clicks and the select-all button flip
 * isChoose flags, and refreshState recomputes allChosen and anyChosen, which color the confirm
 * button and label the select-all button.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MultiChooseBean;
import com.raldefen.onlinefinance.ui.adapter.MultiChooseAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选对话框
 */
public class MultiChooseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mRootView;
    private ListView mListView;

    private TextView chooseAllView;
    private TextView cancelView;
    private TextView confirmView;

    private TextView titleView;

    private List<MultiChooseBean> list;

    private MultiChooseAdapter adapter;

    private SelectCallback selectCallback;

    private Context context;

    private AlertDialog dialog;

    /**
     * allChosen is true when every item is chosen, and anyChosen when at least one is;
     * refreshState recomputes both.
     */
    private boolean allChosen;
    private boolean anyChosen;

    public MultiChooseDialog(Context context, String title, List<MultiChooseBean> list, SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
        this.list = new ArrayList<MultiChooseBean>();

        for (int i = 0; i < list.size(); i++) {
            this.list.add((MultiChooseBean) list.get(i).clone());
        }

        this.context = context;

        dialog = new AlertDialog.Builder(context).create();

        dialog.show();
        Window window = dialog.getWindow();

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mRootView = LayoutInflater.from(context).inflate(R.layout.dialog_multi_choose, null);

        chooseAllView = (TextView) mRootView.findViewById(R.id.tv_choose_all);
        cancelView = (TextView) mRootView.findViewById(R.id.tv_cancel);
        confirmView = (TextView) mRootView.findViewById(R.id.tv_confirm);
        titleView = (TextView) mRootView.findViewById(R.id.tv_title);

        mListView = (ListView) mRootView.findViewById(R.id.lv_content);
        adapter = new MultiChooseAdapter(context, list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        chooseAllView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        refreshState();

        window.setContentView(mRootView);
    }

    private void refreshState() {
        // A null or empty list counts as chosen, so confirm is enabled and would return an empty
        // list.
        if (list == null || list.size() == 0) {
            anyChosen = true;
            confirmView.setTextColor(context.getResources().getColor(R.color.color_1FBA66));
        } else {
            anyChosen = false;
            allChosen = true;

            // Starting from anyChosen false and allChosen true, OR and AND fold every flag. For
            // example, flags true, false, true give anyChosen true and allChosen false.
            for (int i = 0; i < list.size(); i++) {
                anyChosen |= list.get(i).isChoose;
                allChosen &= list.get(i).isChoose;
            }

            confirmView.setTextColor(context.getResources().getColor(anyChosen ? R.color.color_1FBA66 : R.color.color_BABABA));
            chooseAllView.setText(allChosen ? "取消全选" : "全选");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_choose_all:
                // allChosen is flipped first so that it holds the target state, which toggleAll
                // then writes into every item.
                allChosen = !allChosen;
                toggleAll();
                break;
            case R.id.tv_confirm:
                // Confirm needs a callback, a visible dialog and at least one chosen item.
                // Otherwise it only shows the 您还未选择 toast and the dialog stays open.
                if (selectCallback != null && dialog.isShowing() && anyChosen) {
                    selectCallback.onSelected(list);
                    dialog.dismiss();
                } else {
                    ToastUtil.showToast("您还未选择");
                }
                break;
            default:
                break;
        }
    }

    private void toggleAll() {
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            list.get(i).isChoose = allChosen;
        }

        refreshState();

        // For a non-empty list every item now has the same flag, so anyChosen equals allChosen.
        anyChosen = allChosen;

        adapter.setDataList(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flipped bean is redrawn by handing the whole list to the adapter, and refreshState
        // then updates the button color and label.
        MultiChooseBean bean = list.get(position);
        bean.isChoose = !bean.isChoose;

        adapter.setDataList(list);
        refreshState();
    }

    public interface SelectCallback {
        public void onSelected(List<MultiChooseBean> list);
    }
}
