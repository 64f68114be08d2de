/*
 * Shows why a quick loan request is limited, using a LoanLimitCheckingResult passed in the intent.
 * It offers one action button and, for most reasons, a list of outside lending channels. onCreate
 * fills the title, the button and the limit text from that result, and may request the channel
 * list from LoanAuthController. The reply arrives in onHandBack, or in onException on failure, and
 * either one shows or hides the channel section. Button clicks are dispatched through a map from
 * view id to Runnable that setupActionButton fills, and a click on a channel is reported to the
 * server before any page opens.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.base.adapter.BaseAdapterHelper;
import com.raldefen.onlinefinance.base.adapter.QuickAdapter;
import com.raldefen.onlinefinance.bean.LoanLimitCheckingResult;
import com.raldefen.onlinefinance.bean_cg.auth.ChannelQueryListBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.view.ScrollViewListView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

/**
 * 快速借款引导页
 * 存在风控拒绝
 */
@ELayout(Layout = R.layout.bid_rapid_guide_layout)
public class BidRapidGuideActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; only LOAN_LIMIT_RESULT_KEY is read here, as a Serializable
     * LoanLimitCheckingResult.
     */
    public static final String LOAN_LIMIT_RESULT_KEY = "loan_limit_check_result";
    public static final String LOAN_TYPE_KEY = "loan_type";

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.tvLimitGraph)
    private TextView graphTextView;
    @EWidget(id = R.id.tvLimitTips)
    private TextView tipsTextView;
    @EWidget(id = R.id.btnOne)
    private Button confirmButton;
    @EWidget(id = R.id.layPpd)
    private View ppdLayout;
    @EWidget(id = R.id.listView)
    private ScrollViewListView listView;
    @EWidget(id = R.id.scrollView)
    private ScrollView scrollView;

    private QuickAdapter<ChannelQueryListBean> adapter;
    /**
     * Maps a clicked view id to the Runnable it runs; setButton registers the only entry, for
     * btnOne.
     */
    private SparseArray<Runnable> actions = new SparseArray<Runnable>();
    private LoanLimitCheckingResult checkingResult;
    private LoanAuthController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new LoanAuthController(mediatorName);
        checkingResult = (LoanLimitCheckingResult) getIntent().getSerializableExtra(LOAN_LIMIT_RESULT_KEY);
        // Without a result, none of the screen is filled and no channel request is made.
        if (checkingResult != null) {
            mTitleView.setTitle(checkingResult.getTitle());
            setupActionButton(checkingResult);
            showLimitInfo(checkingResult);

            LoanLimitCheckingResult.LimitReason reason = LoanLimitCheckingResult.LimitReason.getByValue(checkingResult.getStatus());
            // Reasons meaning the loan was sent back, is in checking or is in investigation skip
            // the channel list; every other reason requests it and shows a progress indicator
            // until the reply arrives.
            if (reason != LoanLimitCheckingResult.LimitReason.SEND_BACK
                    && reason != LoanLimitCheckingResult.LimitReason.BORROWING_IN_CHECKING
                    && reason != LoanLimitCheckingResult.LimitReason.BORROWING_IN_INVESTIGATION) {
                showProgress(null);
                controller.requestQueryOutDrainageChannelList();
            }
        }
    }

    /**
     * Tied to the keyword in the tips text by showLimitInfo; a tap calls tozhici() through
     * onActionClick.
     */
    View.OnClickListener alertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionClick();
        }
    };

    private void onActionClick() {
        tozhici();
    }

    /**
     * 导流点击上报
     */
    private void reportChannelClick(String channelId) {
        // Empty ids and the id "0" are not reported.
        if (StringUtil.isEmpty(channelId) || channelId.equals("0")) {
            return;
        }
        // checkingResult is non-null here, because the channel list is only requested, and so can
        // only be clicked, when the result was present.
        LoanLimitCheckingResult.LimitReason reason = LoanLimitCheckingResult.LimitReason.getByValue(checkingResult.getStatus());
        // The report type is 2 for the LOAN_IDENTITY_NOT_PASS or CHARCOAL_BLACK reasons and 1 for
        // every other reason.
        int type = 1;
        if (reason == LoanLimitCheckingResult.LimitReason.LOAN_IDENTITY_NOT_PASS
                || reason == LoanLimitCheckingResult.LimitReason.CHARCOAL_BLACK) {
            type = 2;
        }
        controller.requestAddOutDrainageUser(channelId, String.valueOf(type));
    }

    @Override
    public void onHandBack(Object data, int id) {
        super.onHandBack(data, id);
        dismissProgress();
        // The channel section is made visible on every callback, then hidden for request 12016
        // when the reply has no data or an empty list.
        ppdLayout.setVisibility(View.VISIBLE);
        if (id == 12016) {
            ResponseInfo info = null == data ? null : (ResponseInfo) data;
            if (info != null && info.getData() != null) {
                // For request 12016, the response data is the channel list.
                List<ChannelQueryListBean> list = (List<ChannelQueryListBean>) info.getData();
                if (list != null && !list.isEmpty()) {
                    setupChannelList(list);
                } else {
                    ppdLayout.setVisibility(View.GONE);
                }
            } else {
                ppdLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onException(int id, int status, String errorCode,
                            String errorMsg, String errorDisplay) {
        super.onException(id, status, errorCode, errorMsg, errorDisplay);
        if (!StringUtil.isEmpty(errorMsg)) {
            showToast(errorMsg);
        }
        // A failed channel request hides the channel section, while the error text is shown as a
        // toast for any failed request.
        if (id == 12016) {
            ppdLayout.setVisibility(View.GONE);
        }
    }

    private void setupChannelList(List<ChannelQueryListBean> list) {
        adapter = new QuickAdapter<ChannelQueryListBean>(this, R.layout.include_item_ppd, list) {
            @Override
            protected void convert(BaseAdapterHelper helper,
                                   ChannelQueryListBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseAdapterHelper helper, ChannelQueryListBean info) {
                // 加载Logo
                helper.setDefaultImage(R.drawable.third_borrow_default).setImageUrl(R.id.iv_ppd_logo, info.channelLogo);
                // 加载标题
                helper.setText(R.id.tv_ppd_title, info.channelName);
                // 加载hot
                helper.setVisibility(R.id.iv_hot, info.isShowHot == 1 ? View.VISIBLE : View.GONE);
                // 加载利率类型
                String tag = "参考日费率";
                // rateType 1 selects the annual-rate label, 2 selects the monthly-fee label, and
                // any other value keeps the daily-fee default.
                if (info.rateType == 1) {
                    tag = "参考年化利率";
                } else if (info.rateType == 2) {
                    tag = "参考月费率";
                }
                helper.setText(R.id.tv_ppd_des, info.adWord);
                // The label, the rate and a percent sign are joined, so rateType 2 with a rate of
                // 1.5 shows 参考月费率1.5%.
                helper.setText(R.id.tv_ppd_rate, tag + info.insterestRate + "%");
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ChannelQueryListBean bean = adapter.getItem(pos);
                // Every click is reported first; only items with linkWay 2 then open linkUrl in
                // NWWebViewActivity, and other items open nothing.
                reportChannelClick(bean.channelId);
                // linkWay == 1 的拍拍贷暂不处理
                if ("拍拍贷".equals(bean.channelName)
                        && bean.linkWay == 1) {
                }
                // linkWay == 2 跳H5
                if (bean.linkWay == 2) {
                    Intent intent = new Intent(BidRapidGuideActivity.this, NWWebViewActivity.class);
                    intent.putExtra("url", bean.linkUrl);
                    startActivity(intent);
                }
            }
        });
        // Once the list is filled, the outer ScrollView is scrolled to 20 pixels from its top and
        // the list is made not focusable.
        scrollView.smoothScrollTo(0, 20);
        listView.setFocusable(false);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The button only gets the shared listener here; what it does depends on the action
        // registered in setupActionButton.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A view with no registered action is ignored, so the button does nothing when the limit
        // reason matches no case in setupActionButton.
        Runnable action = actions.get(view.getId());
        if (null != action) {
            action.run();
        }
    }

    private void registerAction(int id, Runnable action) {
        actions.put(id, action);
    }

    private Runnable createFinishAction() {
        return new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
    }

    private Runnable createMyLoanAction() {
        return new Runnable() {
            @Override
            public void run() {
                // Opens the user's loan list and closes this page.
                changeView(MyLoanListActivity.class);
                finish();
            }
        };
    }

    private Runnable createCityAction() {
        return new Runnable() {
            @Override
            public void run() {
                // Opens the list of cities where the quick loan is available and closes this page.
                Intent i = new Intent(OnLineApplication.getContext(), BidRapidGuideCityActivity.class);
                startActivity(i);
                finish();
            }
        };
    }

    private void showLimitInfo(LoanLimitCheckingResult result) {
        StringBuilder graph = new StringBuilder();
        if (result.getAlertTitle() != null) {
            graph.append(result.getAlertTitle());
            // Titles longer than 9 characters are split at half their length, so a 12-character
            // title shows as two lines of 6; a null title leaves the text empty.
            if (result.getAlertTitle().length() > 9) {
                graph.insert(result.getAlertTitle().length() / 2, "\n");
            }
        }
        graphTextView.setText(graph.toString());

        // Passes the description, the keyword, a color and alertClickListener to UIUtil to build
        // the tips text.
        UIUtil.doTextViewClickEvent(tipsTextView, result.getAlertDesc(),
                "钱小二", getResources().getColor(R.color.color_45C3D5),
                alertClickListener);
    }

    private void setupActionButton(LoanLimitCheckingResult result) {
        LoanLimitCheckingResult.LimitReason reason = LoanLimitCheckingResult.LimitReason.getByValue(result.getStatus());
        // Loan-state reasons lead to the loan list, area and city reasons lead to the city list,
        // and the borrowing limit gets a button that only closes this page.
        switch (reason) {
            case OVERDUE_EXIST:
            case BORROWING_IN_INVESTIGATION:
            case BORROWING_IN_CHECKING:
            case SEND_BACK:
            case HAS_CONFIRM_LOAN:
                setButton("查看我的借款", createMyLoanAction());
                break;
            case FORBID_LOAN_AREA:
            case NOT_SUPPORT_FAST_LOAN_CITY:
            case NOT_SUPPORT_CREDIT_LOAN_CITY:
                setButton("查看已开通城市列表", createCityAction());
                break;
            case BORROWING_LIMITED:
                setButton("查看投资列表", createFinishAction());
                break;
        }
    }

    private void setButton(String title, Runnable action) {
        // Makes the button visible, sets its title and binds its action in one step, so a reason
        // with no case leaves the button as the layout defines it.
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(title);
        registerAction(R.id.btnOne, action);
    }
}
