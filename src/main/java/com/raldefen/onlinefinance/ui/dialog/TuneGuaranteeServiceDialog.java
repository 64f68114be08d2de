/*
 * Displays the investigation fee and guarantee fee for a borrowing, as a dialog fragment with a
 * single close button. newInstance stores the cost bean in the fragment arguments, which the
 * framework keeps when the fragment is re-created. onCreateView looks up the views and then reads
 * the bean back from those arguments to fill them.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.BorrowConfirmCostBean;

/**
 * 显示调查费和担保费
 */
public class TuneGuaranteeServiceDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String BUNDLE_KEY = "key";

    private TextView tuneMoneyView;
    private TextView guaranteeMoneyView;

    /**
     * Use this factory so the bean travels in the arguments bundle, stored with putSerializable
     * under BUNDLE_KEY.
     */
    public static TuneGuaranteeServiceDialog newInstance(BorrowConfirmCostBean bean) {
        TuneGuaranteeServiceDialog dialog = new TuneGuaranteeServiceDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY, bean);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.dialog_tune_guarantee_service, container, false);

        // The views must be found before init writes the fee text into them.
        initView(view);
        init();

        return view;
    }

    private void initView(View view) {
        tuneMoneyView = (TextView) view.findViewById(R.id.tune_money);
        guaranteeMoneyView = (TextView) view.findViewById(R.id.guarantee_money);
        view.findViewById(R.id.dialog_bn).setOnClickListener(this);
    }

    private void init() {
        Bundle bundle = getArguments();
        // Missing arguments or a null bean leave the layout's default text in place.
        if (bundle != null) {
            BorrowConfirmCostBean bean = (BorrowConfirmCostBean) bundle.getSerializable(BUNDLE_KEY);
            if (bean != null) {
                // Each fee is joined to 元 exactly as its getter returns it, without the FormatUtil
                // money formatting used in the prepayment dialog.
                tuneMoneyView.setText(bean.getInvestigateServiceFee() + "元");
                guaranteeMoneyView.setText(bean.getGuaranteeServiceFee() + "元");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_bn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
