/*
 * Shows a loan's guarantee fee in a dialog fragment whose one button dismisses it. The fee comes
 * from one of two factories. newInstance(x, y) stores raw numbers in fields, and newInstance(bean)
 * puts a BorrowConfirmCostBean into the arguments bundle. onCreateView finds the views first and
 * then calls init(), which picks the source by whether arguments exist.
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
import com.raldefen.onlinefinance.util.Tools;

public class ColligateServiceDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView platformMoneyView;
    private TextView guaranteeMoneyView;
    private double x;
    private double y;
    /**
     * This is the bundle key for the serialized BorrowConfirmCostBean, and init() reads the bean
     * back with the same key.
     */
    private static final String KEY_BEAN = "key";

    public static ColligateServiceDialog newInstance(double x, double y) {
        ColligateServiceDialog dialog = new ColligateServiceDialog();
        dialog.x = x;
        // No arguments are set here, which is what sends init() to its y branch.
        dialog.y = y;
        return dialog;
    }

    public static ColligateServiceDialog newInstance(BorrowConfirmCostBean bean) {
        ColligateServiceDialog dialog = new ColligateServiceDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BEAN, bean);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_colligate_service, container, false);
        initView(view);
        init();
        return view;
    }

    private void initView(View view) {
        platformMoneyView = (TextView) view.findViewById(R.id.platform_money);
        guaranteeMoneyView = (TextView) view.findViewById(R.id.guarantee_money);
        view.findViewById(R.id.dialog_bn).setOnClickListener(this);
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            // With no bundle the (x, y) factory was used, so y is shown, formatted by
            // Tools.formatNumberSplit with a "元" suffix.
            guaranteeMoneyView.setText(Tools.formatNumberSplit(y) + "元");
        } else {
            BorrowConfirmCostBean bean = (BorrowConfirmCostBean) bundle.getSerializable(KEY_BEAN);
            // If the bundle lacks the bean, the guarantee text keeps its layout default.
            if (bean != null) {
                guaranteeMoneyView.setText(Tools.formatNumberSplit(bean.getCommissionGuaranteFee()) + "元");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only dialog_bn is given this listener in initView, so it is the only id that reaches
            // a branch doing work.
            case R.id.dialog_bn:
                dismiss();
                break;
            default:
                break;
        }
    }

}
