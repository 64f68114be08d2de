/*
 * Shows the user's contacts and, depending on the int "type" extra matching a DISPLY_TYPE value,
 * either browses friends or lets the user pick one or several contacts and hand them back to the
 * caller. onReload starts FriendListLoadTask with the handler. The handler callback marks
 * selections, removes the excluded user, prepends fixed entry rows and passes the list to
 * refreshList, which binds FriendListAdapter and the letter index. adapterCallback keeps selection
 * state in step in three places: the checked flag on each UserInfo, checkedFriends, and avatar
 * views in selectedLayout whose tags are those UserInfo objects. Typing in the search box swaps in
 * a new adapter over database matches, and clearing it restores the full list.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.task.FriendListLoadTask;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.adapter.FriendListAdapter;
import com.raldefen.onlinefinance.im.ui.view.MyFriendIndex;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.MsgTranSendUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.UIUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友列表
 */
public class MyFriendActivity extends BelvoRiaBaseActivity implements View.OnClickListener,ReloadTipsView.OnReloadListener {
	/**
	 * 群组用户
	 */
	public static final int GROUP_CHAT_ID = 601;
	/**
	 * 我的群组
	 */
	public static final int MY_GROUP_ID = -202;
	/**
	 * 我的关注
	 */
	public static final int MY_ATTENTION_ID = -303;
	/**钱小二**/
	private static final int QIANXIAOER_ID = -404;
	/**
	 * 显示页面视图的类型
	 */
	public enum DISPLY_TYPE {
		/**
		 * 我的好友列表
		 */
		FRINDS_LIST(0), 
		/**
		 *  邀请好友到群组
		 */
		INVITE_FRIENDS(1),
		/**
		 * 单选
		 */
		SINGLE_SELECT(2),
		/**
		 * 选取好友到创建群组
		 */
		LAUNCH_CHAT(3),
		/***
		 * 直接单聊页面里面的创建群
		 */
		SINGL_GROUP_OR_USER(4),
		/**
		 * 添加好友到群组
		 */
		MULTIPLE_SELECT(5),
		/***
		 * 分享到我的群--显示我的群和我的好友列表
		 */
		SHARE_LIST(6),
		/**
		 * 我的好友只显示好友列表(单选)
		 */
		SELECT_SINGLE_FRIEND(7),
		/**
		 * 邀请手机通讯录好友
		 */
		SELECT_PHONE_FRIENDS(8),
		/**
		 * Each constant carries the int passed as the "type" extra; values run 0 to 8 in
		 * declaration order and are always compared through getValue().
		 */
		;
		private final int value;
		private DISPLY_TYPE(int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	};
	/**
	 * Raw DISPLY_TYPE value read in onCreate, defaulting to FRINDS_LIST (0); most branches in the
	 * screen test it.
	 */
	private int type;
	private HorizontalScrollView selectedScroll;
	private LinearLayout selectedLayout;
	private RelativeLayout bottomLayout;
	private ImageView clearImg;
	private LinearLayout noDataLayout;
	private LinearLayout footerView;
	private EditText searchEdit;
	private TextView selectAllBtn;
	private TextView selectCountText;
	private Button okBtn;
	private FriendListAdapter friendAdapter;
	private FriendListLoadTask friendLoadTask;
	/**传进了聊天ID*/
	private int chatId = 0;
	private ListView listView;
	private MyFriendIndex indexView;
	private FinalBitmap bitmap;
	private BitmapDisplayConfig avatarConfig;
	/**
	 * The last list given to refreshList, including the prepended fixed rows; an empty search box
	 * filters it again.
	 */
	private ArrayList<UserInfo> friendList;
	/**
	 * 已选好友
	 */
	private List<UserInfo> checkedFriends = new ArrayList<UserInfo>();
	/**
	 * Like the other negative ids, marks a row the handler inserts rather than a loaded friend;
	 * countFriends leaves it out of the footer count.
	 */
	private final int NEW_FRIEND_ID = -101;
	/**
	 * 未读新朋友数
	 */
	private int newFriendCount = 0;
	/**需要屏蔽的userId*/
	private int exceptId = -1;
	/**需要屏蔽的businessId*/
	private String exceptBusinessId = "";
	private TitleView titleView;
	private Button rightBtn;
	private ImageView rightImg;
	/**
	 * Read from the "users" extra only when type is not FRINDS_LIST; in SELECT_PHONE_FRIENDS with
	 * keyBoolean set and nothing passed, the handler fills it with every non-group result.
	 */
	private ArrayList<UserInfo> invitedUsers;
	/**
	 * Snapshot of the avatar layout's tags, taken when the confirm button is tapped.
	 */
	private ArrayList<UserInfo> selectedUsers;
	/**
	 * Limits the query-all-friends request to one per activity instance, however many loads come
	 * back empty.
	 */
	private boolean emptyMessageSent = false;
	private ReloadTipsView tipsView;
	/**是否要转发**/
	private boolean isTranSend;
	private ChatMessage transMsg;
	
