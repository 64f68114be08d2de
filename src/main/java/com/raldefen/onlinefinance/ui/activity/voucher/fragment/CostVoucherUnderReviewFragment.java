/*
 * Shows the under-review voucher layout with no submit action: hasSubmitButton and onClose return
 * false, submit does nothing, and the title matches the upload fragment's.
 */
package com.raldefen.onlinefinance.ui.activity.voucher.fragment;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.contract.VoucherFragmentContract;
import com.belvoria.frame.util.intef.ELayout;

@ELayout(Layout = R.layout.fragment_cost_voucher_under_review)
public class CostVoucherUnderReviewFragment extends BelvoRiaBaseFragment implements VoucherFragmentContract {
	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public void submit() {

	}

	@Override
	public boolean hasSubmitButton() {
		return false;
	}

	@Override
	public String getTitleText() {
		return "上传借款凭证";
	}
}
