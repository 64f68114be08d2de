/*
 * Runs the chat screen for group chats, one-to-one chats and the two fixed service sessions (QX2
 * and the helper). It builds a ChatSession from a Bundle, pages messages from MessageDb into
 * ChatMessageAdapter, and sends text, picture, voice, location, card, red-packet and JSON
 * authorization messages. Each outgoing message is made by newOutgoingMessage, stored in MessageDb
 * and messageList, shown through update, and handed to ChatHelper.sendChatMessage; pictures,
 * locations and voice are uploaded first and finish in onUploadResult. Send results, new messages
 * and group events arrive as numbered commands in onHandCommand and patch send states by database
 * id, while server responses arrive in onHandBack. Setup is ordered: onCreate binds views, each
 * onResume calls initChatSession with the Intent extras, and the first window focus runs initViews
 * once; pull-down runs onRefresh, which starts a network sync when SyncInfo reports pending
 * messages and otherwise reads the next page from the database.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;
import EnumDefinition.E_USER_TYPE;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ChatPlugsMdl;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.im.controller.cache.CacheManager;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.controller.cache.voice.FileCacheManager;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.controller.http.ChattingController;
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.model.AudioPlayMod;
import com.raldefen.onlinefinance.im.model.Qx2Info;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UnReadMdl;
import com.raldefen.onlinefinance.im.model.UpContainer;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.LookRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.RedPkgCfg;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.PrepareRedPkgAct;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.ShowRedPkg;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.ShowResultRab;
import com.raldefen.onlinefinance.im.ui.adapter.ChatMessageAdapter;
import com.raldefen.onlinefinance.im.ui.adapter.ChatPlugsAdapter;
import com.raldefen.onlinefinance.im.ui.view.AlermView;
import com.raldefen.onlinefinance.im.ui.view.ChatEdit;
import com.raldefen.onlinefinance.im.ui.view.ExpressView;
import com.raldefen.onlinefinance.im.ui.view.GroupDataGridview;
import com.raldefen.onlinefinance.im.ui.view.MessageTitle;
import com.raldefen.onlinefinance.im.ui.view.RecorderButton;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.session.SyncInfoManager;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.SyncInfo;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.sync.SyncCore;
import com.raldefen.onlinefinance.new_im.sync.core.ISyncListener;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.AudioUploadUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.new_im.util.HellowMsgUtil;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.raldefen.onlinefinance.new_im.util.PlayChatAudioHelper;
import com.raldefen.onlinefinance.new_im.util.UploadImageUtils;
import com.raldefen.onlinefinance.new_im.util.imgGet.GetAndSendImg;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImageIntentHelper;
import com.raldefen.onlinefinance.new_im.util.imgGet.ImgConfig;
import com.raldefen.onlinefinance.new_im.util.imgGet.OnImageChooseListener;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.KeyBoardUtil;
import com.raldefen.onlinefinance.util.ShoutCutUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.util.dialog.MyDialog;
import com.raldefen.onlinefinance.view.LinearySoftListener;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.refresh.PullToRefreshBase;
import com.raldefen.onlinefinance.view.refresh.chatlist.ChatListView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.squareup.wire.Message;

/**
 * 聊天界面：群聊、单聊及钱小二
 */

