/*
 * Renders a project's due-diligence investigators as rows in two containers, one for active
 * investigators and one for those who gave up, plus a report-count title. bindProject stores the
 * project, clears both containers and inflates one row per list entry through
 * createInvestigatorItem. Each row shows the person's statistics, a medal chosen by guarantor rank
 * code, a status label with its own colour and icon, and either a success count or an info button,
 * depending on the project status. Row clicks open either the user profile, through the avatar's
 * tag and this panel's onClick, or the credit files, through the info button.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ProjectInvestigator;
import com.raldefen.onlinefinance.bean.ProjectMdl;
import com.raldefen.onlinefinance.im.ui.activity.CreditFilesActivity;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.InvestLevelBarView;

import java.util.List;

public class InvestigationReportDetailsPanel extends LinearLayout implements View.OnClickListener {

    private LinearLayout investigatorContainer;//调查人
    private LinearLayout giveUpContainer;//放弃调查人
    private TextView titleView;//报告数量
    /**
     * Set by bindProject before any row is built, because createInvestigatorItem reads
     * ProjectStatusId from it.
     */
    private ProjectMdl project;//项目
    private View reportTitleView;

    public InvestigationReportDetailsPanel(Context context) {
        super(context);
        init();
    }

    public InvestigationReportDetailsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InvestigationReportDetailsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Shared by all three constructors. Inflating with attachToRoot true puts the layout's views
     * inside this panel, so the findViewById calls that follow search this panel's own tree.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.bid_survey_report_image, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        investigatorContainer = (LinearLayout) findViewById(R.id.layout_container_1);
        giveUpContainer = (LinearLayout) findViewById(R.id.layout_container_2);
        reportTitleView = findViewById(R.id.rlly_report_title);
        reportTitleView.setOnClickListener(this);
    }

    /**
     * A null project throws NullPointerException on the first field read. Both containers are
     * cleared first, so calling this again for the same panel replaces the rows rather than adding
     * to them.
     */
    public void bindProject(ProjectMdl project) {
        this.project = project;
        investigatorContainer.removeAllViews();
        giveUpContainer.removeAllViews();
        List<ProjectInvestigator> InvestigationPersonList = project.InvestigationPersonList;
        // With no active investigators, the give-up container is hidden and its top margin zeroed.
        // Its visibility is decided again below from GiveUpInvestigationList, but the margin stays
        // at zero.
        if (InvestigationPersonList == null || InvestigationPersonList.size() <= 0) {
            giveUpContainer.setVisibility(GONE);
            LinearLayout.LayoutParams layoutParams = (LayoutParams) giveUpContainer.getLayoutParams();
            layoutParams.topMargin = 0;
        } else {
            giveUpContainer.setVisibility(VISIBLE);
            for (int index = 0, size = InvestigationPersonList.size(); index < size; ++index) {
                // Each row is inserted at its list index, so the rows keep the list order.
                investigatorContainer.addView(createInvestigatorItem(InvestigationPersonList.get(index)), index);
            }
        }
        // A count of zero or less hides the whole title row; for example, 2 shows "2" with the row
        // visible.
        if (project.ReportNum > 0) {
            titleView.setText(String.valueOf(project.ReportNum));
            reportTitleView.setVisibility(VISIBLE);
        } else {
            reportTitleView.setVisibility(GONE);
        }
        List<ProjectInvestigator> GiveUpInvestigationList = project.GiveUpInvestigationList;
        // This check runs last, so it sets the final visibility of the give-up container.
        if (GiveUpInvestigationList == null || GiveUpInvestigationList.size() <= 0) {
            giveUpContainer.setVisibility(GONE);
        } else {
            giveUpContainer.setVisibility(VISIBLE);
            for (int index = 0, size = GiveUpInvestigationList.size(); index < size; ++index) {
                giveUpContainer.addView(createInvestigatorItem(GiveUpInvestigationList.get(index)));
            }
        }
    }

    /**
     * The row is inflated against this panel only to get LinearLayout layout params; attachToRoot
     * is false, and the caller adds the row to one of the two containers.
     */
    private View createInvestigatorItem(final ProjectInvestigator investigator) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View investigatorItem = layoutInflater.inflate(R.layout.project_info_investigator_item, this, false);
        TextView reportNameItem = (TextView) investigatorItem.findViewById(R.id.tv_report_name_item);//用户昵称（担保资质徽章等级）
        TextView reportTimeItem = (TextView) investigatorItem.findViewById(R.id.tv_report_time_item);
        TextView reportAffirmGuaranteeItem = (TextView) investigatorItem.findViewById(R.id.tv_report_affirm_guarantee_item);//确认担保
        TextView reportInvestigateCount = (TextView) investigatorItem.findViewById(R.id.tv_report_investigate_count);
        TextView tvComment = (TextView) investigatorItem.findViewById(R.id.tv_comment);
        TextView tvScore = (TextView) investigatorItem.findViewById(R.id.tv_niwoo_score);
        TextView tvLabelCapability = (TextView) investigatorItem.findViewById(R.id.tv_label_capability);
        investigatorItem.findViewById(R.id.layout_capability_index_label);
        CircleImageView circleIvReportItem = (CircleImageView) investigatorItem.findViewById(R.id.circleiv_report_item);//头像
        InvestLevelBarView tvReportStarItem = (InvestLevelBarView) investigatorItem.findViewById(R.id.tv_report_star_item);//能力指数
        View InvestigationPersonListInfoButton = investigatorItem.findViewById(R.id.InvestigationPersonListInfoButton);
        TextView ApplicationCount = (TextView) investigatorItem.findViewById(R.id.ApplicationCount);
        TextView InvestigationSuccess = (TextView) investigatorItem.findViewById(R.id.InvestigationSuccess);
        TextView OverDueAndBadCount = (TextView) investigatorItem.findViewById(R.id.OverDueAndBadCount);
        TextView AdvanceOverDue = (TextView) investigatorItem.findViewById(R.id.AdvanceOverDue);

        ApplicationCount.setText(investigator.ApplicationCount);
        InvestigationSuccess.setText(investigator.InvestigationSuccess);
        OverDueAndBadCount.setText(investigator.OverDueAndBadCount);
        AdvanceOverDue.setText(investigator.AdvanceOverDue);
        // The info button opens the credit files for this user. iscompanyID is true only when the
        // rank code is "C", and expCreditLay is always true.
        InvestigationPersonListInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreditFilesActivity.class);
                intent.putExtra("userId", investigator.UserId); //传用户id
                intent.putExtra("iscompanyID", "C".equals(investigator.GuarantorRankCode)); //true => 企业，false=>个人
                intent.putExtra("expCreditLay", true);
                getContext().startActivity(intent);
            }
        });
        // The avatar click goes to this panel's onClick, which reads the user id back from the tag
        // set on the next line.
        circleIvReportItem.setOnClickListener(this);
        circleIvReportItem.setTag(investigator.UserId);
        reportNameItem.setText(investigator.NickName);
        reportTimeItem.setText(investigator.AddDate);
        // The score gets the suffix 分; for example, 85 becomes "85分".
        tvScore.setText(String.valueOf(investigator.BelvoRiaScore) + "分");
        // The default avatar drawable is given to the loader for the case where no head image is
        // available.
        PictureLoader pictureLoader = new PictureLoader(R.drawable.avater);
        pictureLoader.displayThumbnailImage(investigator.HeadImg, circleIvReportItem);

        // Rank codes A, B and C each put a different medal on the right of the nickname. Any other
        // code, or null, leaves no medal, and because each row is freshly inflated, no earlier
        // medal can remain.
        if ("A".equals(investigator.GuarantorRankCode))
        {
            reportNameItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_medal_guarantee_x, 0);
        } else if ("B".equals(investigator.GuarantorRankCode)) {
            reportNameItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_medal_guarantee_d, 0);
        } else if ("C".equals(investigator.GuarantorRankCode)) {
            reportNameItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_medal_wdb_1, 0);
        }


        // The status chooses the label text, icon and colour. Name, count, capability label and
        // time start in gray ABABAB and only status 3 raises them to the darker 828282.
        int investigatorStatus = investigator.Status;

        /**
         * 字体颜色灰色
         */
        reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_ABABAB));
        reportNameItem.setTextColor(getResources().getColor(R.color.color_ABABAB));
        reportInvestigateCount.setTextColor(getResources().getColor(R.color.color_ABABAB));
        tvLabelCapability.setTextColor(getResources().getColor(R.color.color_ABABAB));
        reportTimeItem.setTextColor(getResources().getColor(R.color.color_ABABAB));

        // Status 3 is a confirmed guarantee, shown with a guarantee icon and a green label.
        if (investigatorStatus == 3) {
            reportAffirmGuaranteeItem.setText("确认担保");
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_guarantee_middle, 0, 0, 0);
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_00C16A));

            reportNameItem.setTextColor(getResources().getColor(R.color.color_828282));
            reportInvestigateCount.setTextColor(getResources().getColor(R.color.color_828282));
            tvLabelCapability.setTextColor(getResources().getColor(R.color.color_828282));
            reportTimeItem.setTextColor(getResources().getColor(R.color.color_828282));
        } else
        if (investigatorStatus == 2)//放弃担保2,放弃尽调1
        {
            reportAffirmGuaranteeItem.setText("放弃担保");
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_ABABAB));
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_giveup, 0, 0, 0);
        } else if (investigatorStatus == 1) {
            reportAffirmGuaranteeItem.setText("放弃尽调");
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_ABABAB));
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_giveup, 0, 0, 0);
        } else if (investigatorStatus == 4) {//超时未尽调
            reportAffirmGuaranteeItem.setText("尽调超时");
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_FF6040));
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_over_time, 0, 0, 0);
        } else if (investigatorStatus == 5) {
            reportAffirmGuaranteeItem.setText("担保超时");
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_FF6040));
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_over_time, 0, 0, 0);

        } else if (investigatorStatus == 7) {
            // Statuses 7 and 8 are waiting for guarantee and waiting for investigation, shown in
            // orange. Any status not handled here keeps the label's layout text and gets no icon.
            reportAffirmGuaranteeItem.setText("等待担保");
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_FFAC40));
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waiting, 0, 0, 0);
        } else if (investigatorStatus == 8) {
            reportAffirmGuaranteeItem.setText("等待尽调");
            reportAffirmGuaranteeItem.setTextColor(getResources().getColor(R.color.color_FFAC40));
            reportAffirmGuaranteeItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_waiting, 0, 0, 0);
        }

        // An empty give-up reason hides the comment. Otherwise only the text is set, since the
        // freshly inflated view has no earlier GONE to undo.
        if (StringUtil.isEmpty(investigator.GiveUpReasonDesc))
            tvComment.setVisibility(View.GONE);
        else
            tvComment.setText(investigator.GiveUpReasonDesc);
        // The format string from resources is filled with SuccessCount.
        reportInvestigateCount.setText(getContext().getString(R.string.bid_investigate_count, investigator.SuccessCount));
        tvReportStarItem.setData(investigator.CapabilityIndex);
        int statusId = project.ProjectStatusId;
        // Project status ids from 3 to 10, except 7, show the info button and make the count
        // INVISIBLE so it still takes its space. For example, status 5 shows the button, while 7
        // or 2 shows the count and removes the button.
        if ((statusId >= 3) && (statusId <= 10) && (statusId != 7)) {
            reportInvestigateCount.setVisibility(View.INVISIBLE);
            InvestigationPersonListInfoButton.setVisibility(View.VISIBLE);
        } else {
            reportInvestigateCount.setVisibility(View.VISIBLE);
            InvestigationPersonListInfoButton.setVisibility(View.GONE);
        }
        return investigatorItem;
    }

    /**
     * Handles clicks on the avatar, which carries the user id as its tag, and on the report title
     * row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circleiv_report_item:
                String userId = (String) v.getTag();
                // A null or empty user id does nothing. FLAG_ACTIVITY_NEW_TASK lets the start work
                // even when the panel's context is not an Activity.
                if (!StringUtil.isEmpty(userId)) {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("userId", userId);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.rlly_report_title:
                if (project == null) {
                }
                break;
        }

    }

}
