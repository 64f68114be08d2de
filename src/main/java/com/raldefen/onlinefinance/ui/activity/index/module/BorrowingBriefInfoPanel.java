/*
 * Shows a loan project's key figures by inflating one layout, caching its child views in init, and
 * copying fields from a ProjectMdl into them. fillDetail styles the panel as a rate headline and
 * keeps the wave progress visible only for status 4. fillSummary, also reached through
 * updateSummary, fills the guarantee rate and the interest separately and picks the progress
 * graphic from a switch on the status id. Both paths share the cached views and the popup made in
 * init, which three icons open anchored on the title text. The fill methods need views that are
 * set only when the panel is built outside edit mode.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ProjectMdl;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.ui.activity.index.bean.LoanStatusHelper;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.WaveProgressView.CustomProgressView;

/**
 * 描述：新版风车内详细
 */
public class BorrowingBriefInfoPanel extends RelativeLayout {
    /**
     * Title label; also the anchor view that every icon passes to the popup's showAt.
     */
    private TextView titleText;

    /**
     * Constructor context, kept for colour lookups in fillDetail and string lookups in
     * setProgectType.
     */
    private Context context;
    private TextView
        tvBorrowMoney,
        tvGuaranteeRate,
        tvInterest,
        tvPeriod,
        tvDeadLine,
        tvDeadlineUnit;
    private CustomProgressView progressWheel;//圆形进度条
    private ImageView ivProgress;//圆形进度条
    private RelativeLayout progressImage;//圆形进度条
    private TextView tvApplyCount;
    private TextView tvRepayType;
    /**
     * Popup opened by the three info icons; fillDetail switches its zhongbao item on or off for
     * each project type.
     */
    private BelvoriaQuePop belvoriaQuePop;
    /**
     * pageName and eventLabel are written only by setProgectType, from string resources.
     */
    private String pageName;
    private String eventLabel;
    //保障类型
    private TextView tvProtectType;

    /**
     * The layout3 container, which fillDetail always hides.
     */
    private View layoutHidden;

    /**
     * Icon with id niwoanquanyiwen; one of the three views that open the popup.
     */
    private ImageView ivSafeTips;

    /**
     * Delegates to the three-argument constructor with no attributes and default style 0.
     */
    public BorrowingBriefInfoPanel(Context context) {
        this(context, null);
    }

    public BorrowingBriefInfoPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so inflation and view lookup happen once per instance.
     */
    public BorrowingBriefInfoPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // In the layout editor the panel stops here, leaving every view field and the popup null.
        if (isInEditMode())
            return;