public class ChattingAct extends BelvoRiaBaseActivity implements SensorEventListener, View.OnClickListener, View.OnTouchListener,
		Animation.AnimationListener, ResultCallback, UploadCallback, ChatMessageAdapter.ChatItemListener,
		RecorderButton.OnTouchChangeListener, PlayChatAudioHelper.AudioPlayCallBack, OnImageChooseListener,
		LinearySoftListener.SoftKeyBoardListener, PullToRefreshBase.OnRefreshListener {
	/**
	 * onEvent compares nEventTypeID against these ids when the event data is a ChatMessage;
	 * ACTION_MESSAGE_MENU is also the actionType that showMessageMenu checks before wiring its
	 * dialog buttons.
	 */
	public static final int ACTION_MESSAGE_MENU = 10; //消息长按菜单
	public static final int ACTION_RESEND = 11; //重新发送
	public static final int ACTION_OPEN_CARD_USER_INFO = 12; //打开名片中的个人信息
	public static final int ACTION_OPEN_SENDER_INFO = 13; //打开发送者的个人信息
	public static final int ACTION_OPEN_LOCATION = 14; //打开位置
	public static final int ACTION_AT_SENDER = 15; //AT TA
	public static final int ACTION_LOOK_RED_PKG = 16; //查看红包
	public static final int ACTION_LOOK_RED_PKG_NO_PIP = 17; //查看红包，没有气泡
	public static final int ACTION_OPEN_SHARE_PROJECT = 18; //查看标的详情
	public static final int ACTION_RESERVED_20 = 20;
	public static final int ACTION_OPEN_SHARE_WEB = 21; //查看web页
	public static final int ACTION_OPEN_GROUP_DETAIL = 22; //群聊天卡片查看群详情
	public static final int ACTION_OPEN_AUTH_SELF = 23; //正信详情页面 自己
	public static final int ACTION_OPEN_AUTH_OTHER = 24; //正信详情页面 他人

	/**
	 * Request code for AtUserAct, opened from the text watcher; onNiWooActivityResult appends the
	 * returned nickname and records an AtTarget for it.
	 */
	public static final int REQUEST_AT_USER = 1023; //AT 某人
	/**
	 * Callers append a user id and, for the authorization cards and actions, "&toAuthorizerId="
	 * followed by the other side's id.
	 */
	public static final String AUTHORIZATION_URL = ServerConfig.getH5Url() + "/h5/project/authorization/#/creditReport?authorizerId="; // 详情页
	public static final String MY_AUTHORIZE_LIST_URL = ServerConfig.getH5Url() + "/h5/project/authorization/#/myAuthorizeList?type=im&GrantToUserId="; // 他人授权的资料列表页
	/**
	 * Static, so it is shared by every instance of this screen: set from chatSession in onCreate
	 * and reset to null in onDestroy.
	 */
	public static String currentSessionId = null; //当前聊天界面的会话id
	//列表组件
	private ListView mListView;
	//选图并发送的工具类
	private GetAndSendImg getAndSendImg;
	//看图配置项
	private ImgConfig imgConfig;
	/**
	 * Takes photos and routes them through the confirm screen; its state is saved into and
	 * restored from the instance Bundle, and it receives activity results.
	 */
	private ImageIntentHelper imageIntentHelper;
	//音频管理，用于切换听筒/扬声器
	private AudioManager audioManager;
	//场景传感器管理者 负责判断是否处于距离脸部一定距离
	private SensorManager mSensorManager;
	//距离传感器
	private Sensor mSensor;
	//底部容器
	private LinearLayout bottomContainer;
	//标题展示型组件
	private MessageTitle messageTitle;
	//标题组件 包含返回按钮
	private TitleView mTitleView;
	//语音/文字输入切换按钮
	private TextView sendTv;
	//发送按钮
	private Button sendBtn;
	//更多功能按钮
	private Button pluginBtn;
	//发送的容器，就发送而言包含 表情 + 听说按钮 + 编辑框 + 发送
	private LinearLayout sendContainer;
	//按住说话的录音按钮
	private RecorderButton recorderButton;
	//录音状态提示视图
	private AlermView alermView;
	//录音按钮的提示文字
	private TextView tipTv;
	//编辑聊天输出内容的组件
	private ChatEdit chatEdit;
	//表情按钮
	private TextView emojiBtn;
	//表情内容展示组件
	private ExpressView expressView;
	//更多的按钮gridView包含
	private GroupDataGridview pluginGrid;
	//列表
	private ChatListView chatListView;
	//聊天适配器
	private ChatMessageAdapter chatAdapter;
	/**
	 * Last state reported by onSoftKeyBoardChange; the plugin and emoji buttons check for 1 and,
	 * when it matches, ask the input method to hide before showing their panel.
	 */
	private int keyboardState;
	//聊天内容
	private List<ChatMessage> messageList;
	/**
	 * Plugin labels from R.array.other_project; initPlugins reads indices 0, 1, 3 and 4, so the
	 * array needs at least five entries.
	 */
	private String[] names;
	//当前会话
	private ChatSession chatSession;
	//同步提示容器
	private LinearLayout syncLayout;
	//待同步的消息数
	private TextView unreadNumTv;
	//同步提示的滑动动画
	private Animation syncSlideAnim;
	//插件数组列表
	private ArrayList<ChatPlugsMdl> plugList;
	//群成员数
	private int groupMemberCount;
	//选择好友名片的请求码
	private final int REQUEST_PICK_FRIEND = 520;
	/** 切换到语音输入的标签 */
	private final int SEND_TAG_VOICE = 291;
	/** 切换到文字输入的标签 */
	private final int SEND_TAG_TEXT = 292;
	/** 请求码，返回 RESULT_OK 时关闭聊天界面 */
	private final int REQUEST_CLOSE_CHAT = 22168;
	/**
	 * Guards initViews so it runs only on the first window focus gain.
	 */
	private boolean isCreated;
	//onResume 的次数
	private int resumeCount;
	/**
	 * Name shown in the title, the card dialog and the report screen; replaced by showNotify,
	 * refreshGroupTitle and command 5017, and saved under "nickName".
	 */
	private String chatNickName = "";
	/**
	 * Partner profile read from FriendDbHelper in initViews; it is loaded only for non-group
	 * chats, and the authorization actions and pages read its business id.
	 */
	private UserInfo chatUserInfo;
	private String voicePath = "";
	//分页最大量
	private final int PAGE_SIZE = 15;
	/**
	 * Session key built in initChatSession; it scopes database reads, command matching and sync
	 * bookkeeping, and stays an empty string until a session is built.
	 */
	private String sessionId = "";
	/**
	 * Group id in group chats, partner id in single chats; for QX2 and the helper it follows the
	 * service account and is overwritten by commands 1000 and 1002 and by the 8003 response.
	 */
	private int chatId = 0;
	/**
	 * Value from MessageContainer.CHAT_TYPE; stays single chat until a Bundle supplies "chatType".
	 */
	private int chatKind = MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue();
	//聊天对象的用户类型
	private int userType = E_USER_TYPE.TYPE_COMMON_USER.getValue();
	//群组的类型
	private int groupKind = -1;
	/**
	 * Created on first use by the red-packet plugin or the look actions; the config and look
	 * responses are handled in onHandBack.
	 */
	private RedPkgController redPkgController;
	/**
	 * Created lazily when command 5003 names this single-chat partner.
	 */
	private AttentionController attentionController;
	/**
	 * Created in onCreate; requests the QX2 assignment, whose answer comes back in onHandBack.
	 */
	private ChattingController chattingController;
	//AT数组
	private List<AtTarget> atList = new ArrayList<AtTarget>();
	/**
	 * Read from the Bundle key "boolean_key3"; picks between the two single-chat detail screens
	 * behind the title icon.
	 */
	private boolean isInvestorChat = false;
	/**
	 * Read from the Bundle key "touxiang" and passed on to the detail screens.
	 */
	private String avatarUrl = "";

	//渐现渐出动画
    private AlphaAnimation fadeInAnim;
    private AlphaAnimation fadeOutAnim;
    /**
     * Last page prepended by onRefresh or syncListener; both write it, and onRefresh clears it at
     * the start of each pull.
     */
    List<ChatMessage> syncedMessages = null;
    /**
     * Set before a network sync request and cleared in syncListener or when the request fails.
     */
    private boolean isSyncing = false;
    /**
     * Runs when a network sync finishes. It clears isSyncing and does not add the synced list
     * itself; instead it reads the next page from MessageDb at an offset equal to the rows already
     * in the adapter and prepends it the same way onRefresh does.
     */
    private ISyncListener syncListener = new ISyncListener() {
		@Override
		public void syncMsg(List<ChatMessage> msgs, SyncInfo syncInfo) {
			isSyncing = false;
			if (msgs != null && chatAdapter != null) {
				syncedMessages = MessageDb.getDb(getApplicationContext())
						.getChatListBySession(sessionId, chatAdapter.getCount(), PAGE_SIZE);
				if (null != syncedMessages) {
					int index = syncedMessages.size();
					if (syncedMessages != null && syncedMessages.size() > 0) {
						messageList.addAll(0, syncedMessages);
						update();
						mListView.requestFocusFromTouch();
						// With a full page of 15, index becomes 14 and the selection lands on the
						// last prepended row, just above the messages already shown, so the view
						// stays at the join instead of jumping to the top.
						mListView.setSelection(index -= 1);
						chatEdit.requestFocus();
					}

				}
			}
			// The refresh header is closed 100 ms later whether or not rows were added, so a null
			// msgs list still ends the pull.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					chatListView.completeRefresh(true);
				}
			}, 100);
		}
	};

	//初始化界面 网络可用性检查 msg的列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_layout);

		// Only warns; the screen still opens and reads the local database without a network.
		if (!Tools.isNetWorkAvailable()) {
			ToastUtil.showToast( R.string.common_network_is_not_avaliable);
		}

		//准备动画
		initAnimations();

		//先把所有的控件都绑定
		bindViews();

		//准备控制器
		chattingController = new ChattingController(mediatorName);

		//如果状态丢失 重置创建聊天对象从保存点
		if (savedInstanceState != null) {
			// Only a saved state is applied here; launch extras are applied in onResume, which
			// calls initChatSession on every resume.
			initChatSession(savedInstanceState);
		}

		//设置当前会话id
		if (chatSession != null) {
			//当前聊天界面
			currentSessionId = chatSession.getSessionId();
		}

		//创建照片控制器
		imageIntentHelper = new ImageIntentHelper(this);
		//设置选图回调
		imageIntentHelper.setOnImageChooseListener(this);
		// Photos pass through ConfimImageAct before imageChoosed is called.
		imageIntentHelper.setConfimActivity(ConfimImageAct.class); //图片确认界面
		//恢复保存的数据
		if (null != savedInstanceState) {
			// Restores the helper's data that onSaveInstanceState stored with putAll.
			imageIntentHelper.setData(savedInstanceState);
		}

		// chatSession exists at this point only after a restore, so a fresh launch skips this
		// reset; onPause zeroes the count again when leaving.
		if (null != chatSession) {
			//置空未读取消息
			chatSession.setUnreadNum(0);
			ChatSessionManager.getInstance().updateUnreadNum(sessionId, 0);
			sendCommand(new ICommand(5006));
		}
	}

	@Override
	protected String getTitleText() {
		return  "";
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// isCreated keeps later focus changes from rebuilding plugins, listeners and the image
		// settings.
		if (hasFocus && !isCreated) {
			isCreated = true;
			initViews();
		}
	}

	//第一次焦点来到 初始化扩展界面 初始化消息 音量管理器 动画 配置
	private void initViews() {

		//初始化插件
		initPlugins();

		// Group chats have no partner profile, so chatUserInfo stays null for them.
		if (chatKind != MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
			chatUserInfo = FriendDbHelper.getInstance(OnLineApplication.getContext()).getUserInfoById(chatId);
		}

		//进入该聊天窗口，去除掉聊天的通知提醒
		Notifer2.getInstance().clearNotifyByType(getApplicationContext(), 100);

		//音频管理器
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		//传感器管理器
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		//场景感应 判断是否离开使用者的脸部
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		//设置模式
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// Slides syncLayout right by its own width over 300 ms; fillAfter holds the end position
		// until onAnimationEnd hides the banner and clears the animation.
		syncSlideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		syncSlideAnim.setFillAfter(true);
		syncSlideAnim.setDuration(300l);
		syncSlideAnim.setAnimationListener(this);

		//初始化看图功能的配置
		imgConfig = ImgConfig.initImgCfg();
		// Limits are set only while no GetAndSendImg exists; 512 * 1024 caps the compressed
		// picture at 524,288 bytes.
		if (null == getAndSendImg) {
			//是否压缩
			imgConfig.setCompress(true)
					//最大多少字节
					.setMaxLength(512 * 1024)
					//是否需要确认界面
					.setNeedConfim(true)
					//裁剪尺寸
					.setCropSize(960, 1136)
					//最大宽度
					.setMaxWidth(1136)
					//最大高度
					.setMaxHeight(800);
			getAndSendImg = new GetAndSendImg(this, imgConfig, this, this);
		}

		// The root layout reports keyboard changes to onSoftKeyBoardChange.
		LinearySoftListener linearlSoftListener = (LinearySoftListener) findViewById(R.id.rootView);
		linearlSoftListener.setOnSoftKeyBoardListener(this);

		// Announces this screen's mediatorName as command 5033; a chat screen that receives a 5033
		// carrying a different name finishes, while this one ignores its own name.
		ICommand cmd = new ICommand(5033);
		cmd.setData(mediatorName);
		sendCommand(cmd);

	}

	private void initAnimations() {
		fadeInAnim = new AlphaAnimation(0f, 1.0f);
		fadeOutAnim = new AlphaAnimation(1.0f, 0f);
		fadeInAnim.setDuration(300);
		fadeOutAnim.setDuration(300);
	}

	@Override
	protected void onDestroy() {
		//停止音频
		PlayChatAudioHelper.getIntance().stopAll();
		// Passes false to setUnreadNumInCrease on the stored session for this chat; the delete
		// handler in showMessageMenu passes true on its session.
		ChatSession session = ChatHelper.getChatSession(chatKind, chatSession.getParentSession(), sessionId);
		if (null != session) {
			session.setUnreadNumInCrease(false);
		}
		// The static id is cleared so nothing treats this chat as open after it is gone.
		currentSessionId = null;
		// Skipped when no session was built, since sessionId is still empty; otherwise warning
		// messages of this session are removed from the database.
		if (!StringUtil.isEmpty(sessionId)) {
			MessageDb.getDb(getApplication()).deleteWarningMsgBySessionId(sessionId);
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the ones initChatSession reads back, so renaming one side breaks
		// restoring after the process is recreated.
		if (null != imageIntentHelper)
			//保存图片
			outState.putAll(imageIntentHelper.getData());
		if (!TextUtils.isEmpty(chatNickName))
			//保存昵称
			outState.putString("nickName", chatNickName);
		//聊天类型--群组or 单聊
		outState.putInt("chatType", chatKind);
		//聊天对象的id
		outState.putInt("chatId", chatId);
		//用户类型（普通投资者等）
		outState.putInt("userType", userType);
		//群的类型
		outState.putInt("groupType", groupKind);
		super.onSaveInstanceState(outState);
	}

	//将所有使用到的控件进行关联
	private void bindViews() {

		//插件的展示界面
		bottomContainer = (LinearLayout) findViewById(R.id.linearLayout);
		pluginGrid = (GroupDataGridview) findViewById(R.id.noScrollGrideView);
		pluginBtn = (Button) findViewById(R.id.other_gongneng);
		// The tag holds the drawable currently shown; onClick parses it with Integer.parseInt to
		// choose which drawable to swap to.
		pluginBtn.setTag(R.drawable.btn_skin_selector);
		chatListView = (ChatListView) findViewById(R.id.pullUpView);
		// Pull-up loading is off; only pull-down reaches onPullDownToRefresh and loads earlier
		// messages.
		chatListView.setPullLoadEnabled(false);
		chatListView.setScrollLoadEnabled(false);
		chatListView.setOnRefreshListener(ChattingAct.this);
		mListView = chatListView.getRefreshableView();
		mListView.setDividerHeight(0);
		// Always-scroll moves the list to the newest row on each data change; from the second
		// resume on, initChatSession switches to normal mode.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		//message Title 组件
		messageTitle = (MessageTitle) findViewById(R.id.alermTxt);
		// Stays hidden until a command shows an @ notice or a stranger notice in it.
		messageTitle.setVisibility(View.GONE);
		messageTitle.setMediator(this);

		//语音/文字输入切换按钮
		sendTv = (TextView) findViewById(R.id.send);
		//录音按钮
		recorderButton = (RecorderButton) findViewById(R.id.btn_pressBtn);
		alermView = (AlermView) findViewById(R.id.alermView);
		tipTv = (TextView) findViewById(R.id.tostTv);
		//设置 切换的时候 状态控制
		recorderButton.setAlermView(alermView);
		recorderButton.setOnTouchChangeLisener(this);
		// The tag names the mode a tap switches to: SEND_TAG_VOICE means text input is showing and
		// the next tap turns on the recorder.
		sendTv.setTag(SEND_TAG_VOICE);

		//编辑框
		chatEdit = (ChatEdit) findViewById(R.id.editText);

		//顶部内容展示
		mTitleView = (TitleView) findViewById(R.id.titleView);

		sendContainer = (LinearLayout) findViewById(R.id.sendContainer);

		//同步提示
		syncLayout = (LinearLayout) findViewById(R.id.syncBtn);
		unreadNumTv = (TextView) findViewById(R.id.unreadNum_d);

		//发送
		sendBtn = (Button) findViewById(R.id.sendBtn);
		//绑定点击事件
		sendBtn.setOnClickListener(this);
		//触摸事件绑定
		mListView.setOnTouchListener(this);

		//点击编辑框时列表滚动到底部
		chatEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mListView != null) {
					//滑动到达列表最底部
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		});

		//根据输入内容切换发送按钮与插件按钮
		chatEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimming means whitespace-only input counts as empty, so the plugin button stays
				// and sendBtn stays hidden.
				if (chatEdit.getText().toString().trim().length() > 0) {
					//不是 发送键状态
					if (sendBtn.getVisibility() != View.VISIBLE) {
						//设置该按钮可点
						sendBtn.setClickable(true);
						//渐现动画播放 显示发送动画
						sendBtn.startAnimation(fadeInAnim);
						sendBtn.setVisibility(View.VISIBLE);
						//插件渐隐动画播放
						pluginBtn.startAnimation(fadeOutAnim);
						pluginBtn.setVisibility(View.GONE);
					}
				} else
				{
					// The visibility checks keep the fade animations from replaying on every
					// keystroke within the same state.
					if (sendBtn.getVisibility() != View.GONE) {
						sendBtn.setClickable(false);
						sendBtn.startAnimation(fadeOutAnim);
						sendBtn.setVisibility(View.GONE);
						//插件渐显动画播放
						pluginBtn.startAnimation(fadeInAnim);
						pluginBtn.setVisibility(View.VISIBLE);
					}
				}

				if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
					// count == 1 limits the trigger to a single typed character, so typing "hi@"
					// opens the picker but pasting several characters ending in "@" does not; it
					// opens only when the cached member list holds more than two users.
					if (count == 1 && s != null && s.toString().endsWith("@")) {
						SparseArray<GroupUserMaping> users = GroupUserCache.getInstance().getAllUserByGroupId(chatId);
						if (users != null && users.size() > 2) {
							Bundle preData = new Bundle();
							preData.putInt("gid", chatId);
							changeViewForResult(AtUserAct.class, preData, REQUEST_AT_USER);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		//表情
		expressView = (ExpressView) findViewById(R.id.expressView);
		//表情按钮
		emojiBtn = (TextView) findViewById(R.id.biaoqing);
		// The emoji panel writes its picks into chatEdit.
		expressView.setEt(chatEdit);
		sendTv.setOnClickListener(this);
		emojiBtn.setOnClickListener(this);
	}

	private void initChatSession(Bundle savedInstanceState) {

		// The right title icon is shown for every chat kind; its image and click target depend on
		// the branch taken below.
		ImageView settingView = (ImageView) mTitleView.findViewById(R.id.right_img_1);
		settingView.setVisibility(View.VISIBLE);

		// With a null Bundle nothing is rebuilt and only the unread label below is refreshed for
		// the current sessionId.
		if (null != savedInstanceState) {
			//准备会话
			chatSession = new ChatSession();
			chatNickName = savedInstanceState.getString("nickName");
			if (chatNickName == null)
				chatNickName = "";
			mTitleView.setTitle(chatNickName);
			// Missing keys fall back to single chat and a common user; "chatId" falls back to 0.
			chatKind = savedInstanceState.getInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
			chatId = savedInstanceState.getInt("chatId");
			chatSession.setChatId(chatId);
			userType = savedInstanceState.getInt("userType", E_USER_TYPE.TYPE_COMMON_USER.getValue());
			isInvestorChat = savedInstanceState.getBoolean("boolean_key3");
			avatarUrl = savedInstanceState.getString("touxiang");
			if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
				// Group titles show "name(count)" when "userSum" is positive, e.g. Team with 12
				// gives Team(12).
				groupMemberCount = savedInstanceState.getInt("userSum");
				if (groupMemberCount > 0)
					mTitleView.setTitle(chatNickName + "(" + groupMemberCount + ")");
				settingView.setImageResource(R.drawable.selector_icon_groupheader);

				//创建群聊的会话id
				chatSession.setSession(MessageContainer.SESSION.sessionCreator(chatId, MessageContainer.CHAT_TYPE.GROUP_CHAT));

				groupKind = savedInstanceState.getInt("groupType");
				// Project groups hang under the fixed project session and other groups under the
				// common chat session; resend, delete and send use this parent.
				if (groupKind == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
					chatSession.setParentSession(MessageContainer.SESSION.FIX_SESSION_PROJECT);
				} else {
					chatSession.setParentSession(MessageContainer.SESSION.COMMON_CHAT_SESSION);
				}

				//请求群成员
				requestGroupUsers();
			} else if (userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
				// QX2 uses the fixed session; input is hidden and bottomContainer stays gone until
				// onHandBack receives the assignment and shows it.
				chatSession.setSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
				chatSession.setParentSession(MessageContainer.SESSION.FIX_SESSION_QX2);
				//界面的改动
				sendBtn.setClickable(true);
				sendBtn.setVisibility(View.GONE);
				//显示插件
				pluginBtn.setVisibility(View.VISIBLE);
				//从资源文件中设置 图像
				settingView.setImageResource(R.drawable.selector_user_header_qx);
				//设置 输入状态不可见
				sendTv.setVisibility(View.GONE);
				//隐藏底部容器
				bottomContainer.setVisibility(View.GONE);
				EmojiFilter.addEmojiFilter(chatEdit);
				showProgress("系统正在分配钱小二");
				// A positive id already stored on the fixed QX2 session asks for that same agent
				// again; otherwise -1 is sent.
				ChatSession qx2Session = ChatSessionManager.getInstance().getFixSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
				//已有钱小二会话时请求原来的钱小二
				if (null != qx2Session && qx2Session.getChatId() > 0) {
					//请求钱小二
					chattingController.requestQx2(qx2Session.getChatId());
				} else {
					chattingController.requestQx2(-1);
				}
			} else if (userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
				// 小助手同样用固定会话；客服id取自会话（移交10003时写入），尚无时为0
				chatSession.setSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
				chatSession.setParentSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER);
				chatId = ChatSessionManager.getInstance().getFixSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession()).getChatId();
				settingView.setImageResource(R.drawable.selector_user_header_qx);
			} else {
				// Single chats get a session key built from the partner id and the single-chat
				// type.
				chatSession.setSession(MessageContainer.SESSION.sessionCreator(chatId, MessageContainer.CHAT_TYPE.SINGLE_CHAT));
				chatSession.setParentSession(MessageContainer.SESSION.COMMON_CHAT_SESSION);
				//设置顶部小图标
				settingView.setImageResource(R.drawable.selector_icon_userheader);
			}

			//部分变量的赋值操作
			sessionId = chatSession.getSessionId();
			//当前是否正在聊天中的聊天id
			Notifer2.getInstance().setChattingId(sessionId);

			//右上角图标点击
			settingView.setOnClickListener(this);

			//加载最近一页消息
			messageList = MessageDb.getDb(getApplicationContext()).getChatListBySession(sessionId, 0, PAGE_SIZE);
			// First page: offset 0, up to PAGE_SIZE rows. A null result becomes an empty list so
			// later adds and the adapter never see null.
			if (null == messageList)
				messageList = new ArrayList<ChatMessage>();

			// The adapter is created once and bound to the list; later calls reuse it and only
			// hand it the freshly loaded list through updateData.
			if (chatAdapter == null) {
				chatAdapter = new ChatMessageAdapter(messageList, this, chatKind, chatId, Message.enumFromInt(E_USER_TYPE.class, userType),this);
				mListView.setAdapter(chatAdapter);
			}

			//更新消息列表中的展示信息 因为包含可能的已读状态
			if (null != chatAdapter) {
				// onResume increments resumeCount before calling here, so the first resume keeps
				// always-scroll and later ones use normal mode, where the list follows new rows
				// only while the last row is visible.
				if (resumeCount > 1)
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				//设置回调
				chatAdapter.setClickListener(this);
				chatAdapter.updateData(messageList);
			}
			ShoutCutUtil.mCurrentChatSession = sessionId;
		}

		// Shows the pending count as "N条消息", e.g. 8 gives 8条消息; with no SyncInfo or a count of 0
		// the previous text stays.
		SyncInfo cachedSyncInfo = SyncInfoManager.getInstance().get(sessionId);
		if (cachedSyncInfo != null && cachedSyncInfo.getSyncNum() > 0)
			unreadNumTv.setText(cachedSyncInfo.getSyncNum() + "条消息");
	}

	//初始化更多功能插件
	private void initPlugins() {
		//初始化插件列表
		plugList = new ArrayList<ChatPlugsMdl>();
		//插件名 生成
		names = ChattingAct.this.getResources().getStringArray(R.array.other_project);
		// Photo and camera are offered in every chat; location and card are added only when the
		// partner is neither QX2 nor the helper.
		plugList.add(new ChatPlugsMdl(R.drawable.btn_chat_photo_selector, names[0]));
		plugList.add(new ChatPlugsMdl(R.drawable.btn_chat_make_photo_selector, names[1]));

		if (userType != E_USER_TYPE.TYPE_QINAN_XIAOER.getValue() && userType != E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
			plugList.add(new ChatPlugsMdl(R.drawable.btn_chat_location_selector, names[4]));
			plugList.add(new ChatPlugsMdl(R.drawable.btn_chat_vcard_selector, names[3]));
		}
		ChatPlugsAdapter adapter = new ChatPlugsAdapter(plugList, this);
		adapter.setListener(this);
		pluginGrid.setAdapter(adapter);

		pluginBtn.setOnClickListener(this);
	}

	//请求 群聊对象
	private void requestGroupUsers() {
		// GroupUserCache decides through canRequest whether to query; a failure calls
		// resetRequestTime for this group, and a success only redraws the list.
		if (GroupUserCache.getInstance().canRequest(chatId)) {
			//构筑 请求
			IMessage imm = IMRequestBuilder.buildQueryGroupUsersMessage(chatId, 2000, AccountUtil.getInstance().getUser().getAccountId(), new RequestCallback() {

				@Override
				public void successFul(Object data) {
					update();
				}

				@Override
				public void fail(int commandId, String msg, String errCode) {
					//重置请求时间
					GroupUserCache.getInstance().resetRequestTime(chatId);
				}
			});
			//发送该异步消息
			IMClient.getInstance().sendMessage(imm);
		}
	}

	@Override
	public boolean isReady() {
		return true;
	}

	//停止语音播放
	private void stopPlayingAudio() {
		// Stops only when something is playing, then redraws the rows.
		PlayChatAudioHelper intance = PlayChatAudioHelper.getIntance();
		if (intance.isPlaying()) {
			intance.stopAll();
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setPressedState(boolean isPressed) {
		// Any press on the record button first stops audio playing from the list.
		stopPlayingAudio();

		if (isPressed)
			tipTv.setText(R.string.press_up_to_end);
		else
			tipTv.setText(R.string.press_down_to_speek);
	}

	@Override
	public void cancel() {
		tipTv.setText(R.string.press_down_to_speek);
	}

	@Override
	public void showCancelHint() {
		tipTv.setText(R.string.press_up_to_end);
	}

	@Override
	public void onRecordFinished(String path, long time) {
		tipTv.setText(R.string.press_down_to_speek);
		// Nothing is sent when no file was recorded. createVoiceMessage stores and shows the
		// message before uploading, so it appears as sending; the upload then reports to
		// onUploadResult's voice branch with that message as attach.
		File voiceFile = new File(path);
		if (voiceFile.exists()) {
			// voicePath keeps the latest recorded local file.
			voicePath = path;
			Object message = createVoiceMessage(path, String.valueOf(time));

			AudioUploadUtil uploadUtil = new AudioUploadUtil(OnLineApplication.getContext(), time);
			uploadUtil.setCallBack(this, message);
			uploadUtil.execute(new File[] {voiceFile});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.other_gongneng: {
				if (null != chatSession) {
					expressView.setVisibility(View.GONE); //打开插件时隐藏表情
					int drawId = Integer.parseInt(view.getTag().toString());
					// The tag flips between the two skin drawables on each tap, so the button
					// alternates its look as the grid toggles.
					pluginBtn.setBackgroundResource(drawId == R.drawable.btn_skin_selector ? R.drawable.btn_skin_keyword_selector : R.drawable.btn_skin_selector);
					pluginBtn.setTag(drawId == R.drawable.btn_skin_selector ? R.drawable.btn_skin_keyword_selector : R.drawable.btn_skin_selector);

					if (pluginGrid.getVisibility() == View.VISIBLE) {
						pluginGrid.setVisibility(View.GONE);
					} else {
						// With the keyboard up, the grid becomes visible only inside the
						// ResultReceiver, after the input method answers the hide request.
						if (keyboardState == 1) {
							//键盘收起后再显示插件列表
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0, new ResultReceiver(new Handler()) {
								@Override
								protected void onReceiveResult(int resultCode, Bundle resultData) {
									pluginGrid.setVisibility(View.VISIBLE);
								}
							});

						} else {
							//显示插件列表
							pluginGrid.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
			case R.id.send: {
				if (null != chatSession) {
					// Switching modes wipes any typed text.
					chatEdit.setText("");
					int drawId = Integer.parseInt(view.getTag().toString()); //tag 的值
					pluginGrid.setVisibility(View.GONE); //隐藏插件和表情
					expressView.setVisibility(View.GONE);
					// Voice mode hides the text row and the plugin and emoji buttons and shows the
					// recorder; the tag then flips so the next tap restores text mode.
					if (drawId == SEND_TAG_VOICE) //如果为语音的输入 tag
					{
						pluginBtn.setVisibility(View.GONE);
						emojiBtn.setVisibility(View.GONE);
						sendContainer.setVisibility(View.GONE);

						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0); //强制隐藏键盘
						}

						sendTv.setBackgroundResource(R.drawable.btn_skin_keyword_selector);
						if (recorderButton != null)
							recorderButton.setVisibility(View.VISIBLE);
						chatEdit.setVisibility(View.GONE);
						pluginGrid.setVisibility(View.GONE);
						expressView.setVisibility(View.GONE);
						//切换标签
						view.setTag(SEND_TAG_TEXT);
					} else if (drawId == SEND_TAG_TEXT) //为文字标签
					{
						pluginBtn.setVisibility(View.VISIBLE);
						emojiBtn.setVisibility(View.VISIBLE);
						sendContainer.setVisibility(View.VISIBLE);
						sendTv.setBackgroundResource(R.drawable.btn_skin_voice_selector);
						if (recorderButton != null)
							recorderButton.setVisibility(View.INVISIBLE);
						chatEdit.setVisibility(View.VISIBLE);
						//设置标签
						view.setTag(SEND_TAG_VOICE);
					}

				}
				break;
			}

			case R.id.biaoqing: {
				if (null != chatSession) {
					//重置插件按钮
					pluginBtn.setTag(R.drawable.btn_skin_selector);
					pluginBtn.setBackgroundResource(R.drawable.btn_skin_selector);
					//插件 view 关闭
					pluginGrid.setVisibility(View.GONE);

					if (expressView.getVisibility() == View.VISIBLE) {
						this.expressView.setVisibility(View.GONE);
					} else {
						if (keyboardState == 1) {
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0, new ResultReceiver(new Handler()) {
								@Override
								protected void onReceiveResult(int resultCode, Bundle resultData) {
									super.onReceiveResult(resultCode, resultData);
									if (expressView != null) {
										expressView.setVisibility(View.VISIBLE);
									}
								}
							});
						} else {
							expressView.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			}
			case R.id.sendBtn: {
				if (null != chatSession) {
					// Sending text needs the deposit check; otherwise the open-account prompt is
					// shown. An empty trimmed text shows a toast and returns without clearing the
					// field.
					if (checkDepositOpened()) {
						String content = chatEdit.getText().toString().trim();
						String msg = "";

						if (TextUtils.isEmpty(content)) {
							msg = "您还没输入内容";
							showToast(msg);
							return;
						}
						// The trimmed text is sent, so leading and trailing spaces are dropped.
						sendTextMessage(content);
						chatEdit.setText("");
					} else {
						DepositUtil.showDepositOpenAccount(this);
					}
				}
				break;
			}
			// The sync banner reuses the pull-down path.
			case R.id.syncBtn:
				//同步按钮
				onRefresh();
				break;
			// Group chats open the group detail; single chats pick a detail screen by
			// isInvestorChat; QX2 and helper chats open MoneyWaiterActivity with userType in both
			// branches.
			case R.id.right_img_1:
				//右上角图标的跳转
				if (null != sessionId) {
					Bundle b = new Bundle();
					if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
						b.putInt("gid", chatId);
						changeView(GroupDetailActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						if (isInvestorChat) {
							if (userType != E_USER_TYPE.TYPE_QINAN_XIAOER.getValue() && userType != E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
								b.putInt("mid", chatId);
								b.putString("sessionID", sessionId);
								b.putString("touxiang", avatarUrl);
								changeView(SingleChatDetailInfoTouzi.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
							} else {
								b.putInt("userType", userType);
								changeView(MoneyWaiterActivity.class, b);
							}
						} else {
							if (userType != E_USER_TYPE.TYPE_QINAN_XIAOER.getValue() && userType != E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
								b.putInt("mid", chatId);
								b.putString("sessionID", sessionId);
								b.putString("touxiang", avatarUrl);
								//单聊详情界面
								changeView(SingleChatDetailInfo.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
							} else {
								b.putInt("userType", userType);
								changeView(MoneyWaiterActivity.class, b);
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * 插件和消息条目的点击回调
	 *
	 * @param nEventTypeID 事件类型
	 * @param data 插件或消息
	 */
	@Override
	public void onEvent(int nEventTypeID, Object data) {
		// Plugin taps are matched by the drawable id stored in ChatPlugsMdl, so the ids used in
		// initPlugins and in these cases must stay the same.
		if (data instanceof ChatPlugsMdl) {
			if (null != chatSession) {
				switch (((ChatPlugsMdl) data).getResId()) {
					case R.drawable.btn_chat_photo_selector:  //选择相册
						if (checkDepositOpened()) {
							if (getAndSendImg == null) {
								getAndSendImg = new GetAndSendImg(ChattingAct.this, imgConfig, this, this);
								getAndSendImg.selectPhoto();
							} else {
								getAndSendImg.selectPhoto();
							}
						} else {
							DepositUtil.showDepositOpenAccount(this);
						}
						break;
					case R.drawable.btn_chat_make_photo_selector: //通过拍照来获取
						if (checkDepositOpened()) {
							if (imageIntentHelper != null)
								imageIntentHelper.takePhoto(imgConfig);
						} else {
							DepositUtil.showDepositOpenAccount(this);
						}
						break;
					case R.drawable.btn_chat_location_selector: //选择地址
						if (checkDepositOpened()) {
							changeView(ChattingLocationSendActivity.class);
						} else {
							DepositUtil.showDepositOpenAccount(this);
						}
						break;
					case R.drawable.btn_chat_red_package_selector:
						{

							// Single chats need a cached friend whose state is not 0 before a red
							// packet; group chats skip that check. The config answer continues in
							// onHandBack.
							UserInfo friend = FriendCache.getInstance().findUserByMid(getApplicationContext(), chatId);
							if (chatKind == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
								if (friend == null || friend.getState() == 0) {
									ToastUtil.showToast( R.string.redpkg_error_for_user);
									return;
								}
							}

							if (redPkgController == null)
								redPkgController = new RedPkgController(mediatorName);
							showProgressNoCancle(getResources().getString(R.string.redpkg_getcfg));
							redPkgController.getRedPkgCfg();
						}
						break;
					case R.drawable.btn_chat_vcard_selector: {
						if (checkDepositOpened()) {
							// The friend picker returns the chosen user under "MY_FRIEND_RETURN",
							// and onNiWooActivityResult asks for confirmation before sending the
							// card.
							Intent pickFriendIntent = new Intent(this, MyFriendActivity.class);
							pickFriendIntent.putExtra("type", MyFriendActivity.DISPLY_TYPE.SINGLE_SELECT.getValue());
							pickFriendIntent.putExtra("passThroughChatID", chatId);
							startActivityForResult(pickFriendIntent, REQUEST_PICK_FRIEND);
						} else {
							DepositUtil.showDepositOpenAccount(this);
						}
						break;
					}
					case R.drawable.btn_chat_zhengxin_selector:
						//跳转到 正信授权页面
						openZhengxinPage();
						break;
				}
				// Each plugin tap closes the grid afterwards, except a single-chat red packet that
				// fails the friend check and returns early.
				if (pluginGrid.getVisibility() == View.VISIBLE) {
					pluginGrid.setVisibility(View.GONE);
				}
			}
		} else if (data instanceof ChatMessage) {
			ChatMessage msg = (ChatMessage) data;
			if (nEventTypeID == ACTION_MESSAGE_MENU) {
				//消息长按菜单
				showMessageMenu(ACTION_MESSAGE_MENU, msg);
			} else if (nEventTypeID == ACTION_RESEND) {
				//重发
				showResendDialog(msg);
			} else if (nEventTypeID == ACTION_OPEN_SENDER_INFO) {
				// QX2 and helper chats open the same service page; others open UserInfoActivity
				// for the sender of the tapped message.
				Bundle preData = new Bundle();
				preData.putInt("userType", userType);
				if (userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
					changeView(MoneyWaiterActivity.class, preData);
				} else if (userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
					changeView(MoneyWaiterActivity.class, preData);
				} else {
					Intent intent = new Intent(this, UserInfoActivity.class);
					intent.putExtra("mid", msg.getSenderID());
					startActivity(intent);
				}
			} else if (nEventTypeID == ACTION_OPEN_LOCATION) {
				//位置详情

				try {
					// Coordinates and address come from the message; a failure while reading them
					// is only logged.
					String mapAddress = msg.getMapAddress();
					Bundle b = new Bundle();
					b.putDouble("latitude", msg.getMapLatitude());
					b.putDouble("longitude", msg.getMapLongitude());
					b.putString("data", mapAddress);
					changeView(ChatLocationInfoActivity.class, b);
				} catch (Exception e) {
					Logs.logE(e);
				}

			} else if (nEventTypeID == ACTION_AT_SENDER) {
				// Only a sender found in FriendCache with a nickname can be mentioned; otherwise
				// nothing happens.
				UserInfo uf = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), msg.getSenderID());
				if (uf != null && !TextUtils.isEmpty(uf.getNickName())) {
					// This replaces whatever was in the input with "@nickname ". The cursor then
					// goes to the end and the keyboard is shown. The sender is recorded as an
					// AtTarget.
					chatEdit.setText("@" + uf.getNickName());
					chatEdit.append(" ");
					AtTarget atTarget = new AtTarget();
					atTarget.userId = msg.getSenderID();
					atTarget.atText = uf.getNickName();
					atList.add(atTarget);
					Editable editable = chatEdit.getText();
					if (editable instanceof Spannable) {
						Spannable spanText = (Spannable) editable;
						Selection.setSelection(spanText, editable.length());
					}
					((InputMethodManager) chatEdit.getContext().getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(chatEdit, InputMethodManager.SHOW_FORCED);
				}
			} else if (nEventTypeID == ACTION_OPEN_GROUP_DETAIL) {
				try {
					Bundle b = new Bundle();
					// The group id comes from the card's uid, with the sender and message id
					// passed along.
					b.putInt("gid", msg.getCardUID());
					b.putInt("message_send_imid", msg.getSenderID());
					b.putLong("message_id", msg.getMsgId());
					changeView(GroupDetailActivity.class, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} catch (Exception e) {
					Logs.logE(e);
				}
			} else if (nEventTypeID == ACTION_OPEN_CARD_USER_INFO) {
				try {
					Intent intent = new Intent(this, UserInfoActivity.class);
					intent.putExtra("mid", msg.getCardUID());
					intent.putExtra("message_id", msg.getMsgId());
					intent.putExtra("message_send_imid", msg.getSenderID());
					startActivity(intent);
				} catch (Exception e) {
					Logs.logE(e);
				}
			} else if (nEventTypeID == ACTION_LOOK_RED_PKG) {
				try {
					// ACTION_LOOK_RED_PKG passes the message to lookRedPkg and
					// ACTION_LOOK_RED_PKG_NO_PIP passes null; the 8029 branch of onHandBack opens
					// the plain result page when the response has no pip data and otherwise reads
					// sender and time from it.
					if (redPkgController == null)
						redPkgController = new RedPkgController(mediatorName);
					showProgressNoCancle(getResources().getString(R.string.redpkg_getcfg));
					redPkgController.lookRedPkg(msg.getRedPkgId(), msg);
				} catch (Exception e) {
					Logs.logE(e);
				}
			} else if (nEventTypeID == ACTION_LOOK_RED_PKG_NO_PIP) {
				try {
					if (redPkgController == null)
						redPkgController = new RedPkgController(mediatorName);
					showProgressNoCancle(getResources().getString(R.string.redpkg_getcfg));
					redPkgController.lookRedPkg(msg.getRedPkgId(), null);
				} catch (Exception e) {
					Logs.logE(e);
				}
			} else if (nEventTypeID == ACTION_OPEN_SHARE_PROJECT) {
				try {
					// The project id from the share JSON is parsed as a long; a missing or
					// non-numeric id throws and is only logged.
					ShareProjectBean bean = new ShareProjectBean();
					bean.decodeByJson(msg.getShareJson());
					UIHelper.uiMarkDetail(this, Long.parseLong(bean.getProjectId()));
				} catch (Exception e) {
					Logs.logE(e);
				}
			} else if (nEventTypeID == ACTION_OPEN_SHARE_WEB) {
				try {
					// optString gives an empty string for a missing key, so the page can open with
					// an empty url or title.
					JSONObject obj = new JSONObject(msg.getShareJson());
					String title = obj.optString("title");
					String url = obj.optString("shareUrl");
					Intent intent = new Intent(this, NWWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					startActivity(intent);
				} catch (Exception e) {
					Logs.logE(e);
				}
			} else if (nEventTypeID == ACTION_OPEN_AUTH_SELF) { //打开自己的授权页面
				// Self and other differ only in which side fills authorizerId and which fills
				// toAuthorizerId; both read chatUserInfo, which initViews loads only outside group
				// chats.
				Intent intent = new Intent(this, NWWebViewActivity.class);
				intent.putExtra("url", AUTHORIZATION_URL + UserSaveUtils.getInstance().getUser().getUserId() + "&toAuthorizerId=" + chatUserInfo.getBusinessId());
				startActivity(intent);
			} else if (nEventTypeID == ACTION_OPEN_AUTH_OTHER) {
				Intent intent = new Intent(this, NWWebViewActivity.class);
				intent.putExtra("url", AUTHORIZATION_URL + chatUserInfo.getBusinessId() + "&toAuthorizerId=" + UserSaveUtils.getInstance().getUser().getUserId());
				startActivity(intent);
			}
		}
	}

	/**
	 * Report is hidden on one's own messages; copy is hidden for pictures, voice, locations,
	 * cards, red packets, group cards and shares; forward is also hidden for voice, red packets,
	 * group cards, quiet-borrow shares and anything still sending or failed. Any other actionType
	 * shows the dialog with no click handlers.
	 */
	private void showMessageMenu(int actionType, final ChatMessage message) {

		final MyDialog dialog = new MyDialog(this, R.style.MyDialog, R.layout.ui_two_dialog);
		dialog.show();
		View view = dialog.getView();
		//转发
		final TextView tranSendTv = (TextView) view.findViewById(R.id.tranSend);
		//复制消息
		final TextView copyMsgTv = (TextView) view.findViewById(R.id.copyMsg);
		final View divideView = view.findViewById(R.id.divide);
		final View divide2View = view.findViewById(R.id.divide2);
		//标题
		final TextView dialogTitleTv = (TextView) view.findViewById(R.id.dialog_title);
		//删除消息
		final TextView deleteMsgTv = (TextView) view.findViewById(R.id.delteMsg);
		//举报消息
		final TextView reportMsgTv = (TextView) view.findViewById(R.id.jubaoMsg);

		//是否显示举报按钮
		if (message.getSenderID() == AccountUtil.getInstance().getUser().getAccountId()) {
			reportMsgTv.setVisibility(View.GONE);
		} else {
			reportMsgTv.setVisibility(View.VISIBLE);
		}
		//设置对话弹框标题
		dialogTitleTv.setText("消息操作");

		//根据不同的消息类型展示不同的弹出列表 列表项的选择展示
		if (actionType == ACTION_MESSAGE_MENU) {
			//如果是图片消息，则不允许复制
			if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);
			}
			//语音消息
			else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);
				divide2View.setVisibility(View.GONE);
				tranSendTv.setVisibility(View.GONE);
			}
			//位置消息
			else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);
			}
			//名片消息
			else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_CARD.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);
			}
			//红包消息
			else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);
				divide2View.setVisibility(View.GONE);
				tranSendTv.setVisibility(View.GONE);
			}
			//群名片消息
			else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_GROUP_CARD.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);
				divide2View.setVisibility(View.GONE);
				tranSendTv.setVisibility(View.GONE);
			}
			//分享消息
			else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue()) {
				divideView.setVisibility(View.GONE);
				copyMsgTv.setVisibility(View.GONE);

				if (message.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_QUIETLY_BORROW.getValue()) {
					divide2View.setVisibility(View.GONE);
					tranSendTv.setVisibility(View.GONE);
				}
			}

			//发送中或发送失败的消息不能转发
			if (message.getSendState() == MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue() || message.getSendState() == MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue()) {
				divide2View.setVisibility(View.GONE);
				tranSendTv.setVisibility(View.GONE);
			}

			//转发
			tranSendTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Bundle b = new Bundle();
					// RecentChatMsg returns the chosen targets under REQUEST_CODE_SELECT, and
					// onNiWooActivityResult sends the forward.
					b.putSerializable("data", message);
					changeViewForResult(RecentChatMsg.class, b, RecentChatMsg.REQUEST_CODE_SELECT);
				}
			});

			copyMsgTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					try {
						String text = message.getText();
						Tools.copeString(text, ChattingAct.this);
					} catch (Exception e) {
						Logs.logE(e);
					}
				}
			});

			//举报
			reportMsgTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Bundle b = new Bundle();
					// complain_type is 3 for a project group, 2 for another group and 1 for a
					// single chat.
					b.putSerializable("position", message.getPosition());
					b.putSerializable("jubao", "1条信息");
					b.putSerializable("nickName", chatNickName);
					b.putSerializable("mid", chatId);
					if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
						if (groupKind == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue())
							b.putInt("complain_type", 3);
						else
							b.putInt("complain_type", 2);
					} else {
						b.putInt("complain_type", 1);
					}
					b.putBoolean("isFromChat", true); // 确定是直接跳转过来申诉
					changeView(ComplainActivity.class, b);
				}
			});

			deleteMsgTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The row is deleted by database id, then from the in-memory list; if that
					// leaves the list empty, onRefresh pulls in another page.
					MessageDb.getDb(getApplication()).deleteMsg(message.getDataBaseId());
					if (null != messageList) {
						messageList.remove(message);
					}
					update();
					if (messageList.size() < 1)
						onRefresh();

					// The session preview is rebuilt from the newest remaining message; with none
					// left the preview is empty and the time falls back to the deleted message's
					// display time.
					ChatMessage lastMsg = MessageDb.getDb(OnLineApplication.getContext()).getLatestMsg(sessionId);
					String lastMessage = lastMsg == null ? "" : ChatHelper.getLastMessage(lastMsg);
					long time = lastMsg == null ? message.getDisplayTime() : lastMsg.getDisplayTime();

					// Fixed sessions (QX2 and the helper) are stored through putSession. Project
					// groups go through loadSession and updateProjectSession, which allows a missing
					// session. Other chats use getSession and saveSession.
					if (sessionId.equals(MessageContainer.SESSION.FIX_SESSION_QX2.getSession()) || sessionId.equals(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession())) {
						ChatSession currentSession = ChatSessionManager.getInstance().getFixSession(sessionId);
						currentSession.setLastMessage(lastMessage);
						currentSession.setLastTime(time);
						currentSession.setUnreadNumInCrease(true);
						ChatSessionManager.getInstance().putSession(currentSession);
					} else {
						if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
							if (groupKind == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
								ChatSession currentSession = ChatSessionManager.getInstance().loadSession(sessionId);
								if (null != currentSession) {
									currentSession.setLastMessage(lastMessage);
									currentSession.setLastTime(time);
									currentSession.setUnreadNumInCrease(true);
									ChatSessionManager.getInstance().updateProjectSession(currentSession);
								}
							} else {
								ChatSession currentSession = ChatSessionManager.getInstance().getSession(sessionId);
								currentSession.setLastMessage(lastMessage);
								currentSession.setLastTime(time);
								currentSession.setUnreadNumInCrease(true);
								ChatSessionManager.getInstance().saveSession(currentSession);
							}
						} else {
							ChatSession currentSession = ChatSessionManager.getInstance().getSession(sessionId);
							currentSession.setLastMessage(lastMessage);
							currentSession.setLastTime(time);
							currentSession.setUnreadNumInCrease(true);
							ChatSessionManager.getInstance().saveSession(currentSession);
						}
					}
				}
			});
		}
	}

	//发送名片前的确认框
	private void showSendCardDialog(final UserInfo user) {
		// The remark name wins over the nickname; the question ends with "到该群吗？" in groups or
		// names the partner in single chats.
		String nickName = (TextUtils.isEmpty(user.getMarkName())) ? user.getNickName() : user.getMarkName();
		String gotoName = (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) ? "到该群吗？" : "给" + chatNickName + "吗？";

		CommonDialog.create(this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280)).setListener(new DialogCallback() {
			@Override
			public boolean okBtnClick(CommonDialog dialog) {
				// The card is sent only from the OK button.
				sendCardMessage(user);
				return super.okBtnClick(dialog);
			}
		}).showWithText("提示", "发送" + nickName + "的名片" + gotoName, "确定", "取消");
	}

	private void showResendDialog(final ChatMessage message) {
		CommonDialog.create(this, CDialogType.C_TYPE_TEXT).setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280)).setListener(new DialogCallback() {
			@Override
			public boolean okBtnClick(CommonDialog dialog) {
				resendMessage(message);
				return super.okBtnClick(dialog);
			}
		}).showWithText(null, "重新发送该信息吗?", "发送", "取消");
	}

	//重新发送消息
	private void resendMessage(final ChatMessage message) {
		// Both times move to now and the database row is updated before the in-memory state is set
		// back to sending.
		message.setSendTime(System.currentTimeMillis());
		message.setDisplayTime(System.currentTimeMillis());//显示给用户看的时间
		MessageDb.getDb(getApplicationContext()).updateMessageInfo(message);//更新数据库中的数据
		message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
		//图片消息重发
		if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()) {
			try {
				String picUrl = message.getPicUrl();
				if (picUrl.startsWith("http")) {
					//如果这个路径是从服务器获取的则不用再重新上传
					ChatHelper.sendChatMessage(message, chatSession.getParentSession());
				} else {
					File file = new File(picUrl);
					if (file.exists()) {
						String cutPath = file.getAbsolutePath();
						// The UpContainer type 2002 makes onUploadResult treat the result as a
						// picture and call updatePicMessageAndSend.
						UpContainer uc = new UpContainer();
						uc.setData(message);
						uc.setMessage(message);
						uc.setType(2002);

						uploadImage(cutPath, uc);
					} else {
						// If the local file is gone, the message goes back to the failed state
						// and nothing is sent.
						message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
						showToast("本地文件已经不存在");
					}
				}
			} catch (Exception e) {
				Logs.logE(e);
			}
			//地图位置
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue()) {
			try {
				String mapPicUrl = message.getMapPicUrl();
				if (mapPicUrl.startsWith("http")) {
					//如果这个路径是从服务器获取的则不用再重新上传
					ChatHelper.sendChatMessage(message, chatSession.getParentSession());
				} else {
					File file = new File(mapPicUrl);
					if (file.exists()) {
						String cutPath = file.getAbsolutePath();

						// Type 1001 routes the upload result to sendLocationPic.
						UpContainer uc = new UpContainer();

						uc.setData(message);
						uc.setMessage(message);
						uc.setType(1001);

						uploadImage(cutPath, uc);
					} else {
						message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
						showToast("本地文件已经不存在");
					}
				}
			} catch (Exception e) {
				Logs.logE(e);
			}
			//语音
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue()) {
			try {
				String voiceUrl = message.getVoiceUrl();
				if (voiceUrl.startsWith("http")) {
					//如果这个路径是从服务器获取的则不用再重新上传
					ChatHelper.sendChatMessage(message, chatSession.getParentSession());
				} else {
					File file = new File(voiceUrl);
					if (file.exists()) {
						// voicePath keeps the latest local voice file.
						voicePath = voiceUrl;

						// Re-upload uses the stored voice length; the result returns to
						// onUploadResult just as for a new recording.
						AudioUploadUtil uploadUtil = new AudioUploadUtil(OnLineApplication.getContext(), message.getVoiceLen());
						uploadUtil.setCallBack(this, message);
						uploadUtil.execute(new File[] {file});
					} else {
						message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
						showToast("本地文件已经不存在");
					}
				}
			} catch (Exception e) {
				Logs.logE(e);
			}
		} else {//其他消息直接发送
			// Any other type carries no file and is sent again unchanged.
			ChatHelper.sendChatMessage(message, chatSession.getParentSession());
		}
		// Redraws so the resent row shows its new state.
		if (chatAdapter != null)
			chatAdapter.notifyDataSetChanged();
	}

	//结果回调处理
	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked friend or a prepared red packet is handled and ends the method; every other
		// result goes through the checks below, which are not exclusive, and also reaches both
		// image helpers.
		super.onNiWooActivityResult(requestCode, resultCode, data);

		//接受好友列表返回的  用户信息
		if (requestCode == REQUEST_PICK_FRIEND && resultCode == RESULT_OK && null != data) {
			// The picked user is confirmed in showSendCardDialog before the card is sent.
			UserInfo uf = (UserInfo) data.getSerializableExtra("MY_FRIEND_RETURN");
			if (null != uf)
				showSendCardDialog(uf);
		} else if (requestCode == PrepareRedPkgAct.REQUEST_CODE && resultCode == RESULT_OK && null != data) {
			Bundle b = data.getExtras();
			if (null != b) {
				IMRedPkgMdl mdl = (IMRedPkgMdl) b.getSerializable("data");
				// Sends a red-packet message with the id and description returned by
				// PrepareRedPkgAct.
				sendRedPacketMessage(mdl.redPkdId, mdl.desc);
			}
		} else {
			//AT 某人
			if (requestCode == REQUEST_AT_USER && resultCode == RESULT_OK) {
				// The nickname is appended after the "@" typed to open the picker, followed by a
				// space.
				Bundle b = data.getExtras();
				if (null != b) {
					String nickName = b.getString("data");
					int aId = b.getInt("chatId");
					if (atList == null)
						atList = new ArrayList<AtTarget>();
					chatEdit.append(nickName + " ");
					AtTarget atTarget = new AtTarget();
					atTarget.userId = aId;
					atTarget.atText = nickName;
					atList.add(atTarget);
				}

			}
			//转发好友选择
			if (requestCode == RecentChatMsg.REQUEST_CODE_SELECT && resultCode == RESULT_OK && null != data) {
				Bundle mBundle = data.getExtras();
				// A group target gets the original message; each chosen friend gets its own
				// ChatMessage copy, so the sends do not share one object.
				int type = mBundle.getInt("chatType");
				ChatMessage msg = (ChatMessage) mBundle.getSerializable("data");
				if (null != msg) {
					if (MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue() == type) {
						//转发到群
						int id = mBundle.getInt("chatId");
						int groupType = mBundle.getInt("groupType");
						MsgTranSendUtil.tranSendMsg(this, msg, id, true, groupType);
					} else if (MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue() == type) {
						//转发给选中的好友
						ArrayList<UserInfo> users = (ArrayList<UserInfo>) mBundle.getSerializable("choose_friends");
						if (users != null) {
							for (int i = 0; i < users.size(); i++) {
								UserInfo user = users.get(i);
								if (user != null)
									MsgTranSendUtil.tranSendMsg(this, new ChatMessage(msg), user.getmId(), false, -1);
							}
						}
					}
				}
			}

			//照相
			if (null != getAndSendImg) {
				// Every result reaching this point is passed on; imageIntentHelper gets imgConfig
				// set again before handling it.
				getAndSendImg.onActivityResult(requestCode, resultCode, data);
			}

			if (null != imageIntentHelper) {
				if (null != imgConfig)
					//再次设置
					imageIntentHelper.setConfig(imgConfig);
				imageIntentHelper.onActivityResult(requestCode, resultCode, data);
			}

			if (requestCode == REQUEST_CLOSE_CHAT && resultCode == RESULT_OK) {
				//关闭该页面
				finish();
			}
		}
	}

	//选择图片后上传并发送
	@Override
	public void imageChoosed(ImgConfig config, File file, Object attach) {
		// attach is the message prepareImg returned; the UpContainer type 2002 makes
		// onUploadResult send it as a picture.
		String cutPath = file.getAbsolutePath();

		UpContainer uc = new UpContainer();
		uc.setData(attach);
		uc.setMessage((ChatMessage) attach);
		uc.setType(2002);

		uploadImage(cutPath, uc);
	}

	private void uploadImage(String popPath, Object attach) {
		// The file is read as Base64 and measured first; size[0] and size[1] go to setImageSize in
		// that order.
		String data = FileUtil.getBase64ByImageUrl(popPath);
		int[] size = Tools.getBitmapSize(popPath);
		UploadImageUtils upload = new UploadImageUtils(OnLineApplication.getContext(), attach);
		upload.setImageSize(size[0], size[1]);
		upload.setCallBack(this);
		upload.execute(data);
	}

	/**
	 * Creates the picture message before upload, with the local path as both thumbnail and full
	 * url, stores it and shows it as sending; with no session or file it returns null. A later
	 * resend sees a non-http url and uploads the file again.
	 */
	@Override
	public Object prepareImg(ImgConfig config, File file) {
		ChatMessage message = null;
		if (null != chatSession && null != file) {
			message = newOutgoingMessage();
			message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_PIC.getValue());
			message.setPicThumbUrl(file.getAbsolutePath());
			message.setPicUrl(file.getAbsolutePath());

			MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
			messageList.add(message);
			update();
			scrollToBottom();
		}
		return message;
	}

	/** 创建 语音消息 **/
	private Object createVoiceMessage(String path, String time) {
		// time is the recording length as text and is parsed back to int; a parse failure or a
		// missing session returns null and nothing is stored.
		try {
			if (null != chatSession && null != path) {
				ChatMessage message = newOutgoingMessage();
				message.setVoiceLen(Integer.parseInt(time));
				message.setVoiceUrl(path);
				message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue());
				MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
				messageList.add(message);
				update();
				return message;
			}
		} catch (Exception e) {
			//ignore format
		}
		return null;
	}

	/**
	 * Fills the fields all outgoing messages share from one clock read. The id is that time times
	 * 1000, e.g. 1234 ms gives 1234000, so two messages built in the same millisecond get the same
	 * id.
	 */
	private ChatMessage newOutgoingMessage() {
		long curTime = System.currentTimeMillis();
		ChatMessage message = new ChatMessage();
		message.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
		//会话
		message.setSession(sessionId);
		//发送时间
		message.setSendTime(curTime);
		//发送中
		message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
		//群组or 单聊 id
		message.setChatId(chatId);
		//发送方 类型 单聊or群聊
		message.setChatType(chatKind);
		//用户ID
		message.setSenderID(AccountUtil.getInstance().getUser().getAccountId());
		//展示到用户看到的界面上的时间
		message.setDisplayTime(curTime);

		//以当前时间生成消息id
		message.setMsgId(curTime*1000);

		return message;
	}

	/** 更新图片消息并发送 */
	public void updatePicMessageAndSend(String thumbUrl, String picServerUrl, ChatMessage message) {
		// Runs after a successful upload; the server urls replace the local paths and the row is
		// saved before sending, so a later resend takes the http branch.
		message.setPicThumbUrl(thumbUrl);
		message.setPicUrl(picServerUrl);
		//更新发送状态为发送中
		message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
		MessageDb.getDb(getApplication()).updateMessageInfo(message);
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
		update();
	}

	/**
	 * 发送文本消息
	 * @param text
	 */
	public void sendTextMessage(String text) {
		// Only mentions whose text still appears are attached, e.g. picking Ann and then deleting
		// "Ann" drops her; the mention list is cleared after each send that had any. Order is
		// save, add, redraw, then send.
		ChatMessage message = newOutgoingMessage();
		message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue());
		message.setText(text);

		if (atList != null && atList.size() > 0) {
			for (int i = 0; i < atList.size(); i++) {
				if (text.contains(atList.get(i).atText)) {
					message.addAtList(atList.get(i).userId);
				}
			}
			atList.clear();
		}
		MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
		messageList.add(message);
		//用户发送消息，插入UI中
		update();
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
	}

	//发送红包消息
	public void sendRedPacketMessage(int id, String msg) {
		ChatMessage message = newOutgoingMessage();
		message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue());
		message.setRedPkgId(id);
		message.setRedPkgMsg(msg);
		MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
		messageList.add(message);
		//用户发送消息，插入UI中
		update();
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
	}

	/**
	 * Clears the unread count, then opens the authorization list for chatUserInfo's business id.
	 */
	private void openZhengxinPage() {
		ChatSessionManager.getInstance().updateUnreadNum(chatSession.getSessionId(), 0);
		Intent intent = new Intent(this, NWWebViewActivity.class);
		intent.putExtra("url", MY_AUTHORIZE_LIST_URL + chatUserInfo.getBusinessId());
		intent.putExtra("SAYING_PAGE_NO", getString(R.string.sd_page_chatting));
		startActivity(intent);
	}

	//发送名片消息
	private void sendCardMessage(UserInfo user) {
		ChatMessage message = newOutgoingMessage();
		message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_CARD.getValue());
		message.setCardUID(user.getmId());
		message.setCardName(user.getNickName());
		message.setCardAvatarUrl(user.getAvatar());
		MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
		messageList.add(message);
		//用户发送消息，插入UI中
		update();
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
	}

	//发送正信授权卡片，参数未使用
	private void sendZhengxinCard(String content) {
		// Builds a JSON card with type 2 whose content url runs from this user to the partner's
		// business id.
		ChatMessage message = newOutgoingMessage();
		//标记为JSON消息
		message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_JSON.getValue());
		message.setZhengxinJson(buildZhengxinJson());
		message.setZhengXinType(2);
		MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
		messageList.add(message);
		update();
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
	}

	/**
	 * Same card, but the content is AUTHORIZATION_URL followed by the given value only.
	 */
	private void sendZhengxinCardWithUrl(String url) {
		ChatMessage message = newOutgoingMessage();
		//标记为JSON消息
		message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_JSON.getValue());
		message.setZhengxinJson(buildContentJson(url));
		message.setZhengXinType(2);
		MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
		messageList.add(message);
		update();
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
	}

	/**
	 * Produces {"content": url}; a JSONException is logged and whatever was filled is returned.
	 */
	private String buildZhengxinJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("content", AUTHORIZATION_URL + UserSaveUtils.getInstance().getUser().getUserId() + "&toAuthorizerId=" + chatUserInfo.getBusinessId());
		} catch (JSONException e) {
			Logs.logE(e);
		}
		return json.toString();
	}

	private String buildContentJson(String uid) {
		JSONObject json = new JSONObject();
		try {
			json.put("content", AUTHORIZATION_URL + uid);
		} catch (JSONException e) {
			Logs.logE(e);
		}
		return json.toString();
	}

	/** 设置位置图片地址并发送位置消息 */
	public void sendLocationPic(String thumbUrl, ChatMessage message) {
		// Second step of a location send: the uploaded picture url replaces the local one and the
		// message is sent.
		try {
			message.setMapPicUrl(thumbUrl);
			ChatHelper.sendChatMessage(message, chatSession.getParentSession());
			update();
		} catch (Exception e) {
			Logs.logE(e);
		}
	}

	//发送位置消息，先上传位置截图
	public void sendLocationMessage(MyLocationPoiSearchInfo info) {
		// First step: the message with the local screenshot path is stored and shown, then the
		// screenshot uploads inside an UpContainer of type 1001, which onUploadResult routes to
		// sendLocationPic.
		ChatMessage message = newOutgoingMessage();
		message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue());
		message.setMapAddress(info.getAddress());
		message.setMapLatitude(info.getLatitude());
		message.setMapLongitude(info.getLongitude());
		message.setMapPicUrl(info.getPicPath());
		MessageDb.getDb(getApplicationContext()).insertChatMessage(message);
		messageList.add(message);
		update();
		scrollToBottom();

		UpContainer uc = new UpContainer();
		uc.setData(info);
		uc.setMessage(message);
		uc.setType(1001);
		uploadImage(info.getPicPath(), uc);
	}

	/**
	 * Does not scroll by itself; always-scroll makes the next data change move the list to the
	 * bottom.
	 */
	private void scrollToBottom() {
		if (mListView != null && messageList != null) {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
	}

	/**
	 * Every list change goes through here so the adapter gets the current messageList before the
	 * base update.
	 */
	@Override
	protected void update() {
		if (chatAdapter != null) {
			chatAdapter.updateData(messageList);
		}
		super.update();
	}

	/**
	 * Clears the chatting id, hides the keyboard, releases the recorder and clears the shortcut
	 * session before the base finish.
	 */
	@Override
	public void finish() {
		//当前会话ID置空
		Notifer2.getInstance().setChattingId("");
		if (null != chatEdit) {
			//隐藏键盘
			KeyBoardUtil.hidenKeyBoard(chatEdit, this);
		}
		//释放相应的资源
		if (recorderButton != null) {
			recorderButton.finish();
			recorderButton = null;
		}
		//重置当前聊天会话
		ShoutCutUtil.mCurrentChatSession = null;
		super.finish();
	}

	/****
	 * 上传结果回调 1001 图片 2002 语音
	 * @param type
	 * @param thumbUrl
	 * @param picServerUrl
	 * @param width
	 * @param height
	 * @param attach
	 */

	@Override
	public void onUploadResult(int type, String thumbUrl, String picServerUrl, int width, int height, Object attach) {
		// For the image branch an empty url is replaced by the other, so only both empty counts as
		// a failure, e.g. a server url without a thumbnail is used for both.
		if (type == 1001) {
			if (TextUtils.isEmpty(thumbUrl)) {
				//如果缩略图为空，则直接使用服务器的文件
				thumbUrl = picServerUrl;
			}
			if (TextUtils.isEmpty(picServerUrl)) {
				picServerUrl = thumbUrl;
			}

			// A bare ChatMessage attach is sent as a picture; an UpContainer picks picture (2002)
			// or location (1001) by its own type.
			if (attach instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) attach;
				if (TextUtils.isEmpty(picServerUrl) || TextUtils.isEmpty(thumbUrl)) {
					message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
					MessageDb.getDb(getApplicationContext()).updateSendState(message);
					update();
				} else {
					//图片发送
					message.setPicWith(width);
					message.setPicHeight(height);
					updatePicMessageAndSend(thumbUrl, picServerUrl, message);
				}

			} else if (attach instanceof UpContainer) {
				UpContainer uc = (UpContainer) attach;
				ChatMessage message = uc.getMessage();
				if (TextUtils.isEmpty(picServerUrl) || TextUtils.isEmpty(thumbUrl)) {
					message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
					MessageDb.getDb(getApplicationContext()).updateSendState(message);
					update();
				} else {
					if (uc.getType() == 2002) {
						//图片发送
						message.setPicWith(width);
						message.setPicHeight(height);
						updatePicMessageAndSend(thumbUrl, picServerUrl, uc.getMessage());
					} else if (uc.getType() == 1001) {
						//位置发送
						sendLocationPic(picServerUrl, uc.getMessage());
					}
				}
			}

		} else if (type == 2002) {
			if (attach instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) attach;

				// On failure the row is marked failed and saved; on success the server url is
				// first mapped to the local recording in FileCacheManager, then the message is
				// sent with the server url.
				if (TextUtils.isEmpty(picServerUrl) || TextUtils.isEmpty(thumbUrl)) {
					showToast("语音上传失败");
					message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
					MessageDb.getDb(getApplicationContext()).updateSendState(message);
					update();
				} else {
					//缓存本地语音路径后发送
					FileCacheManager.getInstance().saveCachePath(picServerUrl, message.getVoiceUrl());
					sendVoiceMessage(picServerUrl, message);
				}
			}
		}
	}

	/** 发送语音消息 */
	public void sendVoiceMessage(String voiceUrl, ChatMessage message) {
		message.setVoiceUrl(voiceUrl);
		//更新发送状态为发送中
		message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
		MessageDb.getDb(getApplicationContext()).updateMessageInfo(message);
		ChatHelper.sendChatMessage(message, chatSession.getParentSession());
		update();
	}

	/**
	 * Only MSG_UNREAD messages change; the read state is saved, so findNextUnreadVoice no longer
	 * picks this one.
	 */
	private void markMessageRead(ChatMessage message) {
		if (message.getSendState() == MessageContainer.MESSAGE_SEND_STATE.MSG_UNREAD.getValue()) {
			message.setSendState(MessageContainer.MESSAGE_SEND_STATE.MSG_READED.getValue());
			MessageDb.getDb(getApplicationContext()).updateSendState(message);
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onVoicePlay(ImageView img, ChatMessage message) {
		playVoiceMessage(message);
	}

	//语音本地播放
	private void playVoiceMessage(ChatMessage message) {
		// Tapping the message that is playing stops it; any other tap stops all playback, starts
		// this one and marks it read.
		PlayChatAudioHelper player = PlayChatAudioHelper.getIntance();
		try {
			if (player.isPlayingThis(message.getVoiceUrl())) {
				PlayChatAudioHelper.getIntance().stopAll();
			} else {
				PlayChatAudioHelper.getIntance().stopAll();
				PlayChatAudioHelper.getIntance().start(message.getVoiceUrl(), this, message);
				markMessageRead(message);
			}
		} catch (Exception e) {
			Logs.logE(e);
		}
	}

	@Override
	public void onContentClick(View view, ChatMessage message) {
		// Builds the viewer list from up to 2000 picture messages of this session and opens it at
		// the one whose url equals the tapped message's; with no match it opens at position 0.
		if (null != message && null != chatAdapter) {
			List<PictureInfo> pics = new ArrayList<PictureInfo>();
			int select = 0;

			String selectPath = "";
			try {
				selectPath = message.getPicUrl();
			} catch (Exception e) {}

			List<ChatMessage> imgs = MessageDb.getDb(getApplicationContext()).getChatListByType(E_CHAT_TYPE.TYPE_CHAT_PIC.getValue(), sessionId, 0, 2000);
			for (int i = 0; i < imgs.size(); i++) {
				try {
					ChatMessage chatMessage = imgs.get(i);
					PictureInfo pic = new PictureInfo();
					pic.setPicServiceUrl(chatMessage.getPicUrl());
					pic.setPicUrl(chatMessage.getPicThumbUrl());
					pics.add(pic);
					if (selectPath.equals(chatMessage.getPicUrl()))
						select = i;
				} catch (Exception e) {
					Logs.logE(e);
				}
			}

			Intent intent = new Intent(ChattingAct.this, MyImageActivity.class);
			intent.putExtra("object", (Serializable) pics);
			intent.putExtra("position", select);
			startActivity(intent);
		}
	}

	@Override
	public void onAudioPlayEnd(ChatMessage message) {
		//播放结束后自动播放下一条未读语音
		ChatMessage nextVoice = findNextUnreadVoice(message);
		// Continues with the next unread voice message after the finished one when its tag is set,
		// then redraws.
		if (nextVoice != null && nextVoice.getTag() != null) {
			chatAdapter.playVoice(nextVoice);
		}

		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * The finished message's AudioPlayMod gives its adapter index; the scan starts one past it and
	 * returns the first voice message still MSG_UNREAD, e.g. finishing index 4 checks 5, 6 and on.
	 * A missing tag or index -1 returns null.
	 */
	private ChatMessage findNextUnreadVoice(ChatMessage message) {
		ChatMessage result = null;
		if (message.getTag() == null) {
			return null;
		}
		AudioPlayMod mod = (AudioPlayMod) message.getTag();
		int index = mod.getIndex();
		if (index == -1) {
			return null;
		}

		index++;
		for (; index < chatAdapter.getCount(); index++) {
			ChatMessage candidate = chatAdapter.getMessage(index);
			if (candidate.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue() && candidate.getSendState() == MessageContainer.MESSAGE_SEND_STATE.MSG_UNREAD.getValue()) {
				result = candidate;
				break;
			}
		}

		return result;
	}

	//注册监听的命令ID
	@Override
	public int[] registerReceiveCmdId() {
		// Only ids in this list are matched by the cases in onHandCommand.
		return new int[] {1000, -1000, 1001, 1002, 1003, 5007, 5008, 5009, 5010, -2010, 5011, 5013, -5013, 5006, 5017,
				5028, 5030, 5033, 5035, 5036, 6037, -888888, 5016, 7003, 5003, 666001, 666011, 666025};
	}

	/**
	 * 刷新标题：单聊显示备注或昵称，群聊显示群名和人数
	 */
	@Override
	public void showNotify() {
		// Single chats use the remark name only when the cached user's state is 1 and the remark
		// is set, else the nickname; an uncached user leaves the title as is.
		super.showNotify();
		if (CacheManager.isLogon()) {
			if (chatKind == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue() && null != mTitleView) {
				UserInfo uf = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), chatId);
				if (uf != null && uf.state == 1 && !TextUtils.isEmpty(uf.getMarkName())) {
					mTitleView.setTitle(uf.getMarkName());
					chatNickName = uf.getMarkName();
				} else if (null != uf && null != mTitleView) {
					mTitleView.setTitle(uf.getNickName());
					chatNickName = uf.getNickName();
				}
			} else if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
				refreshGroupTitle();
			}
		}
	}

	//顶部群聊数目信息刷新
	private void refreshGroupTitle() {
		// Shows the cached group name with its member count, e.g. Team(12); with a count of 0 the
		// title stays while chatNickName is still updated.
		group_info group = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), chatId);
		if (group != null) {
			chatNickName = ByteStrUtil.avoidNull(group.group_name);
			int size = ByteStrUtil.intValue(group.group_member_num);
			//成员数大于0时显示
			if (size > 0) {
				mTitleView.setTitle(chatNickName + "(" + size + ")");
			}
		}
	}

	//命令回调
	@Override
	public void onHandCommand(int eventType, Object data) {
		super.onHandCommand(eventType, data);
		// Because of this return, every case below runs with non-null data.
		if (null == data)
			return;
		switch (eventType) {
			case -888888: {
				// onException in this class returns right after dismissing progress for code
				// -1001, so it shows no toast for this command.
				String msg = (data == null||TextUtils.isEmpty(data.toString())) ? getResources().getString(R.string.forbid_msg) : data.toString();
				onException(0, -1001, msg, "");
				break;
			}
			case -5013:
				if (chatListView != null) {
					chatListView.completeRefresh(true);
				}
				break;
			case -2010: {
				//群组不存在，消息标记为发送失败
				ChatMessage id = (ChatMessage) data;
				// Rows of this session are matched by database id, not by object.
				if (id.getSession().equals(sessionId)) {
					for (int i = 0; i < chatAdapter.getCount(); i++) {
						if (chatAdapter.getMessage(i).getDataBaseId() == id.getDataBaseId()) {
							chatAdapter.getMessage(i).setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
						}
					}
				}
				// The toast appears even when the failed message belongs to another session.
				update();
				showToast("群组不存在[23007]");
				break;
			}
			case -1000: {
				Logs.logPrint("测试单聊-发送聊天超时", "超时发送命令终止点");

				ChatMessage timedOutMessage = (ChatMessage) data;
				if (timedOutMessage.getSession().equals(sessionId)) {
					for (int i = 0; i < chatAdapter.getCount(); i++) {
						ChatMessage listedMessage = chatAdapter.getMessage(i);
						//找到超时消息
						if (listedMessage.getDataBaseId() == timedOutMessage.getDataBaseId()) {
							//设置发送状态为发送失败
							listedMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
						}
					}
					update();
				}
				break;
			}
			//新消息
			case 1000: {
				if (null != data && null != messageList) {
					ChatMessage receivedMessage = (ChatMessage) data;
					if (receivedMessage.getSession().equals(sessionId)) {
						// For QX2 and helper chats chatId follows whoever actually replied, so
						// later outgoing messages carry that account's id.
						if ((userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue() || userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue())) {
							//更新为实际回复的客服id
							if (chatId != receivedMessage.getSenderID() && userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
								chatId = receivedMessage.getSenderID();
							} else if (chatId != receivedMessage.getSenderID() && userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
								chatId = receivedMessage.getSenderID();
							}
						}
						// contains keeps the same message from being added twice; it relies on
						// ChatMessage equality.
						if (!messageList.contains(receivedMessage)) {
							messageList.add(receivedMessage);
						}
						update();
					}
				}
				break;
			}
			//发送成功
			case 1001: {
				if (data != null) {
					ChatMessage sentMessage = (ChatMessage) data;
					if (sentMessage.getSession().equals(sessionId)) {
						for (int i = 0; i < chatAdapter.getCount(); i++) {
							ChatMessage listedMessage = chatAdapter.getMessage(i);
							//找到发送的那条消息
							if (listedMessage.getDataBaseId() == sentMessage.getDataBaseId()) {
								//设置发送状态成功
								listedMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
							}
						}
					}
					update();
				}
				break;
			}
			//客服问候语
			case 1002: {
				// Expects [type, id, greeting]; the id becomes chatId only when the type matches
				// this chat, and a non-empty greeting is added as a local message for the helper
				// or QX2 session.
				if (data instanceof Object[]) {
					Object[] params = (Object[]) data;
					int type = Integer.parseInt(params[0].toString());
					int id = Integer.parseInt(params[1].toString());
					String hello = params[2].toString();
					if (type == userType) {
						chatId = id;
					}
					if (!TextUtils.isEmpty(hello)) {
						MessageContainer.SESSION_TYPE sessionType = userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()
								? MessageContainer.SESSION_TYPE.SESSION_FIX_JDHELPER : MessageContainer.SESSION_TYPE.SESSION_FIX_QX2;
						ChatMessage hellowMsg = HellowMsgUtil.buildMessage(chatId, hello, sessionType);
						if (null != messageList && null != hellowMsg) {
							messageList.add(hellowMsg);
							update();
						}
					}
				}
				break;
			}
			case 1003:
				bottomContainer.setVisibility(View.GONE);
				break;

			case 5003:
				try {
					// Requests the follow relation only for an ordinary single chat with the named
					// partner; a non-numeric payload is logged.
					int to = Integer.parseInt(data.toString());
					if (to == chatId && userType == E_USER_TYPE.TYPE_COMMON_USER.getValue() && chatKind == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
						if (attentionController == null)
							attentionController = new AttentionController(mediatorName);
						attentionController.getAttentionRelationShip(to);
					}
				} catch (Exception e) {
					Logs.logE(e);
				}
				break;

			case 5006:
				if (data != null) {
					UserInfo info = (UserInfo) data;
					// Uses the nickname only while no title name is known yet.
					if (TextUtils.isEmpty(chatNickName) && mTitleView != null) {
						mTitleView.setTitle(info.getNickName());
					}
				}
				break;

			case 5007: {
				// Group dissolution (5007) and removal (5008) both open a dialog that finishes the
				// screen however it closes.
				group_info group = (group_info) data;
				int id = ByteStrUtil.intValue(group.group_id);
				if (id == chatId && chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
					showKickedDialog("本群组已被群主解散");
				}
				break;
			}

			case 5008: {
				group_info group = (group_info) data;
				int id = ByteStrUtil.intValue(group.group_id);
				if (id == chatId && chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
					showKickedDialog("您已被管理员移出了本群组");
				}
				break;
			}

			case 5009:
				messageTitle.show(MessageTitle.SHOW_TYPE.TYPE_AT, (ChatMessage) data);
				break;

			case 5010:
				sendLocationMessage((MyLocationPoiSearchInfo) data);
				break;

			case 5011:
				finish();
				break;

			case 5016:
				if (null != data) {
					UnReadMdl mdl = null;
					if (data instanceof UnReadMdl) {
						mdl = (UnReadMdl) data;
					}
					// Applies only while the back text starts with 消息 and this is not the helper
					// chat; an allCount over 99 shows (99+), a showCount of 7 shows (7), and 0
					// restores backTitle.
					if (mTitleView != null && getBackBtn() != null && getBackBtn().getText().toString().startsWith("消息") && userType != E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
						int count = mdl.getShowCount();
						if (null != mdl && count > 0) {
							if (mdl.getAllCount() > 99) {
								getBackBtn().setText(backTitle + "(99+)");
							} else {
								getBackBtn().setText(backTitle + "(" + count + ")");
							}
						} else
							getBackBtn().setText(backTitle);
					}
				}
				break;

			case 5017:
				//更新群名称
				if (data != null && mTitleView != null) {
					chatNickName = data.toString();
					if (groupMemberCount > 0)
						mTitleView.setTitle(chatNickName + "(" + groupMemberCount + ")");
					else
						mTitleView.setTitle(chatNickName);
				}
				break;

			// The list is emptied and handed to the adapter; nothing is re-read from the database.
			case 5028:
				//清空聊天记录
				if (messageList != null) {
					messageList.clear();
				} else {
					messageList = new ArrayList<ChatMessage>();
				}
				if (chatAdapter != null)
					chatAdapter.updateData(messageList);
				break;

			case 5030://自己收到的
				try {
					if (data != null) {
						ChatMessage receivedMessage = (ChatMessage) data;
						// Matched by chat id rather than session id, and added without a duplicate
						// check.
						if (receivedMessage.getChatId() == chatId && messageList != null) {
							messageList.add(receivedMessage);
							if (chatAdapter != null)
								chatAdapter.updateData(messageList);
						}
					}
				} catch (Exception e) {
					Logs.logE(e);
				}
				break;

			case 5033:
				//其他聊天界面打开时关闭本界面
				if (data != null && !mediatorName.equals(data.toString())) {
					finish();
				}
				break;

			case 5035:
			case 6037:
				try {
					if (data != null) {
						int to = Integer.parseInt(data.toString());
						// 5035 and 6037 both dismiss the notice bar when the payload equals
						// chatId; 5036 shows the stranger notice on the same match.
						if (chatId == to && messageTitle != null) {
							messageTitle.dismiss();
						}
					}
				} catch (Exception e) {
					Logs.logE(e);
				}
				break;

			case 5036:
				try {
					if (data != null) {
						int to = Integer.parseInt(data.toString());
						if (chatId == to && messageTitle != null) {
							messageTitle.show(MessageTitle.SHOW_TYPE.TYPE_STRANGER, chatId);
						}
					}
				} catch (Exception e) {
					Logs.logE(e);
				}

				break;

			case 7003:
				//聊天标题的变换
				if (data != null && chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
					int gid = Integer.parseInt(data.toString());
					if (chatId == gid) {
						refreshGroupTitle();
					}
				}
				break;

			case 666001: {
				// Marks the matching row failed as -2010 does, but shows the stranger notice even
				// when the message belongs to another session.
				ChatMessage id = (ChatMessage) data;
				if (id.getSession().equals(sessionId)) {
					for (int i = 0; i < chatAdapter.getCount(); i++) {
						if (chatAdapter.getMessage(i).getDataBaseId() == id.getDataBaseId()) {
							chatAdapter.getMessage(i).setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_FAIL.getValue());
						}
					}
					update();
				}
				messageTitle.show(MessageTitle.SHOW_TYPE.TYPE_STRANGER, chatId);
				break;
			}

			// Both cases send the authorization card, and their payload must be a String.
			case 666011:
				sendZhengxinCard((String) data);
				break;
			case 666025:
				sendZhengxinCardWithUrl((String) data);
				break;
		}
	}

	/**
	 * 同步消息
	 */
	public void onRefresh() {
		// Does nothing before the adapter exists. For single and group chats whose SyncInfo
		// reports pending messages, a network sync starts and the method returns, leaving the page
		// read to syncListener; every other case reads the next page straight from MessageDb
		// below.
		if (chatAdapter != null) {
			if (syncedMessages != null) {
				syncedMessages.clear();
			}
			if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
				SyncInfo syncInfo = SyncInfoManager.getInstance().get(sessionId);
				// The sync banner slides away whenever a pull starts while it is showing.
				if (syncLayout.getVisibility() == View.VISIBLE)
					syncLayout.startAnimation(syncSlideAnim);

				if (syncInfo != null) {
					long localLastMsgId = syncInfo.getLastMsgId();
					int pullNum = syncInfo.getSyncNum();
					if (pullNum > 0) {
						// Only one sync request may be in flight. Further pulls return here until
						// the sync finishes or fails.
						if (isSyncing)
							return;

						isSyncing = true;

						// Passes 20, the chat id and the last local message id. Success does
						// nothing here because syncListener takes the result; failure clears
						// isSyncing and closes the refresh header.
						SyncCore.getInstance().sendSyncRequest(this, syncListener, 20, chatId, localLastMsgId, MessageContainer.CHAT_TYPE.GROUP_CHAT,new RequestCallback() {
							@Override
							public void successFul(Object data) {

							}

							@Override
							public void fail(int commandId, String msg, String errCode) {
								isSyncing = false;
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										chatListView.completeRefresh(true);
									}
								}, 100);
							}
						});
						return;
					} else {
						isSyncing = false;
					}
				} else {
					isSyncing = false;
				}

			} else if (chatKind == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
				SyncInfo syncInfo = SyncInfoManager.getInstance().get(sessionId);
				if (syncLayout.getVisibility() == View.VISIBLE)
					syncLayout.startAnimation(syncSlideAnim);

				if (syncInfo != null) {
					long localLastMsgId = syncInfo.getLastMsgId();
					int pullNum = syncInfo.getSyncNum();
					if (pullNum > 0) {
						if (isSyncing)
							return;

						isSyncing = true;
						SyncCore.getInstance().sendSyncRequest(this, syncListener, 20, chatId, localLastMsgId, MessageContainer.CHAT_TYPE.SINGLE_CHAT, new RequestCallback() {
							@Override
							public void successFul(Object data) {

							}

							@Override
							public void fail(int commandId, String msg, String errCode) {
								isSyncing = false;
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										chatListView.completeRefresh(true);
									}
								}, 100);
							}
						});
						return;
					} else {
						isSyncing = false;
					}
				} else {
					isSyncing = false;
				}
			}

			// The offset equals the rows already shown, so each pull reads the next PAGE_SIZE
			// rows, e.g. with 30 shown it reads rows 30 to 44.
			syncedMessages = MessageDb.getDb(getApplicationContext()).getChatListBySession(sessionId, chatAdapter.getCount(), PAGE_SIZE);
			if (null != syncedMessages) {
				int index = syncedMessages.size();
				if (syncedMessages != null && syncedMessages.size() > 0) {
					messageList.addAll(0, syncedMessages);
					update();
					mListView.requestFocusFromTouch();
					mListView.setSelection(index -= 1);
					chatEdit.requestFocus();
				}

			}
			// The header closes after 100 ms even when no rows were found.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					chatListView.completeRefresh(true);
				}
			}, 100);
		}
	}

	/**
	 * Confirm, cancel and dismiss all finish the screen.
	 */
	private void showKickedDialog(String content) {
		DialogUtil.showHowOkDialog(this, content, "确定", new DialogUtil.OnNewConfirmListener() {

			@Override
			public void dismissed() {
				//退出界面
				finish();
			}

			@Override
			public void confirm(String content) {
				//退出界面
				finish();
			}

			@Override
			public void cancel() {
				//退出界面
				finish();
			}
		});
	}

	//请求的返回处理
	@Override
	public void onHandBack(Object data, int errorCode) {
		super.onHandBack(data, errorCode);
		switch (errorCode) {
			//分配钱小二
			case 8003: {
				//关闭进度框
				dismissProgress();
				// A null answer only toasts; the input area stays hidden.
				if (data == null) {
					showToast("钱小二分配失败");
				} else {
					// The assigned agent id is written to this screen, the local session and the
					// stored fixed QX2 session, so a later entry asks for the same agent.
					Qx2Info mdl = (Qx2Info) data;
					//会话id修改
					chatId = mdl.getUserId();
					//会话信息修改
					chatSession.setChatId(chatId);

					//钱小二的会话
					ChatSession currentSession = ChatSessionManager.getInstance().getFixSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
					//会话关联用户id 修改
					currentSession.setChatId(chatId);
					//关联会话更新
					ChatSessionManager.getInstance().putSession(currentSession);
					// The agent is cached as a fixed user named from R.string.qx2 with state 2.
					UserInfo user = new UserInfo();
					//重绑定用户和数据
					user.setmId(mdl.getUserId());
					user.setNickName(getString(R.string.qx2));
					user.setState(2);
					FriendCache.getInstance().updateFixUser(user);

					ChatMessage hellowMsg = HellowMsgUtil.buildMessage(chatId, getString(R.string.hellow_qx2), MessageContainer.SESSION_TYPE.SESSION_FIX_QX2);
					if (null != messageList && null != hellowMsg) {
						messageList.add(hellowMsg);
						update();
					}

					bottomContainer.setVisibility(View.VISIBLE);
					// After 200 ms the edit box takes focus and the keyboard is toggled.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							//改变输入键盘的状态
							chatEdit.requestFocus();
							KeyBoardUtil.toggleInput(ChattingAct.this);
						}
					}, 200);

				}
				break;
			}
			case 8366: {
				messageTitle.dismiss();
				break;
			}

			//红包配置
			case 8025:
			{
				dismissProgress();
				if (data != null) {
					//准备红包
					ResponseInfo mdl = (ResponseInfo) data;

					if (mdl.getData() != null) {

						RedPkgCfg cfg = (RedPkgCfg) mdl.getData();

						Bundle preData = new Bundle();
						int taskId = 0;
						// Group packets use task id 2 and the group id; userSum is the cached
						// member count, or the group's member number when none are cached, or 0
						// when that is not positive.
						if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
							taskId = 2;
							preData.putString("chatId", String.valueOf(chatId));
							group_info gi = GroupCache.getInstance().findGroupById(this, chatId);
							if (gi != null) {
								preData.putInt("userSum", ByteStrUtil.intValue(gi.group_member_num));
								int siz = 0;
								SparseArray<GroupUserMaping> users = GroupUserCache.getInstance().getAllUserByGroupId(gi.group_id);
								if (users != null) {
									siz = users.size();
								} else if (gi.group_member_num != null) {
									if (ByteStrUtil.intValue(gi.group_member_num) > 0) {
										siz = ByteStrUtil.intValue(gi.group_member_num);
									}
								}
								preData.putInt("userSum", siz);
							}
						} else {
							// Single packets use task id 1 and the friend's business id; without
							// one the method returns and no screen opens.
							taskId = 1;
							UserInfo friend = FriendCache.getInstance().findUserByMid(getApplicationContext(), chatId);
							if (friend != null && !TextUtils.isEmpty(friend.getBusinessId())) {
								preData.putString("chatId", friend.getBusinessId());
							} else {
								return;
							}
						}
						preData.putInt("chatType", taskId);
						preData.putSerializable("data", cfg);
						changeViewForResult(PrepareRedPkgAct.class, preData, PrepareRedPkgAct.REQUEST_CODE);
					} else {
						showToast(R.string.redpkg_error_prep_msg);
					}
				}
				break;
			}
			//查看红包
			case 8029:
			{
				dismissProgress();
				if (data != null) {
					ResponseInfo mdl = (ResponseInfo) data;

					LookRedPkgMdl lookRedPkgMdl = (LookRedPkgMdl) mdl.getData();
					// A positive amount is required. No pip data, own packets of type 1, forbidden
					// packets and grabbed ones open the result page; anything else opens
					// ShowRedPkg with the group id, chat kind and the message's sender and time.
					if (lookRedPkgMdl.mRedPkgInfo.amount > 0) {

						if (mdl.getPipData() == null) {
							Bundle b = new Bundle();
							b.putSerializable("data", lookRedPkgMdl);
							b.putBoolean("boolean_key", true);
							changeView(ShowResultRab.class, b);
						}

						else if (lookRedPkgMdl.mRedPkgInfo.isOwn && lookRedPkgMdl.mRedPkgInfo.type == 1) {
							Bundle b = new Bundle();
							b.putSerializable("data", lookRedPkgMdl);
							changeView(ShowResultRab.class, b);
						} else if (lookRedPkgMdl.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_FORBIDEN_GRAB.getStateNumber() || lookRedPkgMdl.mRedPkgInfo.isOwn && lookRedPkgMdl.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_GRABED.getStateNumber()) {//禁止抢红包
							Bundle b = new Bundle();
							b.putSerializable("data", lookRedPkgMdl);
							changeView(ShowResultRab.class, b);//跳转到红包领取结果页面
						} else if (!lookRedPkgMdl.mRedPkgInfo.isOwn && lookRedPkgMdl.mRedPkgInfo.redPkgState == IMRedPkgMdl.RedPkgState.STATE_GRABED.getStateNumber()) {
							Bundle b = new Bundle();
							b.putSerializable("data", lookRedPkgMdl);
							changeView(ShowResultRab.class, b);
						} else {
							Bundle b = new Bundle();
							b.putSerializable("data", lookRedPkgMdl);
							b.putInt("gid", chatId);
							b.putInt("taskId", chatKind);
							try {
								ChatMessage mm = (ChatMessage) mdl.getPipData();
								if (mm != null) {
									try {
										b.putLong("time", mm.getDisplayTime());
									} catch (Exception e) {
										Logs.logE(e);
									}
									b.putInt("mid", mm.getSenderID());
								}
							} catch (Exception e) {
								Logs.logE(e);
							}

							changeView(ShowRedPkg.class, b);
							overridePendingTransition(R.anim.activity_anim_enter, R.anim.activity_anim_exit);
						}
					} else {
						showToast(R.string.redpkg_error_msg);
					}
				} else {
					showToast(R.string.redpkg_error_msg);
				}
				break;
			}
		}
	}

	@Override
	public void onException(int eventType, int nErrorCode, String data, String ex) {
		super.onException(eventType, nErrorCode, data, ex);
		dismissProgress();
		// Code -1001 or an empty message stops after dismissing progress; 8003 gets its own text,
		// anything else shows message and code joined, e.g. "失败" and 500 give 失败500.
		if (nErrorCode == -1001 || TextUtils.isEmpty(data))
			return;

		if (8003 == eventType) {
			showToast("暂无钱小二服务，请稍后再试");
		} else if (data != null)//响应请求失败
		{
			showToast(data + nErrorCode);
		}
	}

	//转场时 销毁
	@Override
	public void prepareToQx2() {
		finish();
		super.prepareToQx2();
	}

	@Override
	public void doWithAction(int[] emcode, Object data) {
		super.doWithAction(emcode, data);

		// Only 8008 is handled: it opens friend verification for this chat id with "from" set to
		// 1.
		switch (emcode[0]) {
			case 8008:
				//跳转到好友验证界面
				Intent intent = new Intent(this, FriendVerificationActivity.class);
				intent.putExtra("duifangimid", chatId);
				intent.putExtra("from", 1);
				startActivity(intent);
				break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Counted before initChatSession so it can choose the transcript mode.
		resumeCount++;

		//根据启动参数初始化会话
		initChatSession(getIntent().getExtras());

		//清除聊天通知
		Notifer2.getInstance().clearNotifyByType(getApplicationContext(), 100);
		if (!TextUtils.isEmpty(sessionId)) {
			Notifer2.getInstance().setChattingId(sessionId);
		}

		if (chatKind != MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
			ICommand cmd = new ICommand(5012);
			Facede.getInstance().sendCommand(cmd);
		}

		// The first onResume runs before the first window focus, so mSensorManager is still null
		// then and the proximity listener is registered from the next resume on.
		if (null != mSensorManager) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	//离开界面时清空未读
	@Override
	protected void onPause() {
		// Restores normal audio, stops proximity updates and zeroes the unread count; groups clear
		// only the unread part of SyncInfo, while single chats remove it.
		if (null != audioManager) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		//资源释放
		if (null != mSensorManager) {
			mSensorManager.unregisterListener(this);
		}


		if (null != chatSession) {
			chatSession.setUnreadNum(0);
			ChatSessionManager.getInstance().updateUnreadNum(sessionId, 0);
		}

		if (chatKind == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
			SyncInfoManager.getInstance().clearUnread(sessionId);
		} else {
			SyncInfoManager.getInstance().remove(sessionId);
		}
		Notifer2.getInstance().clearChattingId();

		super.onPause();
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the sensor's maximum range means nothing is near and restores normal
		// mode; any closer value switches to in-call mode.
		float distance = event.values[0];
		if (null != mSensor) {
			if (distance == mSensor.getMaximumRange()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The banner is shown as the slide starts and hidden when it ends.
		if (animation == syncSlideAnim) {
			syncLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == syncSlideAnim) {
			syncLayout.clearAnimation();
			syncLayout.setVisibility(View.GONE);

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first closes an open emoji or plugin panel and returns false without calling
		// super.onKeyDown, so that press skips the base handling; with both closed the base method
		// decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//点击返回关闭 表情面板
			if (expressView.getVisibility() == View.VISIBLE) {
				expressView.setVisibility(View.GONE);
				return handled;
			}
			//插件面板
			if (pluginGrid.getVisibility() == View.VISIBLE) {
				pluginGrid.setVisibility(View.GONE);
				return handled;
			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN closes the panels and the keyboard; the event then goes to the
		// activity's onTouchEvent and its result is returned.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pluginGrid != null && expressView != null && chatEdit != null) {
				pluginGrid.setVisibility(View.GONE);
				expressView.setVisibility(View.GONE);
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onSoftKeyBoardChange(final int state, final int height) {
		//软键盘弹出时按键盘高度调整表情面板，并关闭面板
		this.keyboardState = state;
		// Heights of 50 or less are ignored. With state 1 the emoji panel takes the keyboard's
		// height so it fills the same space later, and both panels close with the plugin button
		// reset.
		if (height != 0 && height > 50) {
			if (keyboardState == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (expressView != null) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
							expressView.setLayoutParams(params);
						}

						if (expressView != null && pluginGrid != null && pluginBtn != null) {
							expressView.setVisibility(View.GONE);
							pluginGrid.setVisibility(View.GONE);
							pluginBtn.setTag(R.drawable.btn_skin_selector);
							pluginBtn.setBackgroundResource(R.drawable.btn_skin_selector);
						}
					}
				});
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		onRefresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * True only when the user's basic info is loaded and VerifyUtil.isOpenLoanDeposit is true;
	 * callers show the open-account prompt otherwise.
	 */
	private boolean checkDepositOpened() {
		UserBasicInfoResponseBean user = OnLineApplication.getContext().getUserBasicInfo();
		String userId = AdvancedSP.getInstance().getUserId("key_deposit_info");
		AdvancedSP.getInstance().getDepositInfo(userId);
		return user != null && VerifyUtil.isOpenLoanDeposit();
	}

	/**
	 * One mention picked in this screen: the user id sent with the message and the text looked for
	 * in it.
	 */
	static class AtTarget {
		int userId;
		String atText;
	}
}
