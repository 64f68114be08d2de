/*
 * Shows a status either as a round panel, with an icon and up to two colored text lines, or as a
 * CustomProgressView, with only one of the two visible at a time. setStatus maps a status code to
 * an icon, texts and a text color for the round panel, or switches to the progress view for the
 * two progress-only codes. setProgressStatus styles the progress view for each code and then
 * always sets its text and progress. Both methods go through setShow, which also clears the round
 * panel's texts whenever it shows that panel.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.view.WaveProgressView.CustomProgressView;

public class StrangeStatusView extends RelativeLayout {
    /**
     * setStatus and setProgressStatus share these status codes; STATUS_OVERDUE is 8, so it falls
     * numerically between the progress codes.
     */
    public static final int STATUS_PROGRESS = 1;
    public static final int STATUS_REPAYMENT = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_COMPLETED_DETAIL = 4;
    public static final int STATUS_FLOW = 5;

    public static final int STATUS_PROGRESS_ONLY = 6;
    public static final int STATUS_PROGRESS_TEXT = 7;
    public static final int STATUS_FLOW_DETAIL = 9;
    public static final int STATUS_PROGRESS_DETAIL = 10;
    public static final int STATUS_REVIEW = 11;
    public static final int STATUS_GUARANTEE = 12;
    public static final int STATUS_INVEST = 13;
    public static final int STATUS_OVERDUE = 8;

    /**
     * Selects which child setShow makes visible; any value other than SHOW_ROUND selects the
     * progress view.
     */
    private final static int SHOW_ROUND = 0;
    private final static int SHOW_PROGRESS = 1;

    private RelativeLayout roundLayout;
    private CustomProgressView progressView;
    private ImageView statusIcon;
    private TextView primaryText;
    private TextView secondaryText;

    public StrangeStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no children are inflated and the child fields stay null.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public StrangeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public StrangeStatusView(Context context) {
        super(context);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        // Both children are inflated without a parent, so the layout_ attributes on their layouts'
        // roots are dropped and addView gives them RelativeLayout's default params.
        roundLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.strange_status_round, null);
        statusIcon = (ImageView) roundLayout.findViewById(R.id.ivProgress);
        primaryText = (TextView) roundLayout.findViewById(R.id.tvProgress);
        secondaryText = (TextView) roundLayout.findViewById(R.id.tvProgress2);
        progressView = (CustomProgressView) LayoutInflater.from(context).inflate(R.layout.strange_status_progress, null);
        // The progress view is added after the round panel, so it is drawn above it wherever the
        // two overlap.
        addView(roundLayout);
        addView(progressView);
        // The view starts with the round panel showing and the progress view gone.
        setShow(SHOW_ROUND);
    }

    public void setStatus(int status, String primaryText, String secondaryText) {

        // Each round-panel case calls setShow first, which clears both lines, so cases that set
        // only primaryText leave the second line empty. A code not listed here leaves the view
        // unchanged.
        switch (status) {
            case STATUS_PROGRESS:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_jindiao);
                this.primaryText.setText(primaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_7AC48D));
                break;
            case STATUS_REPAYMENT:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_huankuan);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_F2E0D6));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_F2E0D6));
                break;
            case STATUS_FLOW:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_liubiao);
                this.primaryText.setText(primaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                break;
            // This case and STATUS_COMPLETED_DETAIL share an icon and a color; only the detail
            // case fills the second line.
            case STATUS_COMPLETED:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_yiwancheng);
                this.primaryText.setText(primaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_B8BDD2));
                break;
            case STATUS_COMPLETED_DETAIL:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_yiwancheng);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_B8BDD2));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_B8BDD2));
                break;
            // Overdue is drawn the same way as STATUS_FLOW_DETAIL, with the same icon and the same
            // color on both lines.
            case STATUS_OVERDUE:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_liubiao);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                break;
            case STATUS_FLOW_DETAIL:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_liubiao);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_CFAAC3));
                break;
            case STATUS_PROGRESS_DETAIL:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_jindiao);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_7AC48D));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_7AC48D));
                break;
            // Switches to the progress view without touching its text or progress.
            case STATUS_PROGRESS_ONLY:
                setShow(SHOW_PROGRESS);
                break;
            case STATUS_PROGRESS_TEXT:
                setShow(SHOW_PROGRESS);
                // Only the first progress line is set here; secondaryText is not used.
                progressView.setContentText1(primaryText);
                break;
            case STATUS_REVIEW:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_shenhe);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_D6ECF2));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_D6ECF2));
                break;
            case STATUS_GUARANTEE:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_danbaozhong);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_ADBE89));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_ADBE89));
                break;
            case STATUS_INVEST:
                setShow(SHOW_ROUND);
                statusIcon.setImageResource(R.drawable.circle_status_touzi);
                this.primaryText.setText(primaryText);
                this.secondaryText.setText(secondaryText);
                this.primaryText.setTextColor(getResources().getColor(R.color.color_C9BA9A));
                this.secondaryText.setTextColor(getResources().getColor(R.color.color_C9BA9A));
                break;
        }
    }

    /**
     * GUARANTEE and INVEST also set the water color, the frame type and a fixed second label,
     * while the two progress codes set only the first line's color. The proress value goes to
     * setProgress unchanged.
     */
    public void setProgressStatus(int status, String text, int proress) {
        switch (status) {
            case STATUS_PROGRESS_ONLY:
                setShow(SHOW_PROGRESS);
                // Color resource ids, not resolved colors, are handed to the progress view, which
                // resolves them itself.
                progressView.setContentTextColor1(R.color.color_FFB316);
                break;
            case STATUS_PROGRESS_TEXT:
                setShow(SHOW_PROGRESS);
                progressView.setContentTextColor1(R.color.color_29CA88);
                break;
            case STATUS_GUARANTEE:
                setShow(SHOW_PROGRESS);
                progressView.setContentTextColor1(R.color.color_ADB993);
                progressView.setWaterColor(R.color.color_CCE5F0CC);
                progressView.setFrameType(1);
                progressView.setContentText2("担保中");
                progressView.setContentTextColor2(R.color.color_ADB993);
                break;
            case STATUS_INVEST:
                setShow(SHOW_PROGRESS);
                progressView.setContentTextColor1(R.color.color_EBB100);
                progressView.setWaterColor(R.color.color_EEFDE29E);
                progressView.setFrameType(0);
                progressView.setContentText2("筹款中");
                progressView.setContentTextColor2(R.color.color_EBB100);
                break;
        }
        // This runs for every code, so any other status still updates the text and progress but
        // does not change which child is shown.
        progressView.setContentText1(text);
        progressView.setProgress(proress);
    }

    private void setShow(int show) {
        if (show == SHOW_ROUND) {
            // Clearing here keeps text from an earlier status from carrying over to the next
            // round-panel status.
            primaryText.setText("");
            secondaryText.setText("");
            roundLayout.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            roundLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
