/*
 * Shows one notification passed in the launching intent under the extra "object". It marks the
 * notification read through LetterRequest, renders its HTML body with clickable links, formats its
 * date and lists its action buttons in a grid inflated from a stub. Link clicks go through
 * UrlClickSpan to handleLink, which either opens an http URL in NWWebViewActivity or parses a
 * "jump" query and routes it through buildJumpIntent. Button taps and network replies are
 * forwarded to a NotificationHelper that shares the same LetterRequest. Reply 16024 starts the web
 * recharge page under request code 100, and a successful result opens DepositSuccessActivity with
 * the returned bank and amount.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.Notification;
import com.raldefen.onlinefinance.bean.NotificationButtonBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.RechargeResponseBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.im.ui.adapter.NotificationButtonAdapter;
import com.raldefen.onlinefinance.request.LetterRequest;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.NotificationHelper;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.NoScrollGridView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyDetailActivity extends BelvoRiaBaseActivity implements AdapterView.OnItemClickListener {

    private TitleView titleView;
    private TextView tvTitle;
    private TextView tvDate;
    private TextView tvContent;
    private ViewStub gridViewStub;

    private Notification notification;
    private LetterRequest notifyController;
    private NotificationHelper notificationHelper;

    private static final int TYPE_NONE = 0;

    private static final int TYPE_WEB = 1;

    // 跳转json字段
    private static final String JUMP_BORROW = "borrow";
    private static final String JUMP_PROJECT_DETAIL = "projectDetail";
    private static final String JUMP_BORROWER_DETAIL = "borrowerDetailPage";
    private static final String JUMP_CALL_CENTER = "goCallCenterPage";
    private static final String JUMP_EDIT_APPLY_GUARANTEE = "editApplyGuarantee";
    private static final String JUMP_BELVORIA_COLLAGE = "belvoriaCollage";
    private static final String JUMP_PROJECT_SHARE = "projectShare";
    private static final String JUMP_RESEND_REPORT = "resendReport";
    private static final String JUMP_ADD_GUARANTEE = "addGuaranteeInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_notification_detail);
        // Without extras, notification stays null and showNotification then skips all rendering.
        if (getIntent().getExtras() != null) {
            notification = (Notification) getIntent().getSerializableExtra("object");
            // The buttons string is parsed only when it looks like a JSON array; a parse error is
            // printed and the buttons already on the bean are kept.
            if (!TextUtils.isEmpty(notification.getButtonsString()) && notification.getButtonsString().startsWith("[")) {
                try {
                    notification.setButtons(NotificationButtonBean.getList(new JSONArray(notification.getButtonsString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This must exist before showNotification, which calls readLetter on it and hands it to
        // NotificationHelper.
        notifyController = new LetterRequest(mediatorName);
        initView();
        showNotification(notification);
    }

    private void initView() {
        titleView = (TitleView) findViewById(R.id.titleView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvContent = (TextView) findViewById(R.id.tvContent);
        gridViewStub = (ViewStub) findViewById(R.id.view_stub_gird_view);
    }

    NotificationButtonAdapter buttonAdapter;
    /**
     * setDateText compares the date part to detect today or yesterday and always appends the time
     * part; both use the device's default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private void showNotification(Notification letterVo) {
        if (letterVo != null) {
            notifyController.readLetter(String.valueOf(letterVo.getNotifyId()));
            // Html.fromHtml collapses raw newlines, so each one becomes a <br/> to keep the line
            // breaks; the converted text is written back into the bean.
            String contentStr = letterVo.getContent().replace("\n", "<br/>");
            letterVo.setContent(contentStr);
            titleView.setTitle("通知详情");
            tvTitle.setText(letterVo.getTitle());

            setDateText(tvDate, letterVo.getTimeMillis());

            tvContent.setAutoLinkMask(Linkify.WEB_URLS);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(Html.fromHtml(letterVo.getContent()));
            CharSequence text = tvContent.getText();


            // A second parse of the same HTML supplies the URLSpans from its anchors; their
            // offsets are valid on the copied text because both come from the same content.
            SpannableStringBuilder spStr = new SpannableStringBuilder(Html.fromHtml(letterVo.getContent()));
            if (text instanceof Spannable) {
                URLSpan[] sps = spStr.getSpans(0, text.length(), URLSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                // Clearing every span, including autolinked URLs and HTML styling, leaves only the
                // UrlClickSpan added below, so each link click goes through handleLink.
                ssb.clearSpans();
                for (URLSpan span : sps) {
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of a link would join
                    // the link's span.
                    ssb.setSpan(new UrlClickSpan(span.getURL()), spStr.getSpanStart(span), spStr.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tvContent.setText(ssb);
            }

            // The progress indicator shown here is dismissed in onHandBack or onException.
            showProgress(null);
            notificationHelper = new NotificationHelper(this, notifyController, this);
            // A ViewStub can be inflated only once, after which the grid is looked up by its own
            // id.
            gridViewStub.inflate();
            NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.button_grid_view);
            gridView.setOnItemClickListener(this);
            buttonAdapter = new NotificationButtonAdapter(this, letterVo.getButtons());
            gridView.setAdapter(buttonAdapter);
        }

    }

    /**
     * Reads a "Buttons" array from a JSON object string. A parse error, a missing key or an empty
     * array leaves the grid uninflated; for example, {"Buttons":[]} shows no buttons.
     */
    private void showButtons(String content) {
        ArrayList<NotificationButtonBean> buttons = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("Buttons")) {
                JSONArray jsonArray = jsonObject.optJSONArray("Buttons");
                if (jsonArray != null && jsonArray.length() > 0) {
                    buttons = NotificationButtonBean.getList(jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            buttons = null;
        }
        if (buttons != null && buttons.size() != 0) {
            notificationHelper = new NotificationHelper(this, notifyController, this);
            gridViewStub.inflate();
            NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.button_grid_view);
            gridView.setOnItemClickListener(this);
            buttonAdapter = new NotificationButtonAdapter(this, buttons);
            gridView.setAdapter(buttonAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter maps the grid position to its button, and the helper performs the button's
        // action.
        NotificationButtonBean button = buttonAdapter.getButton(position);
        if (button != null && notificationHelper != null) {
            notificationHelper.jump(button);
        }
    }

    @Override
    public void onHandBack(Object info, int cmdId) {
        super.onHandBack(info, cmdId);
        // Each reply ends the progress shown in showNotification or recharge, then goes to the
        // helper before this screen's own handling.
        dismissProgress();
        if (notificationHelper != null) {
            notificationHelper.onHttpBack(info, cmdId);
        }
        switch (cmdId) {
            case 16024:
                if (VerifyUtil.isOpenLoanDeposit()) {
                    // Request code 100 is matched in onNiWooActivityResult to show the success
                    // page.
                    startActivityForResult(new Intent(this, NWWebViewActivity.class)
                            .putExtra("title", "充值")
                            .putExtra("url", OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33"), 100);
                } else {
                    DepositUtil.showDepositOpenAccount(this);
                }
                break;
        }
    }

    @Override
    public void onException(int cmd, int code, String excDesc, String excAdditional) {
        super.onException(cmd, code, excDesc, excAdditional);
        dismissProgress();
        if (notificationHelper != null) {
            notificationHelper.onHttpException(cmd, code, excDesc, excAdditional);
        }
    }

    // 处理消息中的链接
    private void handleLink(String json) {
        // Links whose text starts with "jump" are routed in-app, and http links open in the web
        // view. Any other link does nothing when clicked.
        String title = notification.getTitle();
        if (StringUtil.isEmpty(json))
            return;

        if (json.startsWith("jump")) {
            // For "jump?type=projectDetail&projectId=12", the map holds type=projectDetail and
            // projectId=12, and "type" selects the target in buildJumpIntent.
            HashMap<String, String> queryMaps = parseQuery(json);
            jump(queryMaps.get("type"), queryMaps);
        } else if (json.startsWith("http")) {
            openWebPage(title, json);
        }
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, NWWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);

    }


    private HashMap<String, String> parseQuery(String json) {
        HashMap<String, String> queryMaps = null;
        // With no "?", indexOf returns -1, so the substring starts at 0 and the whole string is
        // split as the query.
        String prefix = json.substring(json.indexOf("?") + 1);
        String[] querys = prefix.split("&");
        if (querys.length > 0) {
            queryMaps = new HashMap<String, String>();
            for (String query : querys) {
                String[] params = query.split("=");
                // Pieces that are not exactly one key and one value, such as "flag" or "a=b=c",
                // are skipped, and a repeated key keeps its last value.
                if (params.length == 2) {
                    queryMaps.put(params[0], params[1]);
                }
            }
        }
        return queryMaps;
    }

    private HashMap<String, String> parseUrlQuery(String json) {
        HashMap<String, String> queryMaps = null;
        try {
            URL url = new URL(json);
            // Unlike parseQuery, this uses java.net.URL, so only the part between "?" and any "#"
            // is split, and a malformed URL is printed and yields null.
            String prefix = url.getQuery();
            String[] querys = prefix.split("&");
            if (querys.length > 0) {
                queryMaps = new HashMap<String, String>();
                for (String query : querys) {
                    if (StringUtil.isEmpty(json)) {
                        break;
                    }
                    String[] params = query.split("=");
                    if (params.length == 2) {
                        queryMaps.put(params[0], params[1]);
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return queryMaps;
    }

    private void setDateText(TextView tvDate, long timeInMillis) {

        String now = dateFormat.format(System.currentTimeMillis());
        // Yesterday is found by subtracting 86,400,000 ms (24 × 3600 × 1000) from now and
        // formatting that instant's date.
        String yestoday = dateFormat.format(System.currentTimeMillis() - 24 * 3600 * 1000);
        String specify = dateFormat.format(timeInMillis);
        StringBuilder dateBuilder = new StringBuilder();
        if (now.equals(specify)) {
            dateBuilder.append("今天");
        } else if (yestoday.equals(specify)) {
            dateBuilder.append("昨天");
        } else {
            // Dropping the first five characters of "yyyy-MM-dd" leaves "MM-dd", so older items
            // show month and day followed by the time.
            dateBuilder.append(specify.substring(5));
        }
        dateBuilder.append(" ").append(timeFormat.format(timeInMillis));
        tvDate.setText(dateBuilder.toString());
    }

    /**
     * Replaces the default link behaviour so each tap is routed through handleLink with the span's
     * URL.
     */
    private class UrlClickSpan extends ClickableSpan {
        private String mUrl;

        UrlClickSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            handleLink(mUrl);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in opaque blue (ARGB 0xFF2A9DFF) without an underline.
            ds.setColor(0xFF2A9DFF);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Only the borrower-detail and collage types return an Intent for jump to start. The borrow,
     * project-detail, project-share and call-center types act directly and return null, as does
     * any type without a branch. For project types, a projectId that is not a number makes
     * Long.parseLong throw.
     */
    private Intent buildJumpIntent(String type, HashMap<String, String> params) {
        Intent intent = null;
        if (JUMP_BORROW.equals(type)) {
            new FastLoanStarter(this).startFastLoan();
            return null;
        } else if (JUMP_PROJECT_DETAIL.equals(type)) {
            if (params.containsKey("projectId")) {
                UIHelper.uiMarkDetail(this, Long.parseLong(params.get("projectId")));
                return null;
            }
        } else if (JUMP_BORROWER_DETAIL.equals(type)) {
            intent = new Intent(getApplicationContext(),
                    UserInfoActivity.class);
            if (params.containsKey("userId")) {
                intent.putExtra("userId", params.get("userId"));
            }
            return intent;
        } else if (JUMP_BELVORIA_COLLAGE.equals(type)) {
            return getJumpIntentToCollage();
        } else if (JUMP_PROJECT_SHARE.equals(type)) {
            if (params.containsKey("projectId")) {
                UIHelper.uiMarkDetail(this, Long.parseLong(params.get("projectId")));
                return null;
            }
        } else if (JUMP_CALL_CENTER.equals(type)) {
            // No Intent is built for this type, so the null from above is returned.
            tozhici();
        } else if (JUMP_EDIT_APPLY_GUARANTEE.equals(type)) {
            return null;
        }
        return intent;
    }


    private Intent getJumpIntentToCollage() {
        // When a business user is logged in, their token is appended as the userToken query;
        // otherwise the bare URL is used.
        String url = OnlineConstant.H5Urls.URL_SCHOOL_PROJECT + (OnLineApplication.isBusinessLogin() ? "?userToken=" + OnLineApplication.getContext().getToken().getToken() : "");
        Intent intent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
        intent.putExtra("WEB_VIEW_TYPE", 7);
        intent.putExtra("url", url);
        return intent;
    }

    private void jump(String type, HashMap<String, String> params) {
        Intent intent = buildJumpIntent(type, params);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // 2009 carries the project group's state and -2009 signals a timeout; both are handled in
        // onHandCommand.
        return new int[]{2009, -2009};
    }

    @Override
    public void onHandCommand(int command, Object response) {
        super.onHandCommand(command, response);
        if (command == 2009) {
            dismissProgress();
            if (response != null) {
                int state = Integer.parseInt(response.toString());

                // A positive state is passed on as the group to open; zero or below means the
                // project group does not exist.
                if (state > 0) {
                    toGroupChat(state);
                } else {
                    showToast("项目群不存在");
                }
            }
        } else if (command == -2009) {
            dismissProgress();
            showToast("网络访问超时");
        }
    }

    /**
     * With the loan deposit account open, a progress indicator is shown and the "recharge" check
     * runs; otherwise the prompt to open a deposit account is shown.
     */
    public void recharge() {
        if (VerifyUtil.isOpenLoanDeposit()) {
            showProgress(null);
            new UserBasicController(mediatorName).forbidUser("recharge");
        } else {
            DepositUtil.showDepositOpenAccount(this);
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The result's "data" extra is JSON. An amount of 12.5 is shown as "12.50" by
                    // the %.2f format, after the bank name and the card's last digits.
                    RechargeResponseBean refresh = JSON.parseObject(data.getStringExtra("data"), RechargeResponseBean.class);
                    startActivity(new Intent(this, DepositSuccessActivity.class)
                            .putExtra("title", "充值").putExtra("type", "充值成功")
                            .putExtra("info", refresh.getBankName() + "(尾号" + refresh.getEndNum() + ") 充值" + String.format("%.2f", refresh.getAmount()) + "元"));
                }
                break;
            default:
                super.onNiWooActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
