/*
 * Binds a borrower's profile and project description from a ProjectMdl into an inflated layout.
 * The constructor sets up a FinalBitmap loader with an avatar display config, inflates the layout
 * and caches the child views in init. bindProject then fills text, icons and visibilities, and
 * wires two click handlers that start activities with the borrower's user id. Calling bindProject
 * again overwrites the views and replaces both handlers.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ProjectMdl;
import com.raldefen.onlinefinance.im.ui.activity.CreditFilesActivity;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.ui.activity.index.ContractHelper;
import com.raldefen.onlinefinance.util.AvatarOnTouchListener;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

/**
 * 描述：新版风车内简要
 */
public class BorrowingIntroInfoPanel extends LinearLayout {

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView timeStampText;
    private TextView locationText;
    private TextView typeText;
    private Context context;
    private TextView deadLineText;
    private TextView tvTitle, tvContent;
    /**
     * The last project passed to bindProject; the click handlers use the captured parameter, not
     * this field.
     */
    private ProjectMdl project;
    /**
     * Shared avatar display settings: 6px corners, and the avater drawable while loading and on
     * failure.
     */
    private BitmapDisplayConfig displayConfig;
    private FinalBitmap bitmapLoader;
    private TextView scoreText;
    private View borrowerDetailButton;
    private TextView borrowedAmountText;
    private TextView successCountText;
    private TextView completeCountText;
    private TextView overdueCountText;
    private View loanMoreView;

    public BorrowingIntroInfoPanel(Context context) {
        this(context, null);
    }

    public BorrowingIntroInfoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorrowingIntroInfoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        if (isInEditMode())
            return;

        // The loader and config are built before inflation and, like the views, are skipped in
        // edit mode.
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setCornerPx(6);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);

        // The views must be inflated before init looks them up.
        inflate(getContext(), R.layout.view_borrowing_intro_info_layout, this);
        init();
    }

    private void init() {
        avatarView = (CircleImageView) findViewById(R.id.ivAvater);
        nameText = (TextView) findViewById(R.id.tvName);
        timeStampText = (TextView) findViewById(R.id.tvTimeStamp);
        locationText = (TextView) findViewById(R.id.tvLocation);

        deadLineText = (TextView) findViewById(R.id.tvDeadLine);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        typeText = (TextView) findViewById(R.id.tvType);
        // The touch listener is added once here; the click listener is attached on each bind.
        avatarView.setOnTouchListener(new AvatarOnTouchListener());

        scoreText = (TextView) findViewById(R.id.tv_niwoo_score);// 风车分数

        borrowedAmountText = (TextView) findViewById(R.id.BorrowedAmount);// 在借
        successCountText = (TextView) findViewById(R.id.SuccessCount);//  成功
        completeCountText = (TextView) findViewById(R.id.CompleteCount);// 完成
        overdueCountText = (TextView) findViewById(R.id.OverdueCount);//  逾期
        borrowerDetailButton = findViewById(R.id.borrower_info_detail_button); // 点击查看详细资料
        loanMoreView = findViewById(R.id.tv_loan_more); // 查看更多
    }

    /**
     * A null project returns at once, leaving the previous contents and listeners in place.
     */
    public void bindProject(final ProjectMdl project) {
        if (project == null)
            return;

        this.project = project;
        bitmapLoader.displayThumbnail(avatarView,
                project.ProjectInfo.HeadImg, displayConfig);
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // NEW_TASK lets startActivity work even when the stored context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("userId", project.ProjectInfo.UserId);
                context.startActivity(intent);
            }
        });

        String name = project.ProjectInfo.NickName;
        // doEmpty supplies "" in place of an empty name.
        nameText.setText(StringUtil.doEmpty(name, ""));
        // 风车分数
        scoreText.setText(String.valueOf(project.ProjectInfo.BelvoRiaScore) + "分");

        // Sex 1 picks the male icon and 2 the female one; any other value gives 0 for both, so no
        // right-hand drawable is set.
        int nMaleResId = project.ProjectInfo.Sex == 1 ? R.drawable.icon_sex_male_2 : 0;
        int nFemaleResId = project.ProjectInfo.Sex == 2 ? R.drawable.icon_sex_female_2 : 0;
        nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, nMaleResId != 0 ? nMaleResId : nFemaleResId, 0);

        // 发布时间
        timeStampText.setText(project.ProjectInfo.AddDate);

        // 距离
        if (project.ProjectInfo.Distance >= 0) {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText("" + FormatUtil.formatDistance(project.ProjectInfo.Distance));
        } else {
            locationText.setVisibility(View.GONE);
        }
        // 描述，项目id
        typeText.setText("（项目ID:" + project.ProjectId + "）");
        int drawableLeftRes = 0;
        // ContractHelper maps the project type to the id of the left icon.
        drawableLeftRes = ContractHelper.getLoanIcon(project.ProjectInfo.ProjectType);
        typeText.setCompoundDrawablesWithIntrinsicBounds(drawableLeftRes, 0, 0, 0);
        // 地址
        if (StringUtil.isEmpty(project.ProjectInfo.City) && StringUtil.isEmpty(project.ProjectInfo.Area)) {
            deadLineText.setVisibility(View.INVISIBLE);
        } else {
            deadLineText.setVisibility(View.VISIBLE);
            deadLineText.setTextColor(getResources().getColor(R.color.color_ABABAB));
            String address = project.ProjectInfo.City + " " + project.ProjectInfo.Area;
            deadLineText.setText(address);
        }
        // 项目名称
        tvTitle.setText(project.ProjectInfo.Title);
        // 项目内容
        if (StringUtil.isEmpty(project.ProjectInfo.Description) || "null".equals(project.ProjectInfo.Description)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(project.ProjectInfo.Description);
        }

        // 借款者详细资料
        borrowedAmountText.setText(FormatUtil.formatNumberSplitNoPoint(project.BorrowerInfo.BorrowedAmount));
        successCountText.setText(String.valueOf(project.BorrowerInfo.SuccessCount));
        completeCountText.setText(String.valueOf(project.BorrowerInfo.CompleteCount));
        overdueCountText.setText(String.valueOf(project.BorrowerInfo.OverdueCount));
        // 跳转到借款者信用档案
        borrowerDetailButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (project != null) {
                    // Opens CreditFilesActivity with the borrower's user id under the userId
                    // extra.
                    Intent intent = new Intent(context, CreditFilesActivity.class);
                    intent.putExtra("userId", project.ProjectInfo.UserId);
                    context.startActivity(intent);
                }
            }
        });

        // 查看二次借款的借入
        loanMoreView.setVisibility(project.getIsSecondLoan() == 1 ? VISIBLE : GONE);
    }

    @NonNull
    private String getLoanTypeLabel(int type) {
        String loanLable = "";
        if (type == 4) {
            loanLable = "极速借";
        } else if (type == 5) {
            loanLable = "学生借";
        } else if (type == 0) {
            loanLable = "信用借";
        } else if (type == 7) {
            loanLable = "极速借";
        }
        return loanLable;
    }

}
