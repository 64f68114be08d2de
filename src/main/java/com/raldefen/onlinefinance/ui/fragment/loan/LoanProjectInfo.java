/*
 * Holds one loan application's inputs on top of LoanRateInfo and checks the amount against a
 * ProjectManagerRate configuration. findParamsRate gives LoanInputBinder the rate parameters for a
 * period. isEditTextLoanAmountValidate checks the typed amount in a fixed order: non-zero,
 * multiple of 100, platform maximum, personal maximum, then minimum. On failure it writes a
 * corrected value back into the field and the model. setLoanAmount rounds every stored amount to
 * two decimals.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import android.text.TextUtils;
import android.widget.EditText;

import com.amap.api.services.core.LatLonPoint;
import com.raldefen.onlinefinance.bean.ParamsRate;
import com.raldefen.onlinefinance.bean.ProjectManagerRate;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.math.BigDecimal;
import java.util.Iterator;

/**
 * 借款申请信息
 */
public class LoanProjectInfo extends LoanRateInfo {

    private static final double PERCENT_FACTOR  = 0.01D; // 百分比参数
    private static final double MONTHS_PER_YEAR = 12D;    // 一年的月数

    /**
     * LoanInputBinder skips amount validation when this is 2 or 3.
     */
    private int projectStatus         = 0;  // 当前借款标状态
    private String purpose            ;     // 借款用途
    private String loanTitle          ;     // 借款标题
    private String ProjectId          ;     // 借款项目id
    private double ContractAmount     ;     // 总金额
    private double PlatformDuningServiceRate;//平台服务费率
    private LatLonPoint location;//经纬度
    private double PlatformManagerFee;//平台管理费
    private String city;//市
    private String area;//区
    private String address;//地址
    /**
     * May be null. Then every limit check reports failure and findParamsRate returns null.
     */
    private ProjectManagerRate managerRate;//管理费率配置
    /**
     * A whole percent, parsed from picker labels such as "3%".
     */
    private int guaranteeRate;//担保费率(%)
    private int trafficFee;//交通费

    public double getPlatformManagerFee() {
        return PlatformManagerFee;
    }

    public void setPlatformManagerFee(double platformManagerFee) {
        PlatformManagerFee = platformManagerFee;
    }

    public double getPlatformDuningServiceRate() {
        return PlatformDuningServiceRate;
    }

    public void setPlatformDuningServiceRate(double platformDuningServiceRate) {
        PlatformDuningServiceRate = platformDuningServiceRate;
    }

    public void setProjectId(String id){
        ProjectId = id;
    }

    public String getProjectId(){
        return ProjectId;
    }

    public LoanProjectInfo(ProjectManagerRate projectRate) {
        super();
        managerRate = projectRate;
    }

    public double getContractAmount() {
        return ContractAmount;
    }

    public void setContractAmount(double contractAmount) {
        this.ContractAmount = contractAmount;
    }

    public void setProjectRate(ProjectManagerRate projectManagerRate) {
        managerRate = projectManagerRate;
    }


    // 查找与借款期限对应的费率参数
    public ParamsRate findParamsRate(double deadLine) {
        // Linear search returning the first entry whose period equals deadLine. A missing
        // configuration or list, or no match, gives null.
        if (managerRate != null && managerRate.getParamsRateList() != null) {
            for (ParamsRate paramsRate : managerRate.getParamsRateList()) {
                if (paramsRate.getLoanDeadLine() == deadLine) {
                    return paramsRate;
                }
            }
        }

        return null;
    }

    public void setProjectStatus(int status) {
        projectStatus = status;
    }

    public boolean isInfoComplete() {
        // Complete only when the period and amount are each at least 1 and the title and purpose
        // are both non-empty.
        return  (getLoanTime() < 1
                || getLoanAmount() < 1
                || TextUtils.isEmpty(getLoanTitle())
                || TextUtils.isEmpty(getPurpose())) ? false : true;
    }

    public boolean hasDiscount() {
        // Any non-zero discount flag counts as a discount; a missing configuration means none.
        return managerRate != null && managerRate.getDiscountFlag() != 0;
    }

