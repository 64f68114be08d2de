/*
 * Turns a button tapped on a notification detail screen into navigation: jump switches on the
 * button's type code and either calls a method on the screen or builds an Intent from the button's
 * params and starts it. For guarantee detail it first asks the server for the project status
 * through LetterRequest, keeps the button and entry kind in tempBean and entranceType, and the
 * screen passes the reply back through onHttpBack or onHttpException, after which
 * onProjectStatusGet or onProjectStatusException clears that state. Several types cast mContext to
 * BelvoRiaBaseActivity or BaseActivity, so the context must be such an activity for those buttons.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.NotificationButtonBean;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.activity.NotifyDetailActivity;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.request.LetterRequest;
import com.raldefen.onlinefinance.ui.activity.MyInvestDetailHtmlActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.ui.activity.MyTopUpNoBankCardActivity;
import com.raldefen.onlinefinance.ui.activity.MyguaranteeDitailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.creditloan.MobileOperatorActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositInfoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyBankCardActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.view.base.BaseActivity;

public class NotificationHelper {
	/**
	 * Integer codes carried in a button's type field; several listed codes have no case in jump
	 * and fall to its default, which does nothing.
	 */
	public interface NotiType{
		public static final int ADD_VALUE = 1;			//充值
		public static final int MONEY_2 = 2;			//余额生息
		public static final int PRESET_PLAN = 4;		//预约计划
		public static final int UPDATE_IDENTIFY_INFO = 5;
		public static final int LOAN = 6;				//借款
		public static final int MY_LOAN_DETAIL = 11;	//我的借款
		public static final int PROJECT_GROUP = 12;		//项目群
		public static final int GUARANTEE = 13;//担保
		public static final int CALL = 16;//打电话
		public static final int MESSAGE = 17;//私信
		public static final int INVESTIGATE = 18;//调查详情
		public static final int INVESTIGATE_HELPER = 19;//联系客服
		public static final int EDIT_REPORT = 20;//编辑报告
		public static final int INVESTMENT = 21;//投资
		public static final int CHECK_CPY_INFO = 22;//公司信息
		public static final int MY_GUARANTEE_LIST = 24;//我的担保列表
		public static final int INVESTIGATE_LIST = 26;//报告列表
		public static final int EDIT_PROFILE = 27;//编辑资料
		public static final int CHECK_BILL = 29;//查看账单
		public static final int CHECK_CARD_VIEW = 30;//查看银行卡
		
		public static final int CONTACT_INVESTIGATOR = 9; // 联系调查员
		
		public static final int EXAM = 14;//校园项目
		public static final int MY_GUARANTEE_DETAIL = 15;//我担保的项目
		
		public static final int INVESTIGATE_GUIDE = 32; // 调查指南
		public static final int MY_INVESTIGATE_LIST = 33;
		
		public static final int REGAIN_ACCREDIT = 34; // 重新授权
		public static final int AUTO_INVESTMENT = 35; // 进入到闪投页面进行授权
		
		public static final int WEB_VIEW= 99;//内置 WEB VIEW
		public static final int WEB_HTML5= 98;//内置 HTML5 VIEW
		public static final int DEPOSIT = 40;
		public static final int MY_LOAN = 41;//我的借款
	}
	
	
	private Context mContext;
	private LetterRequest mMessageController;
	/**
	 * Receives recharge, fast loan, progress and auto-invest calls, while mContext is used for
	 * starting activities and for the casts.
	 */
	private NotifyDetailActivity mActivity;


	/**
	 * controller may be null; the guarantee detail button then does nothing.
	 */
	public NotificationHelper(Context context, LetterRequest controller,NotifyDetailActivity activity) {
		mContext = context;
		mMessageController = controller;
		mActivity = activity;
	}


	/**
	 * A null button is ignored, as is any type with no case below.
	 */
	public void jump(NotificationButtonBean buttonBean) {
		if (buttonBean != null) {
			switch (buttonBean.type) {
			case NotiType.ADD_VALUE:// 充值
				mActivity.recharge();
				break;
			case NotiType.MONEY_2:// 余额生息
				((BelvoRiaBaseActivity)mContext).tozhici();
				break;
			case NotiType.LOAN:// 借款
				new FastLoanStarter(mActivity).startFastLoan();
				break;
			case NotiType.CALL:// 拨打电话
				mContext.startActivity(getCallIntent(buttonBean));
				break;
			case NotiType.MESSAGE:// 点击私信
			case NotiType.CONTACT_INVESTIGATOR:// 联系调查员
				toSingleChat(buttonBean);
				break;
			case NotiType.MY_LOAN_DETAIL:// 我的借款
				getMyLoanIntent(buttonBean);
				break;
			case NotiType.PROJECT_GROUP:// 项目群
				// Shows progress before handing the project id to ChatHelper; nothing in this
				// class hides it.
				mActivity.showProgress("");
				ChatHelper.projectToGroupChat(String.valueOf(buttonBean.params.getAsLong("ProjectId")));
				break;
			case NotiType.EXAM:// 校园项目
				mContext.startActivity(getJumpIntentToCollage());
				break;
			case NotiType.CHECK_BILL:// 查看账单
				mContext.startActivity(getBillIntent(buttonBean));
				break;
			case NotiType.CHECK_CARD_VIEW:// 查看银行卡
				// The bank card screen opens only when validatePhone returns true; otherwise
				// nothing more happens here.
				if (new OperationVerifyUtil((BaseActivity) mContext).validatePhone()) {
					mContext.startActivity(getIntent(MyBankCardActivity.class));
				}
				break;
			case NotiType.MY_GUARANTEE_DETAIL:// 我担保的详情
				if (mMessageController != null && buttonBean.params != null) {
					// The button and entry kind are stored before the request because the status
					// reply arrives later, through onHttpBack, and onProjectStatusGet needs both
					// to build the Intent.
					tempBean = buttonBean;
					entranceType = E_GUARANTEE;
					mMessageController.queryProjectStatus(buttonBean.params.getAsString("ProjectId"));
					((BelvoRiaBaseActivity) mContext).showProgress(null);
				}
				break;
			case NotiType.INVESTIGATE:// 调查详情
				if (buttonBean != null && buttonBean.params != null) {
					// ProjectId is parsed with Long.parseLong, which throws NumberFormatException
					// for a missing or non-numeric value.
					UIHelper.uiMarkDetail(((BelvoRiaBaseActivity)mContext),Long.parseLong(buttonBean.params.getAsString("ProjectId")));
				}
				break;
			case NotiType.INVESTIGATE_HELPER:// 联系客服
				((BelvoRiaBaseActivity)mContext).toHelperChat();
				break;
			case NotiType.INVESTMENT:// 投资
				// Opens the investment detail directly with LoadServerUrl and InvestOrderId,
				// without a status lookup.
				Intent intent = new Intent(mContext,MyInvestDetailHtmlActivity.class);
				intent.putExtra("h5InvestDetailUrl", buttonBean.params.getAsString("LoadServerUrl"));
				intent.putExtra("investOrderId", buttonBean.params.getAsLong("InvestOrderId"));
				mContext.startActivity(intent);
				break;
			case NotiType.REGAIN_ACCREDIT:// 重新授权
				Intent mIntent = new Intent(mContext, MobileOperatorActivity.class);
				mContext.startActivity(mIntent);
				break;
			case NotiType.AUTO_INVESTMENT:// 闪投
				UIHelper.jumpToAutoInvest(mActivity, "auto");
				break;
			case NotiType.WEB_VIEW:// 调用内置WEB VIEW
				mContext.startActivity(getWebIntent(buttonBean));
				break;
			case NotiType.WEB_HTML5:// 调用内置WEB VIEW
				// Unlike WEB_VIEW, this path appends the user token to the URL when a business
				// user is logged in.
				mContext.startActivity(getWebHtmlIntent(buttonBean));
				break;
			case NotiType.DEPOSIT:
				mContext.startActivity(new Intent(mContext, DepositInfoActivity.class));
				break;
			case NotiType.MY_LOAN:
				mContext.startActivity(new Intent(mContext, MyLoanListActivity.class));
				break;
			default:

				break;
			}

		}
	}
	
	
	private Intent getIntent(Class clazz){
		return new Intent(mContext, clazz);
	}
	
	/**通知轻应用*/
	private Intent getWebIntent(NotificationButtonBean buttonBean) {
		Intent intent = getIntent(NWWebViewActivity.class);
		if (buttonBean != null && buttonBean.params != null) {
			intent.putExtra("title", buttonBean.getTitle());
			intent.putExtra("url", buttonBean.params.getAsString("url"));
		}
		return intent;
	}
	
	/**通知H5*/
	private Intent getWebHtmlIntent(NotificationButtonBean buttonBean) {
		Intent intent = getIntent(NWWebViewActivity.class);
		if (buttonBean != null && buttonBean.params != null) {
			intent.putExtra("title", buttonBean.getTitle());
			String mUrl=buttonBean.params.getAsString("url");
			if(OnLineApplication.isBusinessLogin()){
				// The token is added with "?", so the url must have no query string yet; "page"
				// becomes "page?userToken=" followed by the token.
				mUrl+="?userToken="+OnLineApplication.getContext().getToken().getToken();
			}
			intent.putExtra("url", mUrl);
		}
		return intent;
	}

	/**
	 * 跳去学校项目
	 */
	private Intent getJumpIntentToCollage() {
		String url = OnlineConstant.H5Urls.URL_SCHOOL_PROJECT;
		if (OnLineApplication.isBusinessLogin()) {
			url += "?userToken=" + OnLineApplication.getContext().getToken().getToken();
		}
		Intent mIntent = getIntent(NWWebViewActivity.class);
		mIntent.putExtra("WEB_VIEW_TYPE", 7);
		mIntent.putExtra("url", url);
		return mIntent;
	}
	
	/**充值*/
	private Intent getAddValueIntent() {
		// Returns null when the user is verified and has a bank card, because recharge is then
		// opened directly through RechargeUtils; a caller must check for null before starting the
		// result.
		Intent intent = null;
		// 是否实名认证
		if (OnLineApplication.getUser_2().isIsValidateIdentity()) {
			// 是否绑定银行卡
			if (OnLineApplication.getUser_2().isIsBank()) {
				RechargeUtils.getInstance(mActivity).openRecharge("");
			} else
				intent = getIntent(MyTopUpNoBankCardActivity.class);
		} else {
			intent = UIHelper.getRealNameAuthIntent(mContext);
		}
		return intent;
	}
	
	/**我的借款*/
	private void getMyLoanIntent(NotificationButtonBean buttonBean) {
		if (buttonBean != null && buttonBean.params != null) {
			UIHelper.uiMyLoanDetailHtml(mContext, buttonBean.params.getAsString("LoadServerUrl"), buttonBean.params.getAsLong("ProjectId"));
		}
	}
	
	/**我的担保详情*/
	private Intent getMyGuaranteeIntent(NotificationButtonBean buttonBean, int projectStatusId) {
		// Combines the button's project fields with the status id fetched from the server, passed
		// as statusId.
		Intent intent = getIntent(MyguaranteeDitailHtml5Activity.class);
		if (buttonBean != null && buttonBean.params != null) {
			Bundle bundle = new Bundle();
			bundle.putString("projectId", buttonBean.params.getAsString("ProjectId"));
			bundle.putString("loadServerUrl", buttonBean.params.getAsString("LoadServerUrl"));
			bundle.putString("projectAddDate", buttonBean.params.getAsString("ProjectAddDate"));
			bundle.putString("GuaranteeOrderId", buttonBean.params.getAsString("GuaranteeOrderId"));
			bundle.putString("guaranteeStatusId", buttonBean.params.getAsString("GuaranteeStatusId"));
			bundle.putInt("statusId",  projectStatusId);
			intent.putExtras(bundle);
		}
		return intent;
	}
	
	/**拨打电话*/
	private Intent getCallIntent(NotificationButtonBean buttonBean) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		if (buttonBean != null && buttonBean.params != null && buttonBean.params.containsKey("telephone")) {
			// Dashes are removed, so "010-1234" dials "tel:0101234"; without a telephone key the
			// dialer opens with no number.
			intent.setData(Uri.parse("tel:" + buttonBean.params.getAsString("telephone").replaceAll("-", "")));
		}
		return intent;
	}
	
	/**投资详情*/
	private Intent getInvestmentIntent(NotificationButtonBean buttonBean, int projectStatusId) {
		Intent intent = getIntent(MyInvestDetailHtmlActivity.class);
		if (buttonBean != null&&buttonBean.params != null){
			Bundle bundle = new Bundle();
			bundle.putString("projectID", buttonBean.params.getAsString("ProjectId"));
			bundle.putString("loadServerUrl", buttonBean.params.getAsString("LoadServerUrl"));
			bundle.putString("projectTitle", buttonBean.params.getAsString("ProjectTitle"));
			bundle.putString("projectAddDate", buttonBean.params.getAsString("ProjectAddDate"));
			bundle.putString("SubscribeId", buttonBean.params.getAsString("SubscribeId"));
			bundle.putInt("statusId", projectStatusId);
			intent.putExtras(bundle);
		}
		return intent;
	}
	/**查看账单*/
	private Intent getBillIntent(NotificationButtonBean buttonBean){
		// -112233 stands in when BillType is absent; unlike the other builders this one reads
		// params without a null check, so params must be present.
		int type = -112233;
		if (buttonBean.params.containsKey("BillType")) {
			type = buttonBean.params.getAsInteger("BillType").intValue();
		} else {
			type = -112233;
		}
	
		Intent intent = UIHelper.getMyBill(mContext, 1004, type);
		return intent; 
	}
	
	/**
	 * 跳去私信
	 *
	 * @param buttonBean
	 */
	private void toSingleChat(NotificationButtonBean buttonBean) {
		if (buttonBean != null && buttonBean.params != null) {
			// businessId is whatever params hold under that key and is passed on unchanged,
			// including null.
			String businessId = buttonBean.params.getAsString("businessId");
			((BelvoRiaBaseActivity)mContext).businessIdToSingleChat(businessId);
		}
	}

	//----------成员变量--------------
	final static int E_LOAN = 1;
	/**
	 * Values for entranceType; 0 means no status lookup is pending.
	 */
	final static int E_GUARANTEE = 2;
	final static int E_INVESTMENT = 3;
	NotificationButtonBean tempBean;// 临时的变量
	int entranceType;// 跳转的类型

	/**
	 * 请求返回数据
	 *
	 * @param object
	 * @param RequestCode
	 */
	public void onHttpBack(Object object, int RequestCode) {
		// 8359 is the request code of the project status query; its ResponseInfo data is cast to
		// ShareProjectBean before the status id is read.
		switch (RequestCode) {
		case 8359:// 获取项目状态
			ShareProjectBean bean = (ShareProjectBean) ((ResponseInfo) object).getData();
			onProjectStatusGet(bean.getProjectStatusId());
			break;
		default:
			break;
		}
	}

	/**
	 * 请求错误返回
	 *
	 * @param httpcode
	 * @param RequestCode
	 * @param errorMsg
	 * @param reserved
	 */
	public void onHttpException(int httpcode, int RequestCode, String errorMsg,
			String reserved) {
		// Dispatches on httpcode; only when it equals 8359 is the pending lookup cleared, while
		// any other value just shows errorMsg and leaves tempBean and entranceType as they were.
		switch (httpcode) {
		case 8359:// 获取项目状态
			onProjectStatusException(errorMsg);
			break;
		default:
			ToastUtil.showToast(errorMsg);
			break;
		};
	}

	/**
	 * 项目状态返回数据
	 *
	 * @param statusId
	 *            项目状态
	 */
	public void onProjectStatusGet(int statusId) {
		// Runs the navigation stored before the lookup; E_LOAN ignores statusId, while the other
		// two pass it into the Intent extras.
		switch (entranceType) {
		case E_LOAN:// 我的借款
			getMyLoanIntent(tempBean);
			break;
		case E_GUARANTEE:// 我的担保
			mContext.startActivity(getMyGuaranteeIntent(tempBean, statusId));
			break;
		case E_INVESTMENT:// 我的投资
			mContext.startActivity(getInvestmentIntent(tempBean, statusId));
			break;
		default:
			break;
		}
		// Cleared after use so a later status reply cannot reopen this button.
		tempBean = null;
		entranceType = 0;
	}

	/**
	 * 获取项目状态失败
	 * 
	 * @param errorMsg
	 */
	public void onProjectStatusException(String errorMsg) {
		// StringUtil.doEmpty supplies the fallback text for the toast; the pending state is
		// cleared just as on success.
		ToastUtil.showToast(StringUtil.doEmpty(errorMsg, "项目信息获取失败"));
		tempBean = null;
		entranceType = 0;
	}
}
