/*
 * Confirmation screen shown after a fast loan is submitted. It marks the result as RESULT_OK for
 * its caller and decorates three texts with spans. Every button and the contact link record an
 * analytics event through trackClick before acting. The contact and my-loans paths finish this
 * screen after starting their next step. Two notice texts get an ImageSpan that draws a drawable
 * in place of a marker run in their string resource.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleCommentTextView;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.view.TitleView;

/**
 * 发布借款提交成功    
 */
public class FastLoanSubmittedActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    private Button myLoanButton;
    private TextView contactTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastloan_submitted_activity);
		initView();
        // Set at creation, so the caller that started this screen for a result gets RESULT_OK
        // however the screen closes.
        setResult(RESULT_OK);
	}

	private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        // The title bar back button only records its click event here.
        mTitleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackClick(R.string.pd_click_fls_back);
            }
        });

        myLoanButton = (Button) findViewById(R.id.btnMyLoan);
        contactTextView = (TextView) findViewById(R.id.btnQx2);
        String target = "如有疑问，请联系钱小二";
        String subString = "钱小二";
        int start = target.indexOf(subString);
        // The contact phrase comes after other text, so a found match is positive. If the phrase
        // is absent, indexOf gives -1 and the text view keeps the layout's own text without a
        // link.
        if (start > 0) {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append(target);
            // The span covers just the contact phrase: from its index to its index plus the phrase
            // length.
            spanBuilder.setSpan(new ContactClickSpan(), start, start + subString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            contactTextView.setText(spanBuilder, TextView.BufferType.SPANNABLE);
            // A TextView only delivers taps to a ClickableSpan when it has a movement method;
            // without this the phrase would be coloured but inert.
            contactTextView.setMovementMethod(CircleCommentTextView.CommentLinkMovement.obtain());
        }

		Button btnback = (Button) findViewById(R.id.btnBack);
		btnback.setText(getString(R.string.common_back));

		btnback.setOnClickListener(this);
		myLoanButton.setOnClickListener(this);

        initAuditConclusion();

        //额外插入图片
        TextView tvNotify = (TextView) findViewById(R.id.tv_notify);
        String notifyText = getString(R.string.audit_waiting_notify);
        Drawable image = getResources().getDrawable(R.drawable.icon_one_day);
        // ImageSpan takes its size from the drawable's bounds, so they are set to the intrinsic
        // size first.
        image.setBounds(0,0,image.getIntrinsicWidth(),image.getIntrinsicHeight());
        SpannableString spannableString = new SpannableString(notifyText);
        ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        String match = "111111";
        int index = notifyText.indexOf(match);
        // The image is drawn in place of the six matched characters, bottom-aligned. The marker
        // must appear in audit_waiting_notify, because the span starts at its index.
        spannableString.setSpan(span, index, index + match.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvNotify.setText(spannableString);
	}

    /**
     * Same pattern for the audit-conclusion text: a drawable sized to its intrinsic bounds
     * replaces the four-character marker, which must appear in the tv_waiting_audit_conclusion
     * string.
     */
    private void initAuditConclusion() {
        //额外插入图片
        TextView tvAuditConclusion = (TextView) findViewById(R.id.tv_waiting_audit_conclusion);
        String notifyText = getString(R.string.tv_waiting_audit_conclusion);
        Drawable image = getResources().getDrawable(R.drawable.icon_0769);
        image.setBounds(0,0,image.getIntrinsicWidth(),image.getIntrinsicHeight());
        SpannableString spannableString = new SpannableString(notifyText);
        ImageSpan span = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        String match = "0769";
        int index = notifyText.indexOf(match);
        spannableString.setSpan(span, index, index + match.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvAuditConclusion.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMyLoan:
                trackClick(R.string.pd_click_flsp_check_mine_loan);
                // Finishing after opening the loan list removes this screen, so going back from
                // the list does not return here.
                changeView(MyLoanListActivity.class);
                finish();
                break;
            case R.id.btnBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Records the tap, calls tozhici, then finishes this screen.
     */
    private void onContactClicked() {
        trackClick(R.string.pd_click_fls_qian_xiao_er);
        tozhici();
        finish();
    }

    class ContactClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            onContactClicked();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the default link styling first, then the colour is overridden.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_19BBFC));
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_fast_loan_success);
    }

    /**
     * Every event shares the same category, label and page and passes 0 last. Only the resource
     * passed in changes, and it is resolved to a string as the third argument.
     */
    private void trackClick(int pageId) {
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_fast_loan),
                getString(R.string.pd_label_fast_loan_confirm),
                getString(pageId),
                getString(R.string.pd_page_fast_loan_success), 0);
    }

    /**
     * The bottom back button and the system back key both end up here, so each logs
     * pd_click_fls_back once before the default back handling.
     */
    @Override
    public void onBackPressed() {
        trackClick(R.string.pd_click_fls_back);
        super.onBackPressed();
    }
}
