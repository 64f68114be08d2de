package com.raldefen.onlinefinance.loan.fastloan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.FastLoanConfigResponse;
import com.raldefen.onlinefinance.bean_cg.loan.LoanPreviewContractUrlBean;
import com.raldefen.onlinefinance.bean_cg.loan.RedPackagePrizeBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.loan.contract.ContractListDialog;
import com.raldefen.onlinefinance.loan.fastloan.base.LocationBaseActivity;
import com.raldefen.onlinefinance.loan.fastloan.bean.FastLoanBillFee;
import com.raldefen.onlinefinance.loan.fastloan.bean.LoanInfo;
import com.raldefen.onlinefinance.loan.fastloan.bean.ParamRate;
import com.raldefen.onlinefinance.loan.fastloan.bean.SpeedLoanConfigResponse;
import com.raldefen.onlinefinance.loan.fastloan.controller.FastLoanFactory;
import com.raldefen.onlinefinance.loan.fastloan.controller.FastLoanView;
import com.raldefen.onlinefinance.loan.fastloan.entity.FastLoanBill;
import com.raldefen.onlinefinance.loan.fastloan.redpacket.RedPackageSelector;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.ui.activity.fastloan.ContractView;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanManager;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanSettings;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanSubmittedActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.credit.CreditInfoActivity;
import com.raldefen.onlinefinance.util.ContactInfoUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

/**
 * 填写借款：定位后输入借款金额、期限和用途，计算费用（可选红包），同意协议后提交一键借款，
 * 成功后进入 FastLoanSubmittedActivity。带 projectId 时为被退回借款的重新提交，先载入原借款信息。
 */