	/**
	 * When true, exceptUnable stays false, and in SELECT_PHONE_FRIENDS an empty invited list means
	 * every loaded non-group user is preselected.
	 */
	private boolean keyBoolean = false;
	
	/**
	 * In SELECT_PHONE_FRIENDS, shows passed users as invited instead of checked, and stops
	 * refreshList from clearing or refilling the selected layout.
	 */
	private boolean exceptUnable = false;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friend);
		type = getIntent().getIntExtra("type", DISPLY_TYPE.FRINDS_LIST.getValue());
		try {
			// chatId is passed to the load task; it stays 0 when the extra is absent.
			chatId=getIntent().getIntExtra("passThroughChatID", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isTranSend=getIntent().getBooleanExtra("tranSend", false);
		if (isTranSend) {
			// transMsg is only read when forwarding; the forwarding branches also check it for
			// null before use.
			transMsg=(ChatMessage) getIntent().getSerializableExtra("transMsg");
		}
		keyBoolean = getIntent().getBooleanExtra("keyboolean", false);
		
		if (!keyBoolean) {//keyboolean为false时才读取exceptUnable
			exceptUnable = getIntent().getBooleanExtra("exceptUnable", false);
		}
		
		exceptId = getIntent().getIntExtra("except", -1);
		// May be null when the extra is absent; the handler tests it with TextUtils.isEmpty and a
		// null check before comparing.
		exceptBusinessId = getIntent().getStringExtra("exceptStr");
		// initView must run first: it looks up searchEdit, which initListener attaches to, and the
		// title and button views that later type checks change.
		initView();
		initListener();
		initPopup();
		// The bitmap loader and avatar config are set before onReload because a load result can
		// reach addCheckedFriendView, which draws avatars with them.
		bitmap = FinalBitmap.create(this);
		avatarConfig = bitmap.loadDefautConfig();
		avatarConfig.setCornerPx(12);
		avatarConfig.setLoadfailBitmapRes(R.drawable.avater);
		avatarConfig.setLoadingBitmapRes(R.drawable.avater);
		checkedFriends.clear();
		onReload();
	}
	
	@Override
	protected void setBackText() {
		// In every picker mode the back button shows the cancel text with its icon removed; the
		// plain friend list keeps the base behaviour.
		if (type != DISPLY_TYPE.FRINDS_LIST.getValue()) {
			
			titleView.getBackBtn().setText(getString(R.string.common_cancel));
			titleView.getBackBtn().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else {
			super.setBackText();
		}
		
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		noDataLayout = (LinearLayout) findViewById(R.id.layNoData);
		tipsView = (ReloadTipsView) findViewById(R.id.tipsView);
		tipsView.setOnReloadDataListener(this);
		// tipsView serves as the list's empty view and shows the loading or error state until
		// updateEmptyState hides it.
		listView.setEmptyView(tipsView);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		clearImg = (ImageView) findViewById(R.id.imgClear);
		clearImg.setOnClickListener(this);
		indexView = (MyFriendIndex) findViewById(R.id.index);
		selectedLayout = (LinearLayout) findViewById(R.id.innerLay);
		// The footer is inflated without a parent; UIUtil.updateFootView gets it along with the id
		// of the view that holds the count.
		footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friend_footer_view, null);
		titleView = (TitleView) findViewById(R.id.titleView);
		if (type != DISPLY_TYPE.FRINDS_LIST.getValue()) {//如果不是我的好友页面
			if(type==DISPLY_TYPE.LAUNCH_CHAT.getValue()){//如果是从发起群聊过来的
				titleView.setTitle("发起群聊");
			}else{//否则在选择联系人
				titleView.setTitle("选择联系人");	
			}
			// invitedUsers stays null in FRINDS_LIST, so the invited and preselect logic later
			// never runs there.
			invitedUsers = (ArrayList<UserInfo>)getIntent().getSerializableExtra("users");
		}
		rightBtn = (Button) titleView.findViewById(R.id.right_btn);
		rightImg = (ImageView) titleView.findViewById(R.id.right_img_1);
		rightBtn.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
		rightBtn.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		rightBtn.setText("确定");
		// These four types start with a disabled, pale confirm button; updateSelectedCount enables
		// it once at least one user is picked. MULTIPLE_SELECT is not listed, so its button stays
		// enabled from the start.
		if (type == DISPLY_TYPE.INVITE_FRIENDS.getValue() || type == DISPLY_TYPE.LAUNCH_CHAT.getValue() || type == DISPLY_TYPE.SHARE_LIST.getValue() || type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()) {
			rightBtn.setEnabled(false);
			rightBtn.setTextColor(0xffa9e5c1);
		} else if (type == DISPLY_TYPE.FRINDS_LIST.getValue()) {
			rightImg.setImageResource(R.drawable.selector_add_friend);
			rightBtn.setVisibility(View.GONE);// 隐藏确定按钮
			rightImg.setVisibility(View.VISIBLE);
			
		} else if (type == DISPLY_TYPE.SINGLE_SELECT.getValue()) {
			rightBtn.setVisibility(View.GONE);
		}
		selectedScroll = (HorizontalScrollView) findViewById(R.id.scrollView);
		
		bottomLayout = (RelativeLayout)findViewById(R.id.bCont);
		selectAllBtn = (TextView) findViewById(R.id.selectAllBtn);
		selectCountText = (TextView) findViewById(R.id.selectTv);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		Logs.v("新朋友数量", "initView中type的值:"+type);
	}

	
	private void initListener() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String key = searchEdit.getText().toString().trim();

				// An empty box restores the full list. lastBackspaceTime is reset so the
				// double-backspace timer starts fresh.
				if (StringUtil.isEmpty(key)) {
					lastBackspaceTime = 0;
					try {
						if(checkedFriends.size()>0){
							// Each checked object is put back into friendList at the index where
							// indexOf finds an equal entry, so the restored list holds the objects
							// carrying the checked flag.
							for (int i = 0; i < checkedFriends.size(); i++) {//用已选好友对象替换列表中的对应项
								if(checkedFriends.get(i).isChecked()){
									int index=friendList.indexOf(checkedFriends.get(i));
									friendList.remove(index);
									friendList.add(index, checkedFriends.get(i));
								}
							}
						}
						if (friendList != null && friendList.size() > 0) {
							filterList(friendList, key, false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Non-empty text queries the database with a like match; these objects are
					// new, so invited state is set on them below.
					List<UserInfo> filterList = FriendDbHelper.getInstance(OnLineApplication.getContext())
							.searchUserByLike(key);

					// Search results come straight from the database, so invited state is
					// recomputed here by matching mId against invitedUsers.
					if (invitedUsers != null && invitedUsers.size() > 0) {
						for (UserInfo user : filterList) {
							boolean hasFound = false;
							for (UserInfo invite : invitedUsers) {
								if (user.getmId() == invite.getmId()) {
									hasFound = true;
									break;
								}
							}
							// 如果是已经邀请过的朋友，设置其状态为已邀请
							if (hasFound) {
								user.setInvited(true);
							} else {
								user.setInvited(false);
							}
						}
					}
					
					// Passing the key and isSearch=true makes filterList build a search-mode
					// adapter.
					filterList(filterList, key,true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {		}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon follows the raw text length, so a box holding only spaces still
				// shows it.
				if (s.toString().length() > 0) {
					clearImg.setVisibility(View.VISIBLE);
				} else {
					clearImg.setVisibility(View.GONE);
				}
			}
		});
		// Backspace-to-remove only applies in the multi-pick types, which show selected avatars.
		if (type == DISPLY_TYPE.INVITE_FRIENDS.getValue() || type == DISPLY_TYPE.LAUNCH_CHAT.getValue() || type == DISPLY_TYPE.MULTIPLE_SELECT.getValue()) {
			searchEdit.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// On an empty search box, a delete key-up between 100 and 1500 ms after the
					// last recorded one removes the newest avatar; otherwise it only records the
					// time. Example: a press at t=0 is recorded, a second at t=800 removes the
					// avatar, and a second at t=50 is too quick, so it is recorded again.
					if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
						if (searchEdit.getText().toString().equals("")) {
							int count = selectedLayout.getChildCount();
							long diff = System.currentTimeMillis() - lastBackspaceTime;
							if (count > 0 && diff < 1500 && diff > 100) {
								UserInfo info = (UserInfo) selectedLayout.getChildAt(count - 1).getTag();
								deselectFriend(info);
								lastBackspaceTime = 0;
							} else {
								lastBackspaceTime = System.currentTimeMillis();
							}
						}
					}
					// Returning false lets the EditText still handle the key itself.
					return false;
				}
			});
		}
	}

	/**
	 * Millisecond time of the last recorded delete press on an empty box; 0 means none is pending.
	 */
	private long lastBackspaceTime;

	/**
	 * Clears the flag and redraws the rows, then the callback drops the user from checkedFriends
	 * and removes the matching avatar.
	 */
	private void deselectFriend(UserInfo info) {
		info.setChecked(false);
		friendAdapter.notifyDataSetChanged();
		adapterCallback.onDeselected(info);
	}

	/**
	 * Stores the loaded list, preselects passed users in the multi-select modes, binds or updates
	 * the adapter and footer, and sets up the index bar. count is the unread number from msg.arg1.
	 */
	private void refreshList(ArrayList<UserInfo> result, int count) {
		friendList = result;
		// 如果是群或者是发起群聊时选择好友时，有需要默认跳到界面中显示的信息，则填入已选列表
		if (type == DISPLY_TYPE.MULTIPLE_SELECT.getValue() ||type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()) {
			if (invitedUsers != null && invitedUsers.size() > 0) {
				if (null!=selectedLayout && !exceptUnable) {//exceptUnable为false时清空已选布局
					// Clearing both lets the loop rebuild them from invitedUsers; onSelected skips
					// mIds already in checkedFriends, so avatars would otherwise stay from the
					// previous load.
					selectedLayout.removeAllViews();
					checkedFriends.clear();
				}
				for (int i = 0; i < invitedUsers.size(); i++) {
					UserInfo info = invitedUsers.get(i);
					for (int j = 0; j < friendList.size(); j++) {
						UserInfo user = friendList.get(j);
						if (user.getmId() == info.getmId()) {//邀请到联系人和选择电话联系人都可以放在已经选定的布局中
							user.setChecked(true);
							if (!exceptUnable) {//exceptUnable为true则不操作,false则是把这个人设置为被选
								adapterCallback.onSelected(user);
							}
							break;
						}
					}
				}
			}
		}
		
		if (type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()) {//显示底部全选栏
			rightBtn.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			selectAllBtn.setOnClickListener(this);
			// Tag 1 means everything counts as selected, so the next tap deselects all.
			selectAllBtn.setTag(1);

		}
		
		// The first load creates the adapter and later loads update it in place; after a search,
		// friendAdapter is the one filterList made.
		if (friendAdapter == null) {
			friendAdapter = new FriendListAdapter(this, friendList, type, adapterCallback, null,false);
			listView.setAdapter(friendAdapter);
		} else {
			friendAdapter.updateData(friendList, type, false);
		}

		// 设置是否显示未读消息列表，转发页面不能显示未读消息列表
		friendAdapter.setUnreadHidden(isTranSend);
		// The footer count leaves out the fixed rows and any mId of 0.
		UIUtil.updateFootView(countFriends(friendList), listView, footerView, R.id.count);

		friendAdapter.setUnreadCount(count);
		indexView.setListView(listView);
		indexView.setCallBack(indexCallback);
		indexView.setArrayList(null);
		indexView.postInvalidate();
		updateEmptyState();
	}

	/**
	 * Counts the list through Utils.getFriendCount, leaving out the group, attention, group-list,
	 * new-friend and QIANXIAOER row ids plus 0.
	 */
	private int countFriends(List<UserInfo> friendList2) {
		int[] exceptionsIds = new int[]{GROUP_CHAT_ID, MY_ATTENTION_ID, MY_GROUP_ID, NEW_FRIEND_ID,QIANXIAOER_ID,0};
		return Utils.getFriendCount(friendList2, exceptionsIds);
	}

	/**
	 * Hides the tips view, then shows the list when the adapter has any row, including fixed rows,
	 * or the no-data layout when it has none.
	 */
	private void updateEmptyState() {
		tipsView.hideContent();
		if (friendAdapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
	}

	private View popupView;
	private WindowManager windowManager;
	WindowManager.LayoutParams popupParams;

	/**
	 * Builds the centred 200x200 px overlay that shows the touched index letter. The flags let
	 * touches pass through it, and it never takes focus.
	 */
	private void initPopup() {
		popupView = getLayoutInflater().inflate(R.layout.im_index_middle_view, null);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		popupParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		popupParams.gravity = Gravity.CENTER;
		popupParams.width = 200;
		popupParams.height = 200;
		popupParams.format = PixelFormat.RGBA_8888;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_img_1:
			Intent intent = new Intent(MyFriendActivity.this, AddFriendsActivity.class);
			startActivity(intent);
			
			break;
		case R.id.selectAllBtn:
			if (null != friendAdapter) {
				// The tag is set only by refreshList (1) and onDeselected (0), so it toggles
				// select-all and deselect-all.
				if (Integer.parseInt(v.getTag().toString()) == 1) {
					friendAdapter.deselectAll();
					v.setTag(0);
				} else {
					friendAdapter.selectAll();
					v.setTag(1);
				}
			}
			break;
		case R.id.imgClear:
			searchEdit.setText("");
			break;
		case R.id.okBtn:
		case R.id.right_btn:
			// Ignored on the plain friend list, where the confirm button is hidden.
			if (type != DISPLY_TYPE.FRINDS_LIST.getValue()) {
				selectedUsers = getSelectedUsers();
				Logs.v("选择群的人数数量", selectedUsers.size()+"");
				// A selection of 50 or more users returns here without setting a result.
				if(selectedUsers.size()>49){//超过了49人
					new BelvoriaCommonDialog.Builder(this).setTitle("发送失败").setContent("您邀请的人数过多,请调整后再发,谢谢!").setConfirmText("确定")
					.setListener(new ConfirmClickListener(){
						@Override
						public void onConfirmBtnClick() {
							super.onConfirmBtnClick();
							
						}
					});
					return;
				}
				// MULTIPLE_SELECT may return an empty list; every other type needs at least one
				// user, or a toast is shown.
				if (type == DISPLY_TYPE.MULTIPLE_SELECT.getValue() || (selectedUsers != null && selectedUsers.size() > 0)) {
					// The launching intent is reused, so the caller's extras come back along with
					// MY_FRIEND_RETURN.
					Intent data = getIntent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("MY_FRIEND_RETURN", selectedUsers);
					data.putExtras(bundle);
					setResult(RESULT_OK, data);
					finish();
				} else {
					ToastUtil.showToast("请选择联系人");
				}
			}

			break;
		default:
			
			break;
		}
	}

	/**
	 * Tapping a selected avatar deselects the user whose UserInfo it carries as its tag.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserInfo info = (UserInfo) v.getTag();
			deselectFriend(info);
		}
	};

	/**
	 * Caps the avatar strip's width so the search box keeps room. Example: with density 2,
	 * avatarSize = (int)(92 + 0.5) = 92; a 720 px search container gives 720/92 - 1 = 6, so six or
	 * more avatars fix the strip at 552 px and fewer let it wrap.
	 */
	private void updateSelectedCount(int count, boolean updateLayout) {
		float scale = getResources().getDisplayMetrics().density;
		int avatarSize = (int) (46.0f * scale + 0.5f);

		final RelativeLayout searchCont = (RelativeLayout) findViewById(R.id.searchCont);
		int maxVisible = searchCont.getWidth() / avatarSize - 1;
		ViewGroup.LayoutParams params = selectedScroll.getLayoutParams();
		if (count >= maxVisible) {
			params.width = avatarSize * maxVisible;
		} else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		selectedScroll.setLayoutParams(params);
		if (updateLayout) {
			// Posted so the scroll runs after the new avatar is laid out; scrolling right away
			// would miss it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					selectedScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
				}
			});
		}

		// MULTIPLE_SELECT leaves the confirm button's state and text untouched.
		if (type != DISPLY_TYPE.MULTIPLE_SELECT.getValue()) {
			if (count > 0) {
				rightBtn.setEnabled(true);
				rightBtn.setTextColor(0xffffffff);
				rightBtn.setText("确定(" + count + ")");
				selectCountText.setText("已选择"+count+"位好友");
			} else {
				rightBtn.setEnabled(false);
				rightBtn.setTextColor(0xffa9e5c1);
				rightBtn.setText("确定");
				selectCountText.setText("已选择0位好友");
			}
		}
	}

	/**
	 * Receives selection events from the adapter. checkedFriends and the avatar layout change only
	 * here, so the two stay matched.
	 */
	FriendListAdapter.FriendSelectListener adapterCallback = new FriendListAdapter.FriendSelectListener() {
		@Override
		public void onSelected(UserInfo info) {
			if(checkedFriends==null){
				checkedFriends=new ArrayList<UserInfo>();
			}
			// A user whose mId is already in checkedFriends is ignored, so no avatar is ever added
			// twice.
			if(checkedFriends.size()>0){
				for (int i = 0; i < checkedFriends.size(); i++) {
					if(checkedFriends.get(i).getmId()==info.getmId()){
						return;
					}
				}
			}
			
			checkedFriends.add(info);
			addCheckedFriendView(info);
		}

		@Override
		public void onDeselected(UserInfo info) {
			if (checkedFriends!=null) {
				// remove uses equals, but the layout scan below matches by mId, so the avatar goes
				// even when a different object with the same mId was passed.
				checkedFriends.remove(info);
			}
			View removeView = null;
			for (int i = 0; i < selectedLayout.getChildCount(); i++) {
				removeView = selectedLayout.getChildAt(i);
				UserInfo item = (UserInfo) removeView.getTag();
				if (item.getmId() == info.getmId()) {
					selectedLayout.removeViewAt(i);
				}
			}

			// The search icon comes back only when no avatars remain.
			if (selectedLayout.getChildCount() == 0) {
				findViewById(R.id.searchIcon).setVisibility(View.VISIBLE);

			}
			// removeView is non-null whenever the layout had any child, so the count updates even
			// if none matched.
			if (removeView != null) {
				updateSelectedCount(selectedLayout.getChildCount(), false);
			}
			// Tag 0 means the next select-all tap selects every row.
			selectAllBtn.setTag(0);
		}

		@Override
		public void onItemClicked(UserInfo info) {
			// Users who are not logged in are sent to login before any row acts.
			if (!AccountUtil.getInstance().getUser().isValid()) {
				gotoLogin();
			} else {
				if (NEW_FRIEND_ID == info.getmId()) {//点击显示新的朋友界面
					// The unread badge is cleared before opening the new-friend screen.
					friendAdapter.setUnreadCount(0);//清零未读数
					changeView(NewFriendActivity.class);

				} else if (MY_GROUP_ID == info.getmId() || GROUP_CHAT_ID == info.getmId()) {//点击显示我的群组界面
					// When forwarding, the message goes to the group list and this screen closes.
					if (isTranSend && null!=transMsg) {
						Logs.v("进入我的群组",isTranSend+"1");
						Intent intent = new Intent(MyFriendActivity.this, GroupListActivity.class);
						intent.putExtra("tranSend", true);
						intent.putExtra("transMsg", transMsg);
						startActivity(intent);
						finish();
					}else{
						Logs.v("进入我的群组",isTranSend+"2");
						Bundle data = new Bundle();
						data.putInt("type", type);
						data.putBoolean("keyboolean", true);
						// Otherwise the group list opens for a result with request code
						// GROUP_CHAT_ID, which onNiWooActivityResult handles.
						changeViewForResult(GroupListActivity.class, data, GROUP_CHAT_ID);
					}
				} else {
					if (MY_ATTENTION_ID == info.getmId()) {//点击显示我的关注界面
						changeView(MyAttentionActivity.class);
					}else if (QIANXIAOER_ID == info.getmId()) {
						tozhici();
					} else {
						// SINGLE_SELECT returns the tapped user straight away.
						if (type == DISPLY_TYPE.SINGLE_SELECT.getValue()) {
							Intent data = getIntent();
							data.putExtra("MY_FRIEND_RETURN", info);
							setResult(RESULT_OK, data);
							finish();
						} else if ( type == DISPLY_TYPE.SINGL_GROUP_OR_USER.getValue()) {
							// Command 5029 carries the tapped user through Facede to any
							// registered receiver, then the screen closes.
							ICommand command = new ICommand(5029);
							command.setData(info);
							Facede.getInstance().sendCommand(command);
							finish();
						} else if (isTranSend && null!=transMsg) {
							
							// Forwards transMsg to the tapped user's mId and closes.
							MsgTranSendUtil.tranSendMsg(OnLineApplication.getContext(), transMsg, info.getmId(), false, -100);
							finish();
						} else {
							//当type=我的好友列表时，点击某个人跳转好友资料
							Intent intent = new Intent(MyFriendActivity.this,UserInfoActivity.class);
							intent.putExtra("mid",info.getmId());
							intent.putExtra("userId",info.getBusinessId());
							startActivity(intent);
						}
					}
				}
			}
		}

		// Hides the search icon and adds a round avatar whose tag is the UserInfo;
		// getSelectedUsers and onDeselected both rely on that tag.
		private void addCheckedFriendView(UserInfo info) {
			findViewById(R.id.searchIcon).setVisibility(View.GONE);
			View avatarView = getLayoutInflater().inflate(
					R.layout.im_item_checked_friend, null);
			CircleImageView iv = (CircleImageView) avatarView
					.findViewById(R.id.imageView);
			bitmap.displayThumbnail(iv, info.getAvatar(), avatarConfig);
			
			avatarView.setTag(info);
			avatarView.setOnClickListener(avatarClickListener);
			selectedLayout.addView(avatarView);
			updateSelectedCount(selectedLayout.getChildCount(), true);
		}
	};

	/**
	 * Returns the selected users in the order their avatars were added.
	 */
	private ArrayList<UserInfo> getSelectedUsers() {
		ArrayList<UserInfo> result = new ArrayList<UserInfo>();
		for (int i = 0; i < selectedLayout.getChildCount(); i++) {
			result.add((UserInfo) selectedLayout.getChildAt(i).getTag());
		}
		return result;
	}

	/**
	 * Clears the checked flag only on users still in the avatar layout.
	 */
	private void clearCheckedState() {
		if (selectedLayout.getChildCount() > 0) {
			for (int i = 0; i < selectedLayout.getChildCount(); i++) {
				((UserInfo) selectedLayout.getChildAt(i).getTag()).setChecked(false);
			}
		}
	}
	
	private void clearInvitedState() {
		if (friendList != null) {
			for (UserInfo user : friendList) {
				user.setInvited(false);
			}
		}
	}

	/**
	 * Checked and invited flags on these UserInfo objects are cleared before the activity closes.
	 */
	@Override
	public void finish() {
		clearCheckedState();
		clearInvitedState();
		super.finish();
	}

	/**
	 * Receives the load result in msg.obj and the unread count in msg.arg1, and runs on the thread
	 * that created the activity.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			dismissProgress();
			ArrayList<UserInfo> result = null;
			// A null result is treated as an empty list.
			if (msg.obj == null) {
				result = new ArrayList<UserInfo>();
			} else {
				result = (ArrayList<UserInfo>) msg.obj;

			}
			// An empty result sends one server request for all friends, using 1000 and
			// newFriendCount as arguments.
			if (result.size() < 1 && !emptyMessageSent) {
				IMessage message = IMRequestBuilder.buildQueryAllFriendsMessage(1000, newFriendCount, null);
				message.setCarryData(null);
				IMClient.getInstance().sendMessage(message);
				emptyMessageSent = true;
			}
			// Reloaded objects are new, so the checked flag is put back by matching mIds from
			// checkedFriends.
			if (checkedFriends!=null&&checkedFriends.size()>0) {
				for(int i=0;i<checkedFriends.size();i++){
					for(int j=0;j<result.size();j++){
						if(checkedFriends.get(i).getmId()==result.get(j).getmId()){
							result.get(j).setChecked(true);
						}
					}
				}
				
			}
			// Only the first friend matching the excluded mId or businessId is removed, because of
			// the break.
			if (exceptId != -1 || !TextUtils.isEmpty(exceptBusinessId)) {
				for (int i = 0; i < result.size(); i++) {
					UserInfo friend = result.get(i);
					if (friend.getmId() == exceptId || (exceptBusinessId != null && exceptBusinessId.equals(friend.businessId))) {
						result.remove(result.get(i));
						break;
					}
				}
			}

			if (type == DISPLY_TYPE.INVITE_FRIENDS.getValue() || type == DISPLY_TYPE.MULTIPLE_SELECT.getValue() || type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()
					) {
				// 第一次进入手机通讯页面默认选中
				if (type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()) {
					// On the first entry with keyBoolean and no passed users, every non-group
					// result is checked and becomes the invited list.
					if ((invitedUsers == null || invitedUsers.size()  < 1)) {
						
						if (keyBoolean) {
							invitedUsers = new ArrayList<UserInfo>();
							for (int i = 0; i < result.size(); i++) {
								if (!result.get(i).isGroup()) {
									result.get(i).setChecked(true);
									invitedUsers.add(result.get(i));
								}

							}
						}
					}
				}
				// 如果是邀请到群组和邀请联系人页面，有需要默认跳到界面中显示的信息
				if (invitedUsers != null && result.size() > 0) {
					
					// Each passed user is matched by mId; the break stops at the first match in
					// result.
					for (int i = 0; i < invitedUsers.size(); i++) {
						UserInfo info = invitedUsers.get(i);
						for (int j = 0; j < result.size(); j++) {
							UserInfo user = result.get(j);
							
							if (info.getmId() == user.getmId()) {
								// 邀请到群组功能中需要灰化已在群的成员
								if (type == DISPLY_TYPE.MULTIPLE_SELECT.getValue() || type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()) {
									
									//当是选择手机通讯录好友页面并且exceptUnable为True则设置为灰化状态
									if (type == DISPLY_TYPE.SELECT_PHONE_FRIENDS.getValue()  && exceptUnable) {
										user.setInvited(true);
									}else {
										user.setChecked(true);
									}
									
								} else if (type == DISPLY_TYPE.INVITE_FRIENDS.getValue()) {
									user.setInvited(true);
								}
								break;
							}
						}
					}
				}
			}
			// Fixed rows are each added at index 0, so the final top order is new friend,
			// QIANXIAOER, attention, my group.
			UserInfo info = new UserInfo();
			if (type == DISPLY_TYPE.FRINDS_LIST.getValue()||type==DISPLY_TYPE.SELECT_SINGLE_FRIEND.getValue()) {
				info.setmId(MY_GROUP_ID);
				info.setNickName("我的群组");
				info.setAvatar("assets://images/mygroup.png");
				if(!isTranSend || transMsg==null){
					result.add(0, info);
					UserInfo attentionRow = new UserInfo();
					attentionRow.setmId(MY_ATTENTION_ID);
					attentionRow.setNickName("我的关注/粉丝");
					attentionRow.setAvatar("assets://images/my_attention.png");
					result.add(0, attentionRow);
					
					UserInfo qianxiaoerRow = new UserInfo();
					qianxiaoerRow.setmId(QIANXIAOER_ID);
					qianxiaoerRow.setNickName("钱小二");
					qianxiaoerRow.setAvatar("assets://images/header_qx.png");
					result.add(0, qianxiaoerRow);
					
					UserInfo newFriendRow = new UserInfo();
					newFriendRow.setmId(NEW_FRIEND_ID);
					newFriendRow.setNickName("新的朋友");
					newFriendRow.setAvatar("assets://images/my_newfriends.png");
					
					result.add(0, newFriendRow);
				}else {
					if (type!=DISPLY_TYPE.SELECT_SINGLE_FRIEND.getValue()) {//类型为SELECT_SINGLE_FRIEND不加我的群组
						result.add(0, info);
					}
					
				
				}
			} else if (type == DISPLY_TYPE.LAUNCH_CHAT.getValue()||type==DISPLY_TYPE.SINGL_GROUP_OR_USER.getValue()||type==DISPLY_TYPE.SHARE_LIST.getValue()) {
				info.setmId(GROUP_CHAT_ID);
				info.setNickName("    选择群组聊天");
				result.add(0, info);
			}
			refreshList(result, msg.arg1);
			return true;
		}
	});

	/**
	 * A null list empties the current adapter. Otherwise a new adapter is built for each call with
	 * the key and search flag, and it replaces friendAdapter.
	 */
	private void filterList(List<UserInfo> result, String key,boolean isSearch) {
		if (result == null) {
			friendAdapter.addAll(new ArrayList<UserInfo>());
			friendAdapter.notifyDataSetChanged();
			updateEmptyState();
		} else {
			friendAdapter = new FriendListAdapter(this, result, type, adapterCallback, key,isSearch);
			
			
			listView.setAdapter(friendAdapter);
			UIUtil.updateFootView(countFriends(result), listView, footerView, R.id.count);
			indexView.setArrayList(null);
			indexView.postInvalidate();
			friendAdapter.notifyDataSetChanged();
			if (result.size() > 0) {
				clearImg.setVisibility(View.VISIBLE);
			} else {
				clearImg.setVisibility(View.GONE);
			}
			
			updateEmptyState();
		}
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
		super.onNiWooActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GROUP_CHAT_ID:
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("data", data.getExtras().getSerializable("data"));
				b.putInt("code", MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());// 标记为群聊
				intent.putExtras(b);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	@Override
	public void onReload() {
		tipsView.showError();
		tipsView.showLoading();
		friendLoadTask = new FriendListLoadTask(this, handler,chatId);
		friendLoadTask.setDisplayType(type);
		
		friendLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		if (friendAdapter != null && friendAdapter.getCount() <= 6) {
			Logs.v("新朋友数量", "adapter小于等于6--重新加载");
			showProgress(null);
		}
	}

	@Override
	public int[] registerReceiveCmdId() {
		// Subscribes to the two command ids that onHandCommand handles.
		return new int[] { 5003, 666004 };
	}

	@Override
	public void onHandCommand(int cmdId, Object data) {
		super.onHandCommand(cmdId, data);
		switch (cmdId) {
		case 5003:
			onReload();
			break;
		case 666004:
			// The stored count is used by the next empty-result query in the handler.
			newFriendCount = (Integer) data;
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the selected letter in the overlay while the index is touched and removes it on
	 * release; exceptions from adding a view already shown or removing one not shown are ignored.
	 */
	private MyFriendIndex.IndexCallback indexCallback = new MyFriendIndex.IndexCallback() {

		@Override
		public void onTouchReleased() {
			try {
				windowManager.removeView(popupView);
			} catch (Exception e) {

			}
		}

		@Override
		public void onLetterSelected(String letter) {
			((TextView) popupView.findViewById(R.id.textView)).setText(letter);
			try {
				windowManager.addView(popupView, popupParams);
			} catch (Exception e) {

			}
		}
	};
	@Override
	protected void onPause() {
		// Hides the soft keyboard so it does not stay open over the next screen.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		super.onPause();
	}

	
}
