/*
 * Collects a user's real name, ID number and bank details and submits them for real-name
 * verification. Fields can be typed, or filled from scan screens and pickers opened with
 * startActivityForResult; their replies arrive in onNiWooActivityResult and update idCardBean,
 * bankCard and the views. Server replies arrive in onHandBack: submit sends validateIdCard, that
 * reply triggers confirmRealName with the same idCardBean, and its reply ends the screen with
 * RESULT_OK. On creation, the screen first requests either the user's bank or the OCR state,
 * depending on BANK_CARD_VALID_EXTRA.
 */
package com.raldefen.onlinefinance.ui.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.Bank;
import com.raldefen.onlinefinance.bean.BankCard;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;
import com.raldefen.onlinefinance.ocr.model.BankCardBean;
import com.raldefen.onlinefinance.ocr.model.IDCardBean;
import com.raldefen.onlinefinance.ocr.ui.BankCardScanResultActivity;
import com.raldefen.onlinefinance.ocr.ui.IDCardScanEntryActivity;
import com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity;
import com.raldefen.onlinefinance.ui.activity_cg.SupportBankActivity;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.io.Serializable;

public class RealNameAuthActivity extends BelvoRiaBaseActivity{

    /**
     * Intent extra keys; FACE_EXTRA is also forwarded to the ID scan screen.
     */
    public static final String NEED_BIND_CARD_EXTRA = "RealNameAuthActivity.NeedBindCard";
    public static final String BANK_CARD_VALID_EXTRA = "RealNameAuthActivity.BankCardValid";
    public static final String FACE_EXTRA = "RealNameAuthActivity.Face";
    public static final String FROM_FAST_LOAN_MAIN_EXTRA = "isFromFastLoanMain";
    /**
     * Picker request codes; they must stay distinct from REQUEST_ID_SCAN and REQUEST_BANK_SCAN so
     * that onNiWooActivityResult can route the replies.
     */
    private static final int REQUEST_BANK_ADDRESS = 10003;
    private static final int REQUEST_SELECT_BANK = 10002;

    private EditText nameEdit, idNumberEdit, bankCardNumEdit;
    private TextView bankNameText, bankAddressText;
    private EditText extraEdit;
    private Button submitButton;

