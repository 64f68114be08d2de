/*
 * Lists banks either for display or for picking one, depending on the KEY_TYPE extra (TYPE_SUPPORT
 * or TYPE_CHOOSE). initView asks BankCardController for the supported bank types and shows
 * progress. onHandBack takes the returned list, marks the bank whose bankCode matches the
 * preselected KEY_BANK_CODE extra, and pushes the list to the adapter. In choose mode a tap
 * toggles that bank and clears all others. If the tapped bank ends up selected, it is returned
 * under KEY_BANK_CODE with RESULT_OK and the screen finishes.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;
import com.raldefen.onlinefinance.controller_cg.BankCardController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.adapter.BankCardListAdapter;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 支持的银行卡列表，或选择银行卡
 */
@ELayout(Layout = R.layout.activity_support_bank)
public class SupportBankActivity extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener {
    public static final String KEY_TYPE = "key_type";
    /**
     * Used both ways: as the Intent extra carrying the preselected BankTypeBean in, and as the
     * result extra carrying the picked bank back to the caller.
     */
    public static final String KEY_BANK_CODE = "key_bank_code";
    public static final String TYPE_SUPPORT = "type_support";
    public static final String TYPE_CHOOSE = "type_choose";
    @EWidget(id = R.id.lv_support_bank)
    private ListView mListView;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private BankCardController controller;
    /**
     * @see #TYPE_SUPPORT 是支持的银行卡列表
     * @see #TYPE_CHOOSE 是选择的银行卡列表
     */
    private String type = TYPE_SUPPORT;
    private BankCardListAdapter adapter;
    /**
     * Starts empty so the adapter can be built before the request returns. onHandBack then
     * replaces the reference with the response list, and onItemClick indexes into that same list.
     */
    private List<BankTypeBean> bankList = new ArrayList<>();

    /**
     * 需要选中的银行卡
     */
    private BankTypeBean selectedBank;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        controller = new BankCardController(mediatorName);
        controller.loadSupportBankTypes();
        showProgress(null);
        type = getIntent().getStringExtra(KEY_TYPE);
        selectedBank = (BankTypeBean) getIntent().getSerializableExtra(KEY_BANK_CODE);
        // Any KEY_TYPE other than TYPE_SUPPORT gets the choose title. The adapter also receives
        // the type, so it can render each mode differently.
        mTitleView.setTitle(type.equals(TYPE_SUPPORT) ? "支持银行卡" : "选择银行卡");
        mListView.setOnItemClickListener(this);
        adapter = new BankCardListAdapter(this, bankList, type);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onHandBack(Object data, int action) {
        super.onHandBack(data, action);
        // Progress is dismissed for every action, including ones this switch ignores.
        dismissProgress();
        switch (action) {
            case BankCardController.SUPPORT_BANK_LIST_CODE:
                ResponseInfo response_info = (ResponseInfo) data;
                if (response_info.getData() != null) {
                    bankList = (List<BankTypeBean>) response_info.getData();
                    // Every entry whose bankCode equals the preselected one is marked, so
                    // duplicate codes would all show as chosen.
                    if (selectedBank != null) {
                        for (int i = 0; i < bankList.size(); i++) {
                            if (selectedBank.bankCode.equals(bankList.get(i).bankCode)) {
                                bankList.get(i).isChoosed = true;
                            }
                        }
                    }
                    adapter.setDataList(bankList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In support mode, taps do nothing.
        if (!type.equals(TYPE_SUPPORT)) {
            BankTypeBean bank = bankList.get(position);
            // Because this is a toggle, tapping the bank that is already chosen deselects it. For
            // example, if position 2 is preselected and tapped, it becomes false, the loop clears
            // the rest, no result is set and the screen stays open.
            bank.isChoosed = !bank.isChoosed;
            for (int i = 0; i < bankList.size(); i++) {
                if (i != position)
                    bankList.get(i).isChoosed = false;
            }
            adapter.setDataList(bankList);
            if (bank.isChoosed) {
                Intent intent = new Intent();
                intent.putExtra(KEY_BANK_CODE, bank);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_support_banklist);
    }
}
