package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankCardApplyRequest;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.bankcard.UserBankInfoBean;
import com.raldefen.onlinefinance.controller_cg.BankCardController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 更换银行卡：填写新卡号和银行预留手机号，上传手持身份证照片及说明（BankUploadMaterialActivity），
 * 提交换卡申请后到存管银行页面（FormWebViewActivity key_bank_change）完成换绑。
 */
@ELayout(Layout = R.layout.change_bank_card_activity)
public class ChangeBankCardActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    private static final int REQUEST_MATERIAL = 1;
    private static final int REQUEST_BANK_CHANGE = 2;

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_current_card)
    private TextView currentCardText;
    @EWidget(id = R.id.edt_new_card_no)
    private EditText cardNoEdit;
    @EWidget(id = R.id.edt_new_card_mobile)
    private EditText mobileEdit;
    @EWidget(id = R.id.tv_upload_material)
    private TextView materialText;
    @EWidget(id = R.id.btn_change_card_submit)
    private Button submitButton;

    private BankCardController bankCardController;
    private UserBankInfoBean bankInfo;
    private ArrayList<PictureInfo> materialPictures;
    private String materialDesc;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.change_card_title));
        bankCardController = new BankCardController(mediatorName);
        cardNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        materialText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        bankInfo = (UserBankInfoBean) getIntent().getSerializableExtra("user_bankcard_info");
        if (bankInfo != null) {
            showCurrentCard();
        } else {
            // 从网页进入时没有带卡信息
            showProgress(null);
            bankCardController.loadUserBankCard();
        }
    }

    private void showCurrentCard() {
        String cardNo = bankInfo == null || bankInfo.bankCard == null ? null : bankInfo.bankCard.bankAccountNo;
        if (TextUtils.isEmpty(cardNo)) {
            currentCardText.setText(R.string.change_card_no_current);
        } else {
            String tail = cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
            currentCardText.setText(String.format(getString(R.string.change_card_current), tail));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upload_material: {
                Intent intent = new Intent(this, BankUploadMaterialActivity.class);
                intent.putExtra(BankUploadMaterialActivity.IMAGES_KEY, materialPictures);
                intent.putExtra(BankUploadMaterialActivity.IMAGES_DESC_KEY, materialDesc);
                startActivityForResult(intent, REQUEST_MATERIAL);
                break;
            }
            case R.id.btn_change_card_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        String cardNo = cardNoEdit.getText().toString().replaceAll(" ", "");
        String mobile = mobileEdit.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(cardNo)) {
            showToast("请输入新的银行卡号");
            return;
        }
        if (!ValidateUtil.isValidatePhone(mobile)) {
            showToast("请输入正确的银行预留手机号");
            return;
        }
        if (materialPictures == null || materialPictures.isEmpty()) {
            showToast("请上传换卡资料");
            return;
        }
        List<String> fileUrls = new ArrayList<>();
        for (PictureInfo picture : materialPictures) {
            fileUrls.add(picture.getUploadSuccessUrl());
        }
        showProgress(null);
        bankCardController.submitRebindBankCard(new BankCardApplyRequest(cardNo, mobile, materialDesc, fileUrls));
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        super.onHandBack(data, requestCode);
        dismissProgress();
        ResponseInfo info = data instanceof ResponseInfo ? (ResponseInfo) data : null;
        switch (requestCode) {
            case BankCardController.USER_BANK_INFO_CODE:
                if (info != null && info.getData() instanceof UserBankInfoBean) {
                    bankInfo = (UserBankInfoBean) info.getData();
                }
                showCurrentCard();
                break;
            case BankCardController.DEPOSIT_POST_CODE:
                DepositPostBean postBean = info == null ? null : (DepositPostBean) info.getData();
                if (postBean != null && !postBean.isEmpty()) {
                    UIHelper.jumpToFormWebViewActivity(this, postBean.loadUrl, postBean.paramsEncodeStr,
                            FormWebViewActivity.KEY_BANK_CHANGE, REQUEST_BANK_CHANGE);
                } else {
                    // 无需银行页面时申请已提交，等待审核
                    showSubmitted();
                }
                break;
            default:
                break;
        }
    }

    private void showSubmitted() {
        startActivity(new Intent(this, DepositSuccessActivity.class)
                .putExtra("title", getString(R.string.change_card_title))
                .putExtra("type", getString(R.string.change_card_submitted))
                .putExtra("info", getString(R.string.change_card_submitted_info)));
        finish();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_MATERIAL:
                if (data != null) {
                    materialPictures = (ArrayList<PictureInfo>) data.getSerializableExtra(BankUploadMaterialActivity.IMAGES_KEY);
                    materialDesc = data.getStringExtra(BankUploadMaterialActivity.IMAGES_DESC_KEY);
                    materialText.setText(R.string.change_card_material_done);
                }
                break;
            case REQUEST_BANK_CHANGE:
                showSubmitted();
                break;
            default:
                break;
        }
    }
}