    private AccountRequest accountRequest;
    private boolean submitting, isValidateIdentity;
    private BankCard bankCard;
    private boolean cardScanned, bankInfoLoaded;
    /**
     * Holds scanned ID data; submit creates it when no scan happened and overwrites the name and
     * number with the typed values, so edits made after a scan take effect.
     */
    private IDCardBean idCardBean;
    private final int REQUEST_ID_SCAN = 10000;
    private final int REQUEST_BANK_SCAN = 10001;
    private boolean bankCardValid = false;
    private boolean needBindCard = false;
    private boolean pendingFlag = false;
    private boolean fromFastLoanMain = false;
    boolean isFace;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout();
        initController();
        // Stays visible until onHandBack dismisses it on the first server reply.
        showProgress(null);
        bankCardValid = getIntent().getBooleanExtra(BANK_CARD_VALID_EXTRA,false);
        fromFastLoanMain = getIntent().getBooleanExtra(FROM_FAST_LOAN_MAIN_EXTRA, false);
        isFace = getIntent().getBooleanExtra(FACE_EXTRA, false);
        if(bankCardValid){
            accountRequest.getUserBank();
        }else{
            accountRequest.getOcrOpenState(3,0);
        }
    }

    private void initLayout(){
        setContentView(R.layout.activity_real_name_auth);
        nameEdit = (EditText) findViewById(R.id.et_real_name);
        idNumberEdit = (EditText) findViewById(R.id.et_id_number);
        bankCardNumEdit = (EditText) findViewById(R.id.et_bank_card_num);
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankAddressText = (TextView) findViewById(R.id.tv_bank_address);
        extraEdit = (EditText) findViewById(R.id.et_extra);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // One listener serves all five views; anything unmatched, meaning the submit button, falls
        // to default and submits.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = RealNameAuthActivity.this;
                switch (v.getId()) {
                    case R.id.iv_id_card_scan:
                        startActivityForResult(new Intent(activity, IDCardScanEntryActivity.class).putExtra(FACE_EXTRA, isFace), REQUEST_ID_SCAN);
                        break;
                    case R.id.iv_bank_card_scan:
                        startActivityForResult(new Intent(activity, BankCardScanResultActivity.class), REQUEST_BANK_SCAN);
                        break;
                    case R.id.tv_bank_name:
                        startActivityForResult(new Intent(activity, SupportBankActivity.class)
                                .putExtra(SupportBankActivity.KEY_TYPE, SupportBankActivity.TYPE_CHOOSE), REQUEST_SELECT_BANK);
                        break;
                    case R.id.tv_bank_address:
                        startActivityForResult(new Intent(activity, AreaSelectionActivity.class)
                                .putExtra(AreaSelectionActivity.KEY_BIND_BANK, true), REQUEST_BANK_ADDRESS);
                        break;
                    default:
                        submit();
                        break;
                }
            }
        };
        findViewById(R.id.iv_id_card_scan).setOnClickListener(listener);
        findViewById(R.id.iv_bank_card_scan).setOnClickListener(listener);
        bankNameText.setOnClickListener(listener);
        bankAddressText.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
    }

    /**
     * 先验证身份证(601)，通过后确认实名(506)
     */
    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String idNumber = idNumberEdit.getText().toString().trim();
        // Both values are trimmed and both are required. The validity end date comes only from a
        // scan and is converted from yyyyMMdd to yyyy-MM-dd.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            ToastUtil.showToast(getString(R.string.real_name_need_name_id));
            return;
        }
        if (idCardBean == null) {
            idCardBean = new IDCardBean();
        }
        idCardBean.setName(name);
        idCardBean.setIdNumber(idNumber);
        showProgress(null);
        accountRequest.validateIdCard(name, idNumber,
                DateUtil.formatStr(idCardBean.getValidityPeriodEnd(), "yyyyMMdd", "yyyy-MM-dd"));
    }

    @Override
    public void onHandBack(Object data, int code) {
        super.onHandBack(data, code);
        // 550、990 的回复都结束进度
        dismissProgress();
        switch (code) {
            case AccountRequest.USER_BANK:
                // The reply's data field is a JSON string that is parsed into a Bank.
                fillBankInfo(JSON.parseObject((String) ((ResultInfo) data).getData(), Bank.class));
                break;
            case AccountRequest.VALIDATE_ID_CARD:
                // Example: if the 17th character of the ID number is '3', then 3 % 2 is 1, so the
                // sex is set to 男. An ID number shorter than 17 characters throws at charAt(16).
                if (idCardBean.getSex() == null) {
                    // 未扫描时性别取身份证号第17位：奇数为男
                    idCardBean.setSex((idCardBean.getIdNumber().charAt(16) - '0') % 2 == 0 ? "女" : "男");
                }
                // Progress was dismissed above, so it is shown again for the second request.
                showProgress(null);
                accountRequest.confirmRealName(idCardBean);
                break;
            case AccountRequest.CONFIRM_REAL_NAME:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish, the point where
        // overridePendingTransition affects the closing animation.
        if(getIntent().getBooleanExtra("NeedAnimation",false))
            overridePendingTransition(R.anim.fade_in, R.anim.activity_out_scale_3);
    }
    
    private void initController() {
        bankCard = new BankCard();
        accountRequest = new AccountRequest(mediatorName);
    }
    
    /**
     * Copies the codes and name from AreaSelectionActivity's result into bankCard; the label only
     * changes when a name came back.
     */
    private void fillBankAddress(Intent data){
        if(data != null){
            String provinceCode = data.getStringExtra("province_code");
            String cityCode = data.getStringExtra("city_code");
            String areaCode = data.getStringExtra("area_code");
            String addressName = data.getStringExtra("address_name");
            if(bankCard != null){
                bankCard.setBankProvince(provinceCode);
                bankCard.setBankCity(cityCode);
                bankCard.setBankArea(areaCode);
                bankCard.setBankAddress(addressName);
            }
            if(addressName != null){
                bankAddressText.setText(addressName);
            }
        }
    }
    
    /**
     * Shared by the server's USER_BANK reply and the bank picker, so both fill bankCard and the
     * label the same way.
     */
    private void fillBankInfo(Bank bank){
        if(bankCard != null) {
            bankCard.setBankName(bank.getBankName());
            bankCard.setBankCode(bank.getBankCode());
        }
        bankNameText.setText(bank.getBankName());
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 are custom codes distinct from RESULT_OK (-1). Code 1 carries a
        // scan result under the "com.linkface.card.scanResult" extra; code 2 shows a tip dialog
        // whose confirm action does nothing.
        if(resultCode == Activity.RESULT_OK){
            switch(requestCode){
                case REQUEST_BANK_ADDRESS:
                    fillBankAddress(data);
                    break;
                case REQUEST_SELECT_BANK:
                    // The picker returns a BankTypeBean, which is copied into a Bank so that
                    // fillBankInfo handles both sources.
                    BankTypeBean chosen = (BankTypeBean) data.getSerializableExtra(SupportBankActivity.KEY_BANK_CODE);
                    Bank bank = new Bank();
                    bank.setBankName(chosen.bankName);
                    bank.setBankCode(chosen.bankCode);
                    fillBankInfo(bank);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 1) {
            Serializable object=  data.getSerializableExtra("com.linkface.card.scanResult");
            if(object!=null) {
                if (requestCode == REQUEST_BANK_SCAN) {
                    BankCardBean bankCardBean = (BankCardBean) object;
                    bankCardNumEdit.setText(bankCardBean.getBankCardNum());
                    if(bankCard != null) {
                        bankCard.setBankAccount(bankCardBean.getBankCardNum());
                    }
                } else if (requestCode == REQUEST_ID_SCAN||requestCode==1000) {
                    // The scanned bean replaces idCardBean as a whole, so scanned sex and validity
                    // carry into submit and confirmRealName.
                    IDCardBean idCardBean=(IDCardBean) object;
                    nameEdit.setText(idCardBean.getName());
                    idNumberEdit.setText(idCardBean.getIdNumber());
                    this.idCardBean=idCardBean;
                }
            } else {
                ToastUtil.showToast("扫描失败,请重新扫描");
            }
        }else if(resultCode == 2){
            DialogUtil.showTipsDialog(this,"提示",context.getString(R.string.ocr_camera_toast),"知道了",new DialogUtil.OnConfirmListener() {
                @Override
                public void confirm(String s) {

                }
            });
        }
    }

    @Override
    protected String getPointingPageNo() {
        // Returns the real-name page id while isValidateIdentity is false and the bind-bank-card
        // page id otherwise.
        return !isValidateIdentity ? getString(R.string.pd_page_auth_real_name)
                : getString(R.string.pd_page_fast_loan_bind_bank_card);
    }
}
