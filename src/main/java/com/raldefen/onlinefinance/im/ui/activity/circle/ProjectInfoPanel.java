/*
 * Shows one shared loan project as a card. Every constructor runs init, which inflates the layout
 * and looks up its views once; bindProject and bindProjectCompact then fill them from a
 * ShareProjectBean. Both bind methods go through showProject, and they differ only in whether the
 * title gets a project-type icon and the tag is hidden. updateTag can be called after binding to
 * show the tag with an icon picked from a type code.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.ui.activity.index.ContractHelper;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIUtil;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

public class ProjectInfoPanel extends RelativeLayout {

    private ImageView avatarIv;

    private TextView amountTv;

    private TextView loanRateTv;
    private TextView guaranteeFeeTv;
    private TextView deadlineTv;
    private TextView tvTitle;
    private TextView tagTv;
    private View guaranteeLayout;
    private TextView deadlineUnitTv;
    public ProjectInfoPanel(Context context) {
        super(context);
        init();
    }

    public ProjectInfoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProjectInfoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * All three constructors end here, so the view references are set before any bind call.
     * inflate attaches the layout under this panel, which is why findViewById on this view finds
     * its children.
     */
    private void init()
    {
        inflate(getContext(), R.layout.circle_project_info_panel, this);
        setBackgroundResource(R.drawable.bg_light_gray_no_stroke_sel);

        avatarIv = (ImageView) findViewById(R.id.ivAvatar);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        amountTv = (TextView) findViewById(R.id.tvAmount);
        loanRateTv = (TextView) findViewById(R.id.tvLoanRate);
        guaranteeFeeTv = (TextView) findViewById(R.id.tvGuaranteeFee);
        deadlineTv = (TextView) findViewById(R.id.tvDeadline);
        guaranteeLayout = findViewById(R.id.layout_guarantee);
        tagTv = (TextView) findViewById(R.id.tvTag);
        deadlineUnitTv = (TextView) findViewById(R.id.tvDeadlineUnit);
    }
    
    public void updateTag(boolean isShow,int nType)
    {
    	if (tagTv != null) {
			tagTv.setVisibility(isShow?View.VISIBLE:View.GONE);
			// After the line above, this check equals isShow, so icon work runs only when the tag
			// is shown.
			if(tagTv.getVisibility() == View.VISIBLE)
			{
				// Type 0, types 4 and 7, and type 5 each pick a drawable. Any other type leaves
				// img at 0, which removes a left icon set by an earlier call.
				int img = 0;
		        if (nType == 0)
		        {
		            img = R.drawable.icon_credit_loan_s;
		        }
		        else if (nType == 4 || nType == 7)
		        {
		            img = R.drawable.icon_fast_borrow_s;
		        }
		        else if (nType == 5)
		        {
		            img = R.drawable.icon_student_loan_s;
		        }
		        tagTv.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
			}
        }
    }
    
    public void bindProject(ShareProjectBean item, FinalBitmap mFb, BitmapDisplayConfig config)
    {
        showProject(item, mFb, config, false);
    }

	public void bindProjectCompact(ShareProjectBean item, FinalBitmap mFb,
			BitmapDisplayConfig config) {
		showProject(item, mFb, config, true);
	}

    // compact: 不设置标题类型图标，也不处理标签
    private void showProject(ShareProjectBean item, FinalBitmap mFb, BitmapDisplayConfig config, boolean compact)
    {
        // A null item changes nothing, so the panel keeps whatever an earlier bind put there.
        if (item != null)
        {
            mFb.display(avatarIv, StringUtil.getThumbPicturUrls(item.getHeadImage()), config);
            tvTitle.setText(item.getProjectTitle());
            // The icon is cleared first because a panel can be rebound. In compact mode no icon is
            // set afterwards, so an icon from an earlier full bind would otherwise remain.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (!compact)
            {
                UIUtil.setRoundDrawable(tvTitle, ContractHelper.getLoanIcon(item.getProjectType()), 0);
                // Full binds always hide the tag; a caller that wants the tag calls updateTag
                // after binding.
                updateTag(false, 0);
            }
            amountTv.setText(FormatUtil.formatNumberSplitNoPoint(item.getBorrowAmount()));
            // The int cast drops the fraction, so a rate of 12.8 shows as 12.
            loanRateTv.setText(String.valueOf((int)item.getInterestRate()));

            // Types 4, 5 and 7 hide the whole guarantee row, and its fee text is then left
            // unchanged.
            if (item.getProjectType() == 4 || item.getProjectType() == 5 || item.getProjectType() == 7)
            {
                guaranteeLayout.setVisibility(View.GONE);
            }
            else
            {
                guaranteeLayout.setVisibility(View.VISIBLE);
                guaranteeFeeTv.setText(String.valueOf(item.getGuarantorRate()));
            }
            deadlineTv.setText((String.valueOf(item.getDeadline())));

            // Unit 0 shows months; every other value, not just 1, shows days.
            if (item.getDeadlineUnit() == 0)
            {
                deadlineUnitTv.setText("月");
            }
            else
            {
                deadlineUnitTv.setText("天");
            }
        }
    }
}
