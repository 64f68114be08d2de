/*
 * Displays a platform management fee in a dialog fragment whose single button dismisses it.
 * newInstance(fee) puts the fee both in a field and in the arguments bundle. initView prefers the
 * bundle value, falls back to the field, and shows the result formatted with a "元" suffix.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.FormatUtil;

public class PlatformManagerDialog extends BaseDialogFragment implements View.OnClickListener {
    private double fee;

    public static PlatformManagerDialog newInstance() {
        // Without a fee, neither the field nor the arguments are set, so the dialog shows the
        // formatted value of 0.0.
        return new PlatformManagerDialog();
    }

    /**
     * fee is kept in a field and in arguments.
     */
    public static PlatformManagerDialog newInstance(double fee) {
        PlatformManagerDialog dialog = new PlatformManagerDialog();
        dialog.fee = fee;
        Bundle args = new Bundle();
        args.putDouble("fee", fee);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_platform_manager, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        View button = view.findViewById(R.id.dialog_bn);
        TextView prepaymentMoneyView = (TextView) view.findViewById(R.id.tv_plat_manager_fee);
        if (getArguments() != null) {
            // The field serves as the default, so a bundle lacking "fee" still shows the factory's
            // value. Arguments are restored when a fragment is recreated, whereas plain fields are
            // not.
            fee = getArguments().getDouble("fee", fee);
        }
        prepaymentMoneyView.setText(FormatUtil.formatNumber(fee) + "元");
        button.setOnClickListener(this);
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