    public boolean isEditTextLoanAmountValidate(EditText mEditTextLoanAmount) {
        boolean value = true;
        if (null != mEditTextLoanAmount) {
            String loanAmountString = mEditTextLoanAmount.getText().toString();
            if (TextUtils.isEmpty(loanAmountString)) {
                ToastUtil.showToast("请您先填写“借款金额”！");
                value = false;
            }else {
                // The field must hold a plain integer. Integer.parseInt throws
                // NumberFormatException for text such as "100.5", and it is not caught here.
                int loanAmount = Integer.parseInt(loanAmountString);
                if (loanAmount < 1) {
                    ToastUtil.showToast("请您先填写“借款金额”！");
                    value = false;
                } else if (isNotHundredMultiple(loanAmount)) {
                    ToastUtil.showToast("借款金额必须为100的倍数！\n请您重新确定。");
                    // Rounds down to the nearest hundred, for example 1250 to 1200. It still
                    // returns false so the user sees the corrected value before going on.
                    loanAmount = loanAmount / 100 * 100;
                    setLoanAmount(loanAmount);
                    mEditTextLoanAmount.setText(String.valueOf(loanAmount));
                    mEditTextLoanAmount.setSelection(String.valueOf(loanAmount).length());
                    value = false;
                }else {
                    if (managerRate != null) {
                        // When both flags are 1, the personal limit also applies after the
                        // platform limit. For example, with a platform maximum of 50000 and a
                        // personal maximum of 20000, an input of 30000 is rewritten to 20000.
                        if (managerRate.getCreditFlag() == 1 && managerRate.getHadLoanFlag() == 1) {
                            if (exceedsPlatformMax(loanAmount)) {
                                ToastUtil.showToast("借款金额不能超过最大可借金额，请重新输入！");
                                loanAmount = (int) managerRate.getPlatFormLoanMaxAmount();
                                setLoanAmount(loanAmount);
                                mEditTextLoanAmount.setText(String.valueOf(loanAmount));
                                mEditTextLoanAmount.setSelection(String.valueOf(loanAmount).length());
                                return false;
                            }
                            if (exceedsLoanMax(loanAmount)) {
                                ToastUtil.showToast("借款金额需在可用额度范围内，请重新输入！");
                                loanAmount = (int) managerRate.getLoanMaxAmount();
                                setLoanAmount(loanAmount);
                                mEditTextLoanAmount.setText(String.valueOf(loanAmount));
                                mEditTextLoanAmount.setSelection(String.valueOf(loanAmount).length());
                                return false;
                            }
                        }else {
                            if (exceedsPlatformMax(loanAmount)) {
                                ToastUtil.showToast("借款金额不能超过最大可借金额，请重新输入！");
                                loanAmount = (int) managerRate.getPlatFormLoanMaxAmount();
                                setLoanAmount(loanAmount);
                                mEditTextLoanAmount.setText(String.valueOf(loanAmount));
                                mEditTextLoanAmount.setSelection(String.valueOf(loanAmount).length());
                                return false;
                            }
                        }
                    }
                    // Also runs when managerRate is null: belowLoanMin then reports failure and
                    // shows the toast, but the field is left unchanged.
                    if (belowLoanMin(loanAmount)) {
                        ToastUtil.showToast("借款金额不能低于起借金额，请重新输入！");
                        if (managerRate != null) {
                            loanAmount = (int) managerRate.getLoanMinAmount();
                            setLoanAmount(loanAmount);
                            mEditTextLoanAmount.setText(String.valueOf(loanAmount));
                            mEditTextLoanAmount.setSelection(String.valueOf(loanAmount).length());
                        }
                        value = false;
                    } else {
                        // A fully valid amount is stored only on this path.
                        setLoanAmount(loanAmount);
                    }
                }
            }
        }
        return value;
    }

    public boolean belowLoanMin(int amount) {
        // A missing configuration counts as out of range, so validation fails instead of passing.
        return (null == managerRate || amount < managerRate.getLoanMinAmount()) ? true : false;
    }

    public boolean exceedsLoanMax(int amount) {
        return (null == managerRate || amount > managerRate.getLoanMaxAmount()) ? true : false;
    }

    public boolean exceedsPlatformMax(int amount) {
        return (null == managerRate || amount > managerRate.getPlatFormLoanMaxAmount()) ? true : false;
    }

    public boolean isNotHundredMultiple(int amount) {
        // Zero counts as not a multiple of 100. The validator has already rejected values below 1
        // before this check.
        return (0 == amount || amount % 100 != 0) ? true : false;
    }

    public int getProjectStatus() {
        return projectStatus;
    }

    @Override
    public void setLoanAmount(double loanAmount) {
        BigDecimal b = new BigDecimal(loanAmount);
        // The BigDecimal is built from the exact binary value of the double, then rounded half-up
        // to 2 decimals, for example 1234.567 to 1234.57.
        this.loanAmount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); //保留2位小数
    }

    public String getLoanTitle() {
        return loanTitle;
    }

    public void setLoanTitle(String loanTitle) {
        this.loanTitle = loanTitle;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public ProjectManagerRate getProjectRate() {
        return managerRate;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public LatLonPoint getLatLonPoint() {
        return location;
    }

    public void setLatLonPoint(LatLonPoint location) {
        this.location = location;
    }

    public int getGuaranteeRate() {
        return guaranteeRate;
    }

    public void setGuaranteeRate(int guaranteeRate) {
        this.guaranteeRate = guaranteeRate;
    }

    public int getTrafficFee() {
        return trafficFee;
    }

    public void setTrafficFee(int trafficFee) {
        this.trafficFee = trafficFee;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
