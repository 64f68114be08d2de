/*
 * Shows the details of one bill. It reads the bill id, image URL and bank code from the launching
 * Intent, asks BillController for the details, and fills the header, the signed amount and the
 * key/value rows when the answer arrives. The screen switches between the loading/error view, the
 * empty view and the content, so only one of them is visible at a time. The header opens a linked
 * loan, investment or guarantee page only when the bill asks for it; this works by storing the
 * bean as the header's tag. The consult button opens a dialog offering IM or a phone call.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankConstant;
import com.raldefen.onlinefinance.bean_cg.bill.BillDetailsBean;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.ui.dialog.BillConsultDialog;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.BillDetailsItem;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class MyBillDetailsActivity extends BelvoRiaBaseActivity implements View.OnClickListener,ReloadTipsView.OnReloadListener {
    /**
     * Extra keys the caller uses to pass strings; any extra that is missing is read back as null
     * in init.
     */
    public static final String EXTRA_BILL_ID = "BillId";//账单id
    public static final String EXTRA_BILL_IMG = "BillImg";//账单图片（当银行code为空时，使用）
    public static final String EXTRA_BANK_CODE = "BankCode";//银行code
    private Context mContext;

    private View mEmptyView;
    private View contentLayout;
    private ReloadTipsView reloadTipsView;

    private View headLayout;
    private CircleImageView avatar;
    private TextView title,titleDown;
    private TextView projectMoney;
    private ImageView rightArrow;
    private LinearLayout itemContainer;

    private BillConsultDialog consultDialog;
    /**
     * The loader and its display config are only used by loadAvatar when there is no bank code.
     */
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;

    private BillController billController;
    private String billId;//账单id
    private String billImg;//账单图片
    private String bankCode;//银行code

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fortune_bill_details_cg);
        mContext = this;
        // Order matters: init creates the controller and reads billId, initView finds the views,
        // and loadData then needs both.
        init();
        initView();
        loadData();
    }

    private void init() {
        // The controller is created with this screen's mediatorName; its answers are handled below
        // in onHandBack and onException by method id.
        billController = new BillController(this.mediatorName);
        consultDialog = new BillConsultDialog(this.mContext, this.consultListener);
        bitmapLoader = FinalBitmap.create(this.mContext);
        this.displayConfig = bitmapLoader.loadDefautConfig();
        this.displayConfig.setCornerPx(6);
        // The same drawable is used while loading and on failure, so the avatar slot shows the
        // default image in both cases.
        this.displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        this.displayConfig.setLoadingBitmapRes(R.drawable.avater);

        this.billId = getIntent().getStringExtra(EXTRA_BILL_ID);
        this.billImg = getIntent().getStringExtra(EXTRA_BILL_IMG);
        this.bankCode = getIntent().getStringExtra(EXTRA_BANK_CODE);
    }

    private void initView(){
        contentLayout = findViewById(R.id.content_layout);
        mEmptyView = findViewById(R.id.emptyView);

        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadView);
        reloadTipsView.setOnReloadDataListener(this);

        headLayout = findViewById(R.id.layouthead);

        avatar = (CircleImageView) findViewById(R.id.avatar);
        title = (TextView) findViewById(R.id.title);
        titleDown = (TextView) findViewById(R.id.titleDown);

        rightArrow = (ImageView) findViewById(R.id.right_arrow);

        projectMoney = (TextView) findViewById(R.id.project_money);
        itemContainer = (LinearLayout) findViewById(R.id.add_view_layout);

        ((TextView) findViewById(R.id.consult_bn)).setOnClickListener(this);
        headLayout.setOnClickListener(this);
    }

    public void loadData() {
        // When offline, no request is sent; the error state is shown instead, and its reload
        // action calls loadData again through onReload.
        if (Tools.isNetWorkAvailable()) {
            // Content and empty views are hidden first so that only the loading indicator shows
            // while the request runs.
            contentLayout.setVisibility(View.GONE);
            this.mEmptyView.setVisibility(View.GONE);
            this.reloadTipsView.showLoading();
            billController.loadBillDetail(billId);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            contentLayout.setVisibility(View.GONE);
            this.mEmptyView.setVisibility(View.GONE);
            this.reloadTipsView.showError();
        }
    }

    @Override
    public void onHandBack(final Object obj, int methodId) {
        switch (methodId) {
            // Only method id 11003 is handled and other ids are ignored; the bean is applied on
            // the UI thread because applyBillData changes views.
            case 11003:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyBillData(obj);
                    }
                });
                break;
        }
    }

    @Override
    public void onException(int methodId, int errorCode, String message, String title, String requestId) {
        super.onException(methodId, errorCode, message, title, requestId);
        switch (methodId) {
            // For the same id, the error state lets the user retry, and the toast falls back to
            // fixed text when no title is given.
            case 11003:
                reloadTipsView.showError();
                ToastUtil.showToast(title == null ? "请求失败" : title);
                break;
        }
    }

    @Override
    public void onReload() {
        loadData();
    }

    private void applyBillData(Object result) {
        // A null result shows the empty view rather than the error view; the reload tips are
        // hidden in both branches.
        BillDetailsBean data = result == null ? null : (BillDetailsBean) result;
        if (data == null) {
            this.contentLayout.setVisibility(View.GONE);
            this.mEmptyView.setVisibility(View.VISIBLE);
            this.reloadTipsView.setVisibility(View.GONE);
        } else {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.mEmptyView.setVisibility(View.GONE);
            this.reloadTipsView.setVisibility(View.GONE);
            bindBill(data);
        }
    }

    /**
     * Fills the header, amount, detail rows and jump affordance; a null or non-numeric amount
     * makes Double.parseDouble throw.
     */
    private void bindBill(BillDetailsBean data) {
        //加载银行图片
        loadAvatar(billImg, bankCode);
        //标题
        title.setText(data.getTitle());
        //副标题
        titleDown.setText(data.getTitleDown());
        //账单金额
        if (Double.parseDouble(data.getAmount()) > 0) {   //正数
            // A positive amount gets its sign from inOutType: 1 adds "+", -1 adds "-", and any
            // other value shows no sign in the neutral colour. For example, amount "1200.5" with
            // type -1 shows "-" followed by formatNumberSplit(1200.5) in the outgoing colour.
            if (data.getInOutType() == 1) {  //收入
                projectMoney.setText("+" + Tools.formatNumberSplit(Double.parseDouble(data.getAmount())));
                projectMoney.setTextColor(Color.parseColor("#1FBA66"));
            } else if (data.getInOutType() == -1) { //支出
                projectMoney.setText("-" + Tools.formatNumberSplit(Double.parseDouble(data.getAmount())));
                projectMoney.setTextColor(Color.parseColor("#FF714B"));
            } else {
                projectMoney.setText(Tools.formatNumberSplit(Double.parseDouble(data.getAmount())));
                projectMoney.setTextColor(Color.parseColor("#404040"));
            }
        } else if (Double.parseDouble(data.getAmount()) == 0) {
            // Exactly zero is shown as a plain "0", whatever the inOutType.
            projectMoney.setText("0");
            projectMoney.setTextColor(Color.parseColor("#404040"));
        } else {
            // A negative amount is formatted as it is, ignoring inOutType, and uses the outgoing
            // colour.
            projectMoney.setText(Tools.formatNumberSplit(Double.parseDouble(data.getAmount())));
            projectMoney.setTextColor(Color.parseColor("#FF714B"));
        }

        List<BillDetailsBean.BillDetailItem> itemList = data.getBillDetailVOs();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                BillDetailsBean.BillDetailItem item = itemList.get(i);
                // Rows are added in list order, and only for items whose key and value are both
                // non-empty.
                if (!TextUtils.isEmpty(item.getDetailKey()) && !TextUtils.isEmpty(item.getDetailValue())) {
                    BillDetailsItem row = this.createDetailItem();
                    row.setKey(item.getDetailKey());
                    row.setValue(item.getDetailValue());
                    itemContainer.addView(row);
                }
            }
        }

        //控制图标是否显示
        if (data.getNeedJump() == 1) {
            //显示图标
            headLayout.setTag(data);
            // The bean stored as the tag is what onClick reads back, so the header only leads
            // anywhere when needJump is 1.
            headLayout.setClickable(true);
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            // Clearing the tag makes onClick pass null, so jumpToDetail does nothing.
            headLayout.setTag(null);
            headLayout.setClickable(false);
            rightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * The jump target id defaults to 0 when jumpTypeId is empty or Utils.isNumber rejects it. Jump
     * type 1 opens the loan page, 2 opens the investment page, and 3 opens the guarantee page with
     * jumpTypeId as both project and order id; any other type does nothing.
     */
    private void jumpToDetail(BillDetailsBean data) {
        if (data != null) {
            long id = 0;
            if (!TextUtils.isEmpty(data.getJumpTypeId()) && Utils.isNumber(data.getJumpTypeId())) {
                id = Long.parseLong(data.getJumpTypeId());
            }

            if (data.getJumpType() == 1) {    //借款
                UIHelper.uiMyLoanDetailHtml(context, data.getJumpUrl(), id);
            } else if (data.getJumpType() == 2) { //投资
                UIHelper.gotoInvestDetailActivity(context, id, data.getJumpUrl());
            } else if (data.getJumpType() == 3) { //担保
                Intent intent = new Intent(MyBillDetailsActivity.this,
                        MyguaranteeDitailHtml5Activity.class);
                Bundle extras = new Bundle();
                extras.putString("projectId",""+data.getJumpTypeId());
                extras.putString("GuaranteeOrderId",""+ data.getJumpTypeId());
                extras.putString("loadServerUrl", data.getJumpUrl());
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consult_bn:
                reportPointing(R.string.pd_click_ubdp_question_direction);
                consultDialog.show();
                break;
            case R.id.layouthead:
                // The tag is null unless bindBill saw needJump equal to 1.
                BillDetailsBean data = v.getTag() == null ? null : (BillDetailsBean) v.getTag();
                jumpToDetail(data);
                break;
        }
    }

    private void loadAvatar(String url, String bankCode) {
        // A bank code takes priority and shows the local icon from BankConstant; only without one
        // is the billImg URL loaded as a thumbnail.
        if (StringUtil.isEmpty(bankCode)) {
            this.bitmapLoader.displayThumbnail(this.avatar, url, this.displayConfig);
        } else {
            BankConstant bankConstant = BankConstant.getByCode(bankCode);
            avatar.setImageResource(bankConstant.ResourceId);
        }
    }

    private BillDetailsItem createDetailItem() {
        BillDetailsItem item = new BillDetailsItem(mContext);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row is spaced 11dp below the previous one and inset 30dp left and 14dp right.
        lParams.topMargin = Tools.dip2px(11.0F);
        item.setLayoutParams(lParams);
        item.setPadding(Tools.dip2px(30.0F), 0, Tools.dip2px(14.0F), 0);
        return item;
    }

    /**
     * Handles the consult dialog's two choices: IM goes to tozhici and phone goes to
     * Utils.callServerPhone.
     */
    private BillConsultDialog.ConsultListener consultListener = new BillConsultDialog.ConsultListener() {
        @Override
        public void onImClicked() {
            tozhici();
        }

        @Override
        public void onPhoneClicked() {
            Utils.callServerPhone(MyBillDetailsActivity.this);
        }
    };

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_user_bill_detail_page);
    }

    /**
     * Sends a tracking event named by the given string resource, grouped under the bill category
     * and this page.
     */
    private void reportPointing(int eventId) {
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_bill), "", getString(eventId), getString(R.string.pd_page_user_bill_detail_page), 0);
    }
}
