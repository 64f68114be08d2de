/*
 * Shows a borrower's portrait for one loan project: it reads the project id and borrower id from
 * the fragment arguments, requests the portrait through LoanController, and on success fills a
 * circular tag area, the repayment record, the application counts and a score view. onCreateView
 * fixes the order of setup: arguments, views, geometry taken from the screen width, the score
 * view, and then the request. Results arrive through onHandBack or onException, which switch
 * between the content layout and ReloadTipsView, and onReload repeats the request. The tag area
 * places views absolutely inside a square as wide as the screen, gives seven precomputed slots to
 * the tags in random order, and makes each shown tag bob up and down without end.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.bid.PersonDrawBean;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.MarkBorrowInfoBeizer;
import com.raldefen.onlinefinance.view.MarkBorrowInfoProgress;
import com.raldefen.onlinefinance.view.MarkBorrowInfoScore;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.Random;

public class LoanInfoOfPersonDrawFragment extends BelvoRiaBaseFragment implements ReloadTipsView.OnReloadListener {


    /**
     * Inflated view that every later lookup and binder searches; it is set in onCreateView before
     * any of them runs.
     */
    private View rootView = null;

    private LinearLayout borrowerLayout = null;
    private AbsoluteLayout tcLayout = null;
    private LinearLayout creditLayout = null;
    private LinearLayout socialLayout = null;
    private TextView carView = null;
    private CircleImageView headImageView = null;
    private TextView houseView = null;
    private LinearLayout sesameLayout = null;
    private LinearLayout numberLayout = null;
    private TextView overdueView = null;

    /**
     * Candidate top-left pixel positions for the floating tags; initSlots adds seven, and
     * placeTags takes them out in random order.
     */
    private ArrayList<ViewPosition> arrayList = new ArrayList<ViewPosition>();
    private TextView realNameView = null;

    private long mProjectId;
    private String borrowUserId;
    private ReloadTipsView reloadTipsView = null;
    /**
     * Last accepted portrait response; null until onHandBack accepts one, and every bind method
     * reads it from here.
     */
    private PersonDrawBean personDrawBean = null;
    private LoanController loanController;
    private MarkBorrowInfoScore scoreView = null;
    /**
     * Filled from the default display in onCreateView; its widthPixels sizes the tag square, the
     * score view and each tag.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private TextView titleView = null;

    /**
     * The ids are stored in the arguments Bundle under "projectId" and "borrowUserId", which init
     * reads back, so they survive the framework recreating the fragment.
     */
    public static LoanInfoOfPersonDrawFragment newInstance(long projectId, String borrowUserId) {
        LoanInfoOfPersonDrawFragment fragment = new LoanInfoOfPersonDrawFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("projectId", projectId);
        bundle.putString("borrowUserId", borrowUserId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_loan_info_of_personal_draw, container, false);
        loanController = new LoanController(mediatorName);
        // Metrics must be read before initLayout and initScoreView, which size everything from
        // widthPixels. init and initView must run before loadData, which sends mProjectId and
        // borrowUserId and touches borrowerLayout and reloadTipsView.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        init();
        initView(rootView);
        initLayout(displayMetrics);
        initScoreView(displayMetrics);
        loadData();
        return rootView;
    }

    /**
     * 初始化页面控件
     */
    private void initView(View view) {
        reloadTipsView = (ReloadTipsView) view.findViewById(R.id.reloadview);
        // Registers this fragment so that a reload tap calls onReload.
        reloadTipsView.setOnReloadDataListener(this);
        borrowerLayout = (LinearLayout) view.findViewById(R.id.loan_info_borrower_linear);
        titleView = (TextView) view.findViewById(R.id.loan_info_per_tc_niwoo);
    }

    /**
     * 初始化参数
     */
    private void init() {
        Bundle bundle = getArguments();
        // Without arguments, mProjectId stays 0 and borrowUserId stays null, and loadData still
        // sends the request with those values.
        if (bundle != null) {
            mProjectId = bundle.getLong("projectId");
            borrowUserId = bundle.getString("borrowUserId");
        }
    }

    @Override
    public void loadData() {
        // Both branches hide the content first. Only with a network does the portrait request go
        // out, and its answer comes back through onHandBack or onException.
        if (Tools.isNetWorkAvailable()) {
            borrowerLayout.setVisibility(View.GONE);
            reloadTipsView.showLoading();
            loanController.postUserPortrait(mProjectId, borrowUserId);
        } else {
            borrowerLayout.setVisibility(View.GONE);
            reloadTipsView.showError();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    /**
     * 成功接受数据
     */
    @Override
    public void onHandBack(Object data, int requestCode) {
        // The progress indicator is dismissed for every request code, before the result is
        // checked.
        dismissProgress();
        switch (requestCode) {
            case LoanController.userPortraitCode:
                ResponseInfo entity = (ResponseInfo) data;
                // The response is rejected when it is null, carries no data, or carries data of
                // another type; the content then stays hidden and the reload view shows its error
                // state.
                if (entity == null || entity.getData() == null || !(entity.getData() instanceof PersonDrawBean)) {
                    borrowerLayout.setVisibility(View.GONE);
                    reloadTipsView.showError();
                    ToastUtil.showToast("数据请求失败，请重试");
                } else {
                    borrowerLayout.setVisibility(View.VISIBLE);
                    reloadTipsView.hideContent();
                    personDrawBean = (PersonDrawBean) entity.getData();
                    bindData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求数据异常
     */
    @Override
    public void onException(int requestId, int code, String message, String errorData) {
        dismissProgress();
        switch (requestId) {
            // The request id is compared against the request code 19005 to hide the content. The toast
            // below is shown for every request id.
            case LoanController.userPortraitCode:
                // A failed portrait request leaves the content hidden and the reload view in its
                // error state, so the user can retry from there.
                borrowerLayout.setVisibility(View.GONE);
                reloadTipsView.showError();
                break;
            default:
                break;
        }
        // A null message falls back to a generic failure text.
        ToastUtil.showToast(message == null ? "请求失败" : message.toString());
    }

    /**
     * 设置控件数据
     */
    private void bindData() {
        // placeTags runs first and calls bindPortrait itself; the other three binders do not
        // depend on one another.
        if (personDrawBean != null) {
            placeTags();
            bindSettlement();
            bindBeizer();
            bindScore();
        }
    }


    @Override
    public void onReload() {
        // Reload repeats the full request path, including the network check.
        loadData();
    }

    /**
     * 初始化布局
     */
    private void initLayout(DisplayMetrics displayMetrics) {
        tcLayout = (AbsoluteLayout) rootView.findViewById(R.id.loan_info_tc_linear);
        headImageView = (CircleImageView) rootView.findViewById(R.id.loan_info_circle);
        realNameView = (TextView) rootView.findViewById(R.id.loan_info_tc_chenhu);

        // The tag area becomes a square as wide as the screen, so diameter equals widthPixels and
        // every absolute position below is in pixels of that square.
        int windowWidth = displayMetrics.widthPixels;
        float diameter = windowWidth;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(windowWidth, windowWidth);
        tcLayout.setLayoutParams(linearParams);

        final float scale = getResources().getDisplayMetrics().density;
        // The avatar radius is 30 dp. At density 3 on a 1080 px screen it is 90 px, which gives a
        // 180 px avatar at (450, 450), centred in the square.
        float headRadius = 30 * scale;

        //头像位置
        AbsoluteLayout.LayoutParams headParams = new AbsoluteLayout.LayoutParams((int) (2 * headRadius), (int) (2 * headRadius),
                (int) (diameter / 2 - headRadius), (int) (diameter / 2 - headRadius));
        headImageView.setLayoutParams(headParams);
        //真实姓名位置
        AbsoluteLayout.LayoutParams nameParams = new AbsoluteLayout.LayoutParams((int) (3 * headRadius), (int) (headRadius),
                (int) (diameter / 2 - (1.5 * headRadius)), (int) (headRadius + diameter / 2));
        realNameView.setLayoutParams(nameParams);
        realNameView.setGravity(Gravity.CENTER);
        //标签位置
        initSlots(diameter);
    }

    private void bindSettlement() {
        TextView settleView = (TextView) rootView.findViewById(R.id.loan_info_Text_settle);
        TextView noSettleView = (TextView) rootView.findViewById(R.id.loan_info_text_nosettle);
        TextView normalPayView = (TextView) rootView.findViewById(R.id.loan_info_text_normal_pay);
        final MarkBorrowInfoProgress progress = (MarkBorrowInfoProgress) rootView.findViewById(R.id.loan_info_progress);
        // Both the portrait data and the loan record data must be present; otherwise nothing is
        // bound and the texts keep their layout values.
        if (personDrawBean == null || personDrawBean.borrowUserPortraitData == null || personDrawBean.belvoriaLoanRecordData == null)
            return;
        PersonDrawBean.BelvoriaLoanRecordDataBean data = personDrawBean.belvoriaLoanRecordData;
        // Each line shows a count followed by an amount formatted by Tools.formatNumberSplit, for
        // settled, overdue and in-repayment loans in turn.
        settleView.setText(data.settlementNum + "笔 " + Tools.formatNumberSplit(data.settlementAmount) + "元");
        noSettleView.setText(data.inOverdueNum + "笔 " + Tools.formatNumberSplit(data.inOverdueAmount) + "元");
        normalPayView.setText(data.inRepaymentNum + "笔 " + Tools.formatNumberSplit(data.inRepaymentAmount) + "元");

        // The progress view gets the count of successful projects plus the three amounts.
        progress.setBorrowData(data.successProjectNum, data.settlementAmount, data.inOverdueAmount, data.inRepaymentAmount);
    }

    private void bindBeizer() {
        if (personDrawBean == null || personDrawBean.borrowUserPortraitData == null) return;
        PersonDrawBean.BorrowUserPortraitDataBean data = personDrawBean.borrowUserPortraitData;
        MarkBorrowInfoBeizer beizer = (MarkBorrowInfoBeizer) rootView.findViewById(R.id.loan_info_beizer);
        // When both application counts are empty strings the view's texts are reset; if either one
        // has text, setTexts receives both.
        if (data.m3ApplyNum.length() == 0 && data.m6ApplyNum.length() == 0) {
            beizer.resetTexts(data.m3ApplyNum, data.m6ApplyNum);
        } else if (data.m3ApplyNum.length() <= 0 && data.m6ApplyNum.length() <= 0) {
            beizer.setTextsNormal(data.m3ApplyNum, data.m6ApplyNum);
        } else {
            beizer.setTexts(data.m3ApplyNum, data.m6ApplyNum);
        }

    }

    private void bindScore() {
        if (personDrawBean == null || personDrawBean.borrowUserPortraitData == null) return;
        PersonDrawBean.BorrowUserPortraitDataBean data = personDrawBean.borrowUserPortraitData;
        TextView beatText = (TextView) rootView.findViewById(R.id.loan_info_beat);
        beatText.setText(data.beatOther);
        // scoreView exists only after initScoreView, which onCreateView runs before any request is
        // sent.
        scoreView.setEvaluation(data.assessTime, data.score);
    }

    /**
     * 初始化标签位置
     */
    private void initSlots(float windowWidth) {
        creditLayout = (LinearLayout) rootView.findViewById(R.id.loan_info_credit);
        socialLayout = (LinearLayout) rootView.findViewById(R.id.loan_info_social);
        carView = (TextView) rootView.findViewById(R.id.loan_info_car);
        houseView = (TextView) rootView.findViewById(R.id.loan_info_house);
        sesameLayout = (LinearLayout) rootView.findViewById(R.id.loan_info_sesame);
        numberLayout = (LinearLayout) rootView.findViewById(R.id.loan_info_number);
        overdueView = (TextView) rootView.findViewById(R.id.loan_info_overdue);

        // Slots are fractions of the square's side. For a 1080 px side the first two are (270, 90)
        // and (600, 90) along the top, and the rest run down the left side, across the bottom at
        // (450, 783) and up the right side to (792, 386).
        arrayList.add(new ViewPosition(windowWidth / 4, windowWidth / 12));
        arrayList.add(new ViewPosition(windowWidth / 1.8f, windowWidth / 12));
        arrayList.add(new ViewPosition(windowWidth / 9.5f, windowWidth / 2.8f));
        arrayList.add(new ViewPosition(windowWidth / 6.8f, windowWidth / 3f * 1.8f));
        arrayList.add(new ViewPosition(windowWidth / 2.4f, windowWidth / 4f * 2.9f));
        arrayList.add(new ViewPosition(windowWidth / 4f * 2.6f, windowWidth / 3f * 1.9f));
        arrayList.add(new ViewPosition(windowWidth / 3f * 2.2f, windowWidth / 2.8f));
    }

    /**
     * Top-left offset in pixels for one tag; placeView reads the fields directly and truncates
     * them to int.
     */
    public class ViewPosition {
        private float offsetX = 0;
        private float offsetY = 0;

        public ViewPosition(float x, float y) {
            offsetX = x;
            offsetY = y;
        }
    }

    private void initScoreView(DisplayMetrics displayMetrics) {
        LinearLayout scoreLayout = (LinearLayout) rootView.findViewById(R.id.loan_info_score);
        scoreView = new MarkBorrowInfoScore(context);
        final float scale = getResources().getDisplayMetrics().density;
        int padding = (int) (scale * 20);
        // The score view spans the screen less 20 dp on each side and is half as tall. On a 1080
        // px screen at density 3 it is 960 by 480 px, with a 36 px stroke and 90 px as the second
        // setStroke argument.
        int scoreW = displayMetrics.widthPixels - padding * 2;
        int scoreH = scoreW / 2;
        int stroke = (int) (12 * scale);
        int defaultRange = 30;
        defaultRange = (int) (defaultRange * scale);
        scoreView.setStroke(stroke, defaultRange);
        scoreView.setSize(scoreW, scoreH);
        ViewGroup.LayoutParams scoreParams = new ViewGroup.LayoutParams(scoreW, scoreH);
        scoreView.setLayoutParams(scoreParams);
        // The view is created in code and added to the container, so its size comes from these
        // params rather than from the layout file.
        scoreLayout.addView(scoreView);
        scoreLayout.setGravity(Gravity.CENTER);

        scoreView.setBackgroundResource(R.drawable.loan_info_score);
    }


    /**
     * 绑定标签数据
     */
    private void placeTags() {
        if (personDrawBean == null || personDrawBean.borrowUserPortraitData == null) return;
        PersonDrawBean.BorrowUserPortraitDataBean data = personDrawBean.borrowUserPortraitData;
        // bindPortrait fills the tag texts before the tags are positioned and made visible.
        bindPortrait();
        try {
            // 随机打乱标签位置
            Random random = new Random();
            // Each draw removes the chosen entry, so the list shrinks from seven entries to one.
            // The first draw covers only indices 0 to 5, and the single entry left after six draws
            // becomes position6.
            int random0 = random.nextInt(6);
            ViewPosition position0 = arrayList.get(random0);
            arrayList.remove(random0);

            int random1 = random.nextInt(5);
            ViewPosition position1 = arrayList.get(random1);
            arrayList.remove(random1);

            int random2 = random.nextInt(4);
            ViewPosition position2 = arrayList.get(random2);
            arrayList.remove(random2);

            int random3 = random.nextInt(3);
            ViewPosition position3 = arrayList.get(random3);
            arrayList.remove(random3);

            int random4 = random.nextInt(2);
            ViewPosition position4 = arrayList.get(random4);
            arrayList.remove(random4);

            int random5 = random.nextInt(1);
            ViewPosition position5 = arrayList.get(random5);
            arrayList.remove(random5);

            ViewPosition position6 = arrayList.get(0);

            // A tag without data is set INVISIBLE instead of being placed; the overdue tag is
            // always placed and the sesame tag is always hidden.
            if (data.scoreLevel.length() > 0)
                placeView(0.2f, position0, creditLayout);
            else creditLayout.setVisibility(View.INVISIBLE);

            if (data.isHasCar.equals("1"))
                placeView(0.15f, position1, carView);
            else carView.setVisibility(View.INVISIBLE);

            if (data.isHasHouse.equals("1"))
                placeView(0.15f, position2, houseView);
            else
                houseView.setVisibility(View.INVISIBLE);

            placeView(0.15f, position3, overdueView);
            sesameLayout.setVisibility(View.INVISIBLE);


            if (data.phoneOnlineTime.length() > 0)
                placeView(0.2f, position5, numberLayout);
            else
                numberLayout.setVisibility(View.INVISIBLE);
            if (data.socialSecurityConsMonth.length() > 0)
                placeView(0.2f, position6, socialLayout);
            else
                socialLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            // Any exception, for example from a null field read above, stops the placing of the
            // tags that follow; tags already placed stay visible.
            e.printStackTrace();
        }


    }

    private void bindPortrait() {
        if (personDrawBean == null || personDrawBean.borrowUserPortraitData == null) return;
        PersonDrawBean.BorrowUserPortraitDataBean data = personDrawBean.borrowUserPortraitData;
        // The title puts the project id in parentheses.
        titleView.setText("天秤用户画像（" + mProjectId + "）");
        realNameView.setText(data.realName);
        String headUrl = data.headImage;
        FinalBitmap finalBitmap = FinalBitmap.create(context);
        BitmapDisplayConfig config = finalBitmap.loadDefautConfig();
        // The same avatar drawable is shown while the image loads and when loading fails.
        config.setLoadingBitmapRes(R.drawable.avater);
        config.setLoadfailBitmapRes(R.drawable.avater);
        // StringUtil turns the head image URL into a thumbnail URL before it is displayed.
        finalBitmap.displayThumbnail(headImageView, StringUtil.getThumbPicturUrls(headUrl), config);
        TextView scoreTextView = (TextView) rootView.findViewById(R.id.loan_info_text_score);
        TextView socialTextView = (TextView) rootView.findViewById(R.id.loan_info_text_social);
        TextView sesameTextView = (TextView) rootView.findViewById(R.id.loan_info_text_sesame);
        TextView numberTextView = (TextView) rootView.findViewById(R.id.loan_info_text_number);
        scoreTextView.setText(data.scoreLevel);
        socialTextView.setText("连缴" + data.socialSecurityConsMonth + "月");
        numberTextView.setText(data.phoneOnlineTime + "月+");
        // Only the exact string "1" selects the has-overdue text; null or any other value gives
        // the no-overdue text.
        if ("1".equals(data.overdue))
            overdueView.setText("有逾期\n记录");
        else overdueView.setText("无逾期\n记录");
    }

    private void placeView(float widthFraction, ViewPosition position, View view) {
        Random random = new Random();
        // Each tag is a square whose side is a fraction of the screen width; for example, 0.2 of
        // 1080 px is 216 px.
        int px = (int) (displayMetrics.widthPixels * widthFraction);
        view.setLayoutParams(new AbsoluteLayout.LayoutParams(px, px, (int) position.offsetX, (int) position.offsetY));
        view.setVisibility(View.VISIBLE);
        // nextInt(60) yields 0 to 59. The modulo folds 51 to 59 onto 0 to 8, and adding 10 gives a
        // bob distance of 10 to 60 px; for example, 55 becomes 4 and then 14.
        float offset = random.nextInt(60) % 51 + 10;
        animateFloat(view, offset);
    }

    private void animateFloat(View view, float offset) {

        // The view moves down by offset and back again over 2.5 seconds, and the cycle repeats
        // indefinitely.
        ObjectAnimator scaleAnim =
                ObjectAnimator.ofFloat(view, "translationY", 0, offset, 0);
        scaleAnim.setDuration(2500);
        scaleAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scaleAnim.start();
    }

}