        // Inflating with this as root attaches the layout's views as children, which must happen
        // before init looks them up by id.
        inflate(getContext(), R.layout.view_borrowing_breaf_info_layout, this);
        init();
    }

    /**
     * Looks up the inflated children and wires the popup icons; runs once from the constructor,
     * after inflation.
     */
    private void init() {
        titleText = (TextView) findViewById(R.id.tvTitle2);

        tvBorrowMoney = (TextView) findViewById(R.id.tvBorrowMoney);
        tvGuaranteeRate = (TextView) findViewById(R.id.tvGuaranteeRate);
        tvInterest = (TextView) findViewById(R.id.tvInterest);
        tvPeriod = (TextView) findViewById(R.id.tvPeriod);
        tvDeadlineUnit = (TextView) findViewById(R.id.tvDeadlineUnit);
        progressWheel = (CustomProgressView) findViewById(R.id.progressWheel); //自定义进度条（带单位）
        tvDeadLine = (TextView) findViewById(R.id.tvDeadLine);
        progressImage = (RelativeLayout) findViewById(R.id.progressImage);
        tvApplyCount = (TextView) findViewById(R.id.tvApplyCount);
        ivProgress = (ImageView) findViewById(R.id.ivProgress);
        tvRepayType = (TextView) findViewById(R.id.tv_repay_type);
        tvProtectType = (TextView) findViewById(R.id.tv_protect_type);

        layoutHidden=findViewById(R.id.layout3);
        ivSafeTips=(ImageView)findViewById(R.id.niwoanquanyiwen);

        /**
         * 安全保障问号
         */
        ivSafeTips.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // belvoriaQuePop is read only when the icon is clicked, so creating it at the end of
                // init is enough.
                belvoriaQuePop.showAt(titleText);
            }
        });

        // The baozhang icon opens the same popup at the same anchor.
        findViewById(R.id.baozhang_icon).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                belvoriaQuePop.showAt(titleText);
            }
        });

        // The zhongbao icon does the same; fillDetail hides it for some project types.
        findViewById(R.id.zhongbao_icon).setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v){
                belvoriaQuePop.showAt(titleText);
            }
        });

        // belvoriaQuePop is assigned only here, so on the first init it is always null and gets
        // created.
        if(belvoriaQuePop==null){
            // Built with the view's own context; fillDetail calls setZhongbaoVisible on it, so it
            // must exist before any fill.
            belvoriaQuePop=new BelvoriaQuePop(getContext());
        }
    }

    /**
     * Fills the panel for the detail view; status is passed on to LoanStatusHelper together with
     * the project's status id. A null project leaves every view unchanged.
     */
    public void fillDetail(ProjectMdl project, int status) {
        if (project != null) {

            // Project types 4 and 7 hide the inline zhongbao icon and ask the popup to show its
            // zhongbao item instead; every other type does the reverse.
            if(project.ProjectInfo.ProjectType==4 || project.ProjectInfo.ProjectType==7){
                findViewById(R.id.zhongbao_icon).setVisibility(View.GONE);
                belvoriaQuePop.setZhongbaoVisible(true);
            }else{
                findViewById(R.id.zhongbao_icon).setVisibility(View.VISIBLE);
                belvoriaQuePop.setZhongbaoVisible(false);
            }

            // These styling calls run on every fill, so they override whatever the layout or an
            // earlier fillSummary set; the progress colours are passed as resource ids.
            titleText.setText("利率（年化）");
            tvGuaranteeRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
            tvGuaranteeRate.setTextColor(context.getResources().getColor(R.color.color_F56212));
            progressWheel.setWaterColor(R.color.color_EEFDE29E);
            progressWheel.setContentTextColor1(R.color.color_EBB100);
            progressWheel.setContentTextColor2(R.color.color_EBB100);
            progressWheel.setFrameType(0);

            // The amount goes through FormatUtil.formatNumberSplitNoPoint; the empty-string prefix
            // forces a String for setText.
            tvBorrowMoney.setText("" + FormatUtil.formatNumberSplitNoPoint(project.ProjectInfo.Amount));
            // InterestRate is an int, so the headline shows whole numbers only; for example 12 is
            // shown as "12".
            int interestRate = project.ProjectInfo.InterestRate;//利率
            tvGuaranteeRate.setText(String.valueOf(interestRate));

            layoutHidden.setVisibility(View.GONE);

            tvPeriod.setText("" + project.ProjectInfo.Deadline);
            // DeadlineUnit 0 shows 月; any other value shows 天.
            tvDeadlineUnit.setText(project.ProjectInfo.DeadlineUnit == 0 ? "月" : "天");
            // 处理比例
            progressWheel.setProgress(project.ProjectInfo.DegreeOfCompletion);
            progressWheel.setContentText1(project.ProjectInfo.DegreeOfCompletion + "%");
            progressWheel.setContentText2(project.ProjectStatusName);
            // 处理申请状态
            tvApplyCount.setText(LoanStatusHelper.getStatusText(project.ProjectStatusId,status));
            // 还款方式
            OnlineConstant.RepaymentType repaymentType = OnlineConstant.RepaymentType.getByValue(project.ProjectInfo.RepaymentType);
            // getByValue returns null for a code it does not know, and then the repayment label
            // keeps its previous text.
            if (repaymentType != null) {
                tvRepayType.setText(OnlineConstant.RepaymentType.getByValue(project.ProjectInfo.RepaymentType).ShortDesc);
            }
            //保障类型
            tvProtectType.setText(project.ProjectInfo.AssureType);
            // 结束时间
            if (StringUtil.isEmpty(project.ProjectInfo.EndDate)) {
                tvDeadLine.setVisibility(GONE);
            } else {
                tvDeadLine.setText(project.ProjectInfo.EndDate);
                tvDeadLine.setVisibility(VISIBLE);
            }

            // Only status 4 keeps the wave visible, and that branch leaves the status text colour
            // as it was; every other status shows a static image and recolours the status text.
            if (project.ProjectStatusId == 4) {
                progressWheel.setVisibility(View.VISIBLE);
                progressImage.setVisibility(View.GONE);
            } else if (project.ProjectStatusId == 5 || project.ProjectStatusId == 6) {
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_huankuan);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_F2E0D6));
            } else if (project.ProjectStatusId == 7) {
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
            }  else if (project.ProjectStatusId == 8) {
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_yiwancheng);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_B8BDD2));
            } else if (project.ProjectStatusId == 9) {
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
            } else if (project.ProjectStatusId == 10) {
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
            } else if(project.ProjectStatusId==12||project.ProjectStatusId==13||project.ProjectStatusId==11){
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_shenhe);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_D6ECF2));
            } else {
                progressWheel.setVisibility(View.GONE);
                progressImage.setVisibility(View.VISIBLE);
                ivProgress.setImageResource(R.drawable.circle_status_yiwancheng);
                tvApplyCount.setTextColor(getResources().getColor(R.color.color_B8BDD2));
            }
        }

    }

    /**
     * Hides the laySafe block and its spcSafe spacer; neither fill method makes them visible
     * again, so the effect lasts for the life of the panel.
     */
    public void hideSafeInfo(){
        findViewById(R.id.laySafe).setVisibility(GONE);
        findViewById(R.id.spcSafe).setVisibility(GONE);
    }
    /**
     * fill project info to ui
     *
     * @param project
     */
    public void fillSummary(ProjectMdl project,int status) {

        // Unlike fillDetail, this path leaves the title, the rate text size and colour, the
        // deadline unit, layout3 and the zhongbao icon untouched, so it relies on the layout's
        // defaults or an earlier fill.
        if (project != null) {
            //借款金额
            tvBorrowMoney.setText("" + FormatUtil.formatNumberSplitNoPoint(project.ProjectInfo.Amount));
            //担保费
            String guaranteeRate=""+project.ProjectInfo.GuaranteeRate;
            // GuaranteeRate is shown in the large rate label, while InterestRate goes to
            // tvInterest.
            tvGuaranteeRate.setText(guaranteeRate);
            //利息
            String interestRate=""+project.ProjectInfo.InterestRate;
            tvInterest.setText(interestRate);
            //借款期限
            tvPeriod.setText("" + project.ProjectInfo.Deadline);
            // 还款方式
            OnlineConstant.RepaymentType repaymentType = OnlineConstant.RepaymentType.getByValue(project.ProjectInfo.RepaymentType);
            // An unknown repayment code leaves the label's earlier text, as in fillDetail.
            if (repaymentType != null) {
                tvRepayType.setText(OnlineConstant.RepaymentType.getByValue(project.ProjectInfo.RepaymentType).ShortDesc);
            }

            /**
             * 处理申请状态
             */
            String label=LoanStatusHelper.getStatusText(project.ProjectStatusId,status);
            // The status text comes from the project status id combined with the caller's status
            // argument.
            tvApplyCount.setText(label);
            /*
            保障类型
             */
            tvProtectType.setText(project.ProjectInfo.AssureType);
            /*
            结束时间
             */
            if (StringUtil.isEmpty(project.ProjectInfo.EndDate)) {
                tvDeadLine.setVisibility(GONE);
            } else {
                tvDeadLine.setText(project.ProjectInfo.EndDate);
                tvDeadLine.setVisibility(VISIBLE);
            }

            // The status id picks the graphic; only case 3 shows the wave, so progress values and
            // the status name are written only for that status.
            switch (project.ProjectStatusId) {
                // Statuses 1 and 2 share the jindiao image and colour 7AC48D.
                case 1:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_jindiao);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_7AC48D));
                    break;
                case 2:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_jindiao);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_7AC48D));
                    break;
                case 3:
                    // Status 3 uses frame type 1 and its own palette and leaves the status text
                    // colour unchanged; for example DegreeOfCompletion 35 draws 35 and shows "35%"
                    // with the status name as second text.
                    progressWheel.setVisibility(View.VISIBLE);
                    progressImage.setVisibility(View.GONE);
                    progressWheel.setWaterColor(R.color.color_CCE5F0CC);
                    progressWheel.setFrameType(1);
                    progressWheel.setContentTextColor1(R.color.color_ADB993);
                    progressWheel.setContentTextColor2(R.color.color_ADB993);
                    progressWheel.setProgress(project.ProjectInfo.DegreeOfCompletion);
                    progressWheel.setContentText1(project.ProjectInfo.DegreeOfCompletion + "%");
                    progressWheel.setContentText2(project.ProjectStatusName);
                    break;
                // Status 4 shows the touzi image here, while fillDetail shows the wave for the
                // same status.
                case 4:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_touzi);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_C9BA9A));
                    break;
                // Status 5 falls through to case 6 with no statements of its own.
                case 5:
                case 6:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_huankuan);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_F2E0D6));
                    break;
                case 7:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                    break;
                case 8:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_yiwancheng);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_B8BDD2));
                    break;
                case 9:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                    break;
                case 10:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                    break;
                // Status 13 uses liubiao here, while fillDetail gives it the shenhe image; 11 and
                // 12 have no case here and reach default.
                case 13:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_liubiao);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                    break;
                // default uses the same image and colour as status 8.
                default:
                    progressWheel.setVisibility(View.GONE);
                    progressImage.setVisibility(View.VISIBLE);
                    ivProgress.setImageResource(R.drawable.circle_status_yiwancheng);
                    tvApplyCount.setTextColor(getResources().getColor(R.color.color_B8BDD2));
                    break;
            }
        }
    }

    /**
     * Returns early on null; otherwise runs fillSummary with the same arguments.
     */
    public void updateSummary(ProjectMdl project,int status) {
        if (project == null)
            return;
        fillSummary(project,status);
    }

    /**
     * Type 0 selects the credit page and label strings, and type 1 the fast ones; any other value
     * keeps the previous pair, which starts as null.
     */
    public void setProgectType(int type){
        if (type == 0) {
            pageName = context.getString(R.string.sd_page_borrow_credit);
            eventLabel = context.getString(R.string.sd_event_label_invest_project_info_credit);
        } else if (type == 1) {
            pageName = context.getString(R.string.sd_page_borrow_fast);
            eventLabel = context.getString(R.string.sd_event_label_invest_project_info_fast);
        }
    }
}