@ELayout(Layout = R.layout.fast_loan_bill_input_activity)
public class FastLoanBillInputActivity extends LocationBaseActivity {

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_bill_location)
    private TextView locationText;
    @EWidget(id = R.id.edt_bill_amount)
    private EditText amountEdit;
    @EWidget(id = R.id.edt_bill_term)
    private EditText termEdit;
    @EWidget(id = R.id.edt_bill_title)
    private EditText titleEdit;
    @EWidget(id = R.id.btn_bill_calculate)
    private Button calculateButton;
    @EWidget(id = R.id.tv_bill_fee)
    private TextView feeText;
    @EWidget(id = R.id.tv_bill_red_packet)
    private TextView redPacketText;
    @EWidget(id = R.id.tv_bill_contracts)
    private TextView contractsText;
    @EWidget(id = R.id.contract_view_bill)
    private ContractView contractView;
    @EWidget(id = R.id.btn_bill_submit)
    private Button submitButton;

    private FastLoanView fastLoanController;
    private FastLoanBill bill = new FastLoanBill();
    private LocationInfo locationInfo;
    private ParamRate paramRate;
    private FastLoanConfigResponse fastLoanConfig;
    private List<RedPackagePrizeBean> prizeList;
    private RedPackagePrizeBean selectedPrize;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.fast_loan_bill_title));
        fastLoanController = FastLoanFactory.createController(mediatorName);

        String projectId = getIntent().getStringExtra("projectId");
        FastLoanManager.getInstance().init();
        FastLoanManager.getInstance().setProjectId(projectId);
        bill.setProjectId(projectId);

        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        termEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextWatcher resetFee = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入变了，之前算出的费用作废
                bill.setFastLoanBillFee(null);
                feeText.setText("");
            }
        };
        amountEdit.addTextChangedListener(resetFee);
        termEdit.addTextChangedListener(resetFee);
        titleEdit.addTextChangedListener(resetFee);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        };
        calculateButton.setOnClickListener(clickListener);
        redPacketText.setOnClickListener(clickListener);
        contractsText.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        locationText.setText(R.string.fast_loan_bill_locating);

        showProgress(null);
        fastLoanController.showLoading();// 借款配置 12102
        if (!StringUtil.isEmpty(projectId)) {
            fastLoanController.hideLoading();// 原借款信息 12103
        }
        fastLoanController.showSubmitFailure();// 可用红包 12107

        // 借款被退回需补资料时先打开资料页
        if (savedInstanceState == null && getIntent().getBooleanExtra("goToAuthMaterialPage", false)) {
            Intent intent = new Intent(this, CreditInfoActivity.class);
            intent.putExtra("loanReturnReason", getIntent().getStringExtra("loanReturnReason"));
            startActivity(intent);
        }
    }

    @Override
    protected int getTriggerViewId() {
        return R.id.tv_bill_location;
    }

    @Override
    protected void onLocateClicked() {
        locationText.setText(R.string.fast_loan_bill_locating);
    }

    @Override
    protected LocationCallback createLocationCallback() {
        return new LocationCallback() {
            @Override
            public void onSuccess(LocationInfo info) {
                locationInfo = info;
                bill.setLocationInfo(info);
                String text = info == null ? null : info.getAddress();
                if (TextUtils.isEmpty(text) && info != null) {
                    text = StringUtil.doEmpty(info.getProvince(), "") + StringUtil.doEmpty(info.getCity(), "")
                            + StringUtil.doEmpty(info.getDistrict(), "");
                }
                locationText.setText(text);
            }

            @Override
            public void onFail(String error) {
                locationText.setText(R.string.fast_loan_bill_locate_fail);
            }
        };
    }

    private void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_bill_calculate:
                if (readInputs()) {
                    showProgress(null);
                    fastLoanController.showBill(bill);// 费用计算 12104
                }
                break;
            case R.id.tv_bill_red_packet:
                showRedPackets();
                break;
            case R.id.tv_bill_contracts:
                showProgress(null);
                fastLoanController.showSubmitSuccess();// 合同地址 12106
                break;
            case R.id.btn_bill_submit:
                if (bill.getFastLoanBillFee() == null) {
                    showToast(getString(R.string.fast_loan_bill_need_fee));
                } else if (!contractView.isChecked()) {
                    showToast(getString(R.string.fast_loan_bill_need_agree));
                } else {
                    showProgress(null);
                    // 先做借款限制检查 12108，通过后提交
                    fastLoanController.onStatusChanged(paramRate.getRepaymentType(),
                            FastLoanManager.getInstance().getLoanSettings().getLoanTime());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 读取输入到借款设置和借款单；位置、配置和借款设置都齐全时返回 true
     */
    private boolean readInputs() {
        if (locationInfo == null) {
            showToast(getString(R.string.fast_loan_bill_need_location));
            return false;
        }
        if (paramRate == null || fastLoanConfig == null) {
            showToast(getString(R.string.fast_loan_bill_no_config));
            return false;
        }
        FastLoanSettings settings = FastLoanManager.getInstance().getLoanSettings();
        try {
            settings.setLoanAmount(Double.parseDouble(amountEdit.getText().toString().trim()));
            settings.setLoanTime(Integer.parseInt(termEdit.getText().toString().trim()));
        } catch (NumberFormatException e) {
            settings.setLoanAmount(0);
            settings.setLoanTime(0);
        }
        settings.setLoanTitle(titleEdit.getText().toString().trim());
        settings.setRepaymentType(OnlineConstant.RepaymentType.getByValue(paramRate.getRepaymentType()));
        settings.setLoanRate((int) paramRate.getLoanRate());
        if (!FastLoanManager.getInstance().isLoanSettingsOk()) {
            showToast(getString(R.string.fast_loan_bill_bad_input));
            return false;
        }
        bill.setLoanAmount(amountEdit.getText().toString().trim());
        bill.setLoanTime(termEdit.getText().toString().trim());
        bill.setLoanTitle(settings.getLoanTitle());
        bill.setParamRate(paramRate);
        return true;
    }

    private void showRedPackets() {
        if (prizeList == null || prizeList.isEmpty()) {
            showToast(getString(R.string.fast_loan_bill_no_red_packet));
            return;
        }
        FastLoanSettings settings = FastLoanManager.getInstance().getLoanSettings();
        for (RedPackagePrizeBean prize : prizeList) {
            prize.refreshPrizeValue(settings.getLoanAmount(), settings.getLoanTime(), paramRate);
            prize.setCanUse(prize.isCanUser(settings.getLoanAmount(), settings.getLoanTime()));
        }
        new RedPackageSelector(this, new RedPackageSelector.OnPrizeSelectedListener() {
            @Override
            public void onPrizeSelected(RedPackagePrizeBean prize) {
                selectedPrize = prize;
                if (prize == null) {
                    bill.setPrizeId(null);
                    bill.setPrizeType(null);
                    redPacketText.setText(R.string.fast_loan_bill_red_packet);
                } else {
                    bill.setPrizeId(prize.getPrizeId());
                    bill.setPrizeType(String.valueOf(prize.getPrizeTypeId()));
                    redPacketText.setText(prize.getPrizeName());
                }
            }
        }).setPrizeList(prizeList);
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        super.onHandBack(data, requestCode);
        dismissProgress();
        Object result = data instanceof ResponseInfo ? ((ResponseInfo) data).getData() : null;
        switch (requestCode) {
            case FastLoanView.CODE_LOAD_BILL:// 12102 借款配置
                if (result instanceof SpeedLoanConfigResponse && ((SpeedLoanConfigResponse) result).data != null) {
                    SpeedLoanConfigResponse config = (SpeedLoanConfigResponse) result;
                    fastLoanConfig = config.data.toJavaObject(FastLoanConfigResponse.class);
                    paramRate = config.data.toJavaObject(ParamRate.class);
                    FastLoanManager.getInstance().setFastLoanConfig(fastLoanConfig);
                    contractView.setContractData(FastLoanManager.getInstance().getLoanSettings(), fastLoanConfig,
                            FastLoanManager.getInstance().getProjectId());
                }
                break;
            case FastLoanView.CODE_LOAD_CONTACTS:// 12103 被退回借款的原信息
                if (result instanceof LoanInfo && ((LoanInfo) result).data != null) {
                    FastLoanManager.getInstance().setLoanInfo(((LoanInfo) result).data
                            .toJavaObject(com.raldefen.onlinefinance.bean.LoanInfo.class));
                    FastLoanSettings settings = FastLoanManager.getInstance().getLoanSettings();
                    amountEdit.setText(String.valueOf((long) settings.getLoanAmount()));
                    termEdit.setText(String.valueOf(settings.getLoanTime()));
                    titleEdit.setText(settings.getLoanTitle());
                }
                break;
            case FastLoanView.CODE_SUBMIT:// 12104 费用
                if (result instanceof FastLoanBillFee) {
                    showFee((FastLoanBillFee) result);
                }
                break;
            case FastLoanView.CODE_FAIL:// 12106 合同地址
                new ContractListDialog(this, bill, (List<LoanPreviewContractUrlBean>) result).show();
                break;
            case FastLoanView.CODE_CANCEL:// 12107 红包
                prizeList = (List<RedPackagePrizeBean>) result;
                break;
            case FastLoanView.CODE_RETRY:// 12108 限制检查通过，提交借款
                showProgress(null);
                fastLoanController.showBillWithContacts(bill, ContactInfoUtil.getPhoneContactInfos());
                break;
            case FastLoanView.CODE_SUCCESS:// 12105 提交成功
                startActivity(new Intent(this, FastLoanSubmittedActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void showFee(FastLoanBillFee fee) {
        bill.setFastLoanBillFee(fee);
        FastLoanSettings settings = FastLoanManager.getInstance().getLoanSettings();
        settings.setContractAmount(fee.getContractAmount());
        settings.setPlatformServiceFee(String.valueOf(fee.getPlatformServiceFee()));
        settings.setCommissionGuaranteeFee(String.valueOf(fee.getGuaranteServiceFee()));
        feeText.setText(String.format(getString(R.string.fast_loan_bill_fee),
                FormatUtil.formatNumber(fee.getHandAmount()),
                FormatUtil.formatNumber(fee.getContractAmount()),
                FormatUtil.formatNumber(fee.getLoanInterest()),
                FormatUtil.formatNumber(fee.getPlatformServiceFee()),
                FormatUtil.formatNumber(fee.getGuaranteServiceFee())));
        if (fastLoanConfig != null) {
            contractView.setContractData(settings, fastLoanConfig, FastLoanManager.getInstance().getProjectId());
        }
    }
}
