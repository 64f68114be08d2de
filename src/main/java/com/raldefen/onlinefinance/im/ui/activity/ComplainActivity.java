/*
 * Runs the report screen for an IM contact or group: the user picks one reason from a checkable
 * list, can write a description shown against a 50-character counter, and attaches chat messages
 * and pictures gathered by two child screens. State comes from intent extras on first launch and
 * from the saved bundle afterwards, and onSaveInstanceState writes every field back under the same
 * keys. commit checks that a reason and at least one evidence label are set, turns the chosen
 * messages and pictures into id and URL arrays, and after a confirmation dialog hands them to
 * ComplaintController. A reply tagged 1999 reaches onHandBack and opens a success dialog, and
 * finish is overridden so that leaving asks for confirmation.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.controller_cg.ComplaintController;
import com.raldefen.onlinefinance.im.model.ComplainPictureItem;
import com.raldefen.onlinefinance.im.model.ComplantMdl;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ScrollViewListView;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ELayout(Layout = R.layout.activity_complain)
public class ComplainActivity extends BelvoRiaBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	@EWidget(id = R.id.layChatRecord)
	private RelativeLayout chatRecordLayout;
	@EWidget(id = R.id.layPicture)
	private RelativeLayout pictureLayout;
	@EWidget(id = R.id.tvChatRecord)
	private TextView chatRecordText;
	@EWidget(id = R.id.tvPicture)
	private TextView pictureText;
	@EWidget(id = R.id.tvNum)
	private TextView numText;
	@EWidget(id = R.id.edtContent)
	private EditText contentEdit;
	/**
	 * The submit button lives in the shared title bar, so it is looked up inside titleView rather
	 * than the page body.
	 */
	@EWidget(id = R.id.right_btn, parentId = R.id.titleView)
	private Button submitButton;
	@EWidget(id = R.id.lvCause)
	private ScrollViewListView causeListView;

	/**
	 * Request codes passed to changeViewForResult and matched in onNiWooActivityResult to tell the
	 * chat record result from the picture result.
	 */
	private static final int REQUEST_CHAT_RECORD = 0x65;
	private static final int REQUEST_PICTURE = 0x66;
	private List<String> causes = null; // 原因
	/** 聊天记录 */
	private ArrayList<ComplantMdl> chatMessages = null;
	/** 图片 */
	private ArrayList<ComplainPictureItem> pictures = new ArrayList<ComplainPictureItem>();
	private ComplaintController controller; // 控制器
	private int imId; // 被举报人的IM ID
	private int complainType; // 举报类型
	/**
	 * Marks that no reason is chosen; commit refuses to submit while selectedPosition equals it.
	 */
	public static final int NONE = -1;
	/** 被选中的位置 */
	private int selectedPosition = NONE;
	/**
	 * Built by commit from chatMessages and pictures and read when the confirm callback sends the
	 * complaint; each stays null when its list is empty.
	 */
	private long msgIds[]; // 消息ID数组
	private String pictureUrls[]; // 图片服务器地址

	private String nickName = "";// 被举报人的昵称
	private String reportContent = ""; // 举报的内容
	/**
	 * Restored and forwarded to the chat record screen only when fromChat is true.
	 */
	private int position = -1;// 点击item的位置
	public static final String EXTRA_IS_FROM_CHAT = "isFromChat";
	/**
	 * Read from the isFromChat extra; when true the chat record label starts with the passed
	 * report content and the chat record screen is opened in select mode.
	 */
	private boolean fromChat = false;

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);

		// On first launch the intent extras use the same keys as the saved state.
		// onSaveInstanceState also writes the chosen reason, messages and pictures.
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras(); // 如果状态为空则从Intent中恢复数据
		}

		if (savedInstanceState != null) { // 恢复数据
			fromChat = savedInstanceState.getBoolean(EXTRA_IS_FROM_CHAT, false);
			imId = savedInstanceState.getInt("mid");
			nickName = savedInstanceState.getString("nickName", "");
			complainType = savedInstanceState.getInt("complain_type");
			// jubao and position are read only on the chat entry path, so other callers do not
			// need to supply them.
			if (fromChat) {
				reportContent = (String) savedInstanceState.getSerializable("jubao");
				position = (Integer) savedInstanceState.getSerializable("position");
			}
			selectedPosition = savedInstanceState.getInt("selected_position", NONE);
			chatMessages = (ArrayList<ComplantMdl>) savedInstanceState.getSerializable("chat_messages");
			// The null check keeps the empty list created at declaration, so pictures.size() below
			// always has a list to work on after this block.
			if (savedInstanceState.getSerializable("chosen_pictures") != null) {
				pictures = (ArrayList<ComplainPictureItem>) savedInstanceState.getSerializable("chosen_pictures");
			}

		}
		// 如果从聊天界面跳转过来，则显示传入的举报内容
		if (fromChat) {
			chatRecordText.setText(reportContent);
		}
		// A non-empty message list replaces the report content label; for example three chosen
		// messages show 3条消息. commit later treats this label text as the evidence check.
		if (chatMessages != null && chatMessages.size() > 0) {
			chatRecordText.setText(chatMessages.size() + "条消息");
		}
		if (pictures.size() > 0) {
			pictureText.setText(pictures.size() + "张图片");
		}

		controller = new ComplaintController(mediatorName);
		// Reasons come from the complain_information string array, and their order fixes the id
		// that getReasonId sends.
		causes = new ArrayList<String>();
		causes.addAll(Arrays.asList(getResources().getStringArray(
				R.array.complain_information)));

		String titleStr = getString(R.string.common_submit);

		submitButton.setText(titleStr);
		submitButton.setVisibility(View.VISIBLE);
		submitButton.setOnClickListener(this);

		chatRecordLayout.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);

		causeListView.setAdapter(new ComplainReasonAdapter());
		causeListView.setOnItemClickListener(this);

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the trimmed text, so leading or trailing spaces do not raise the shown
				// number; the /50 suffix is fixed text.
				int number = contentEdit.getText().toString().trim().length();
				numText.setText(number + "/50");
			}
		});
	}

	/**
	 * Turns the title bar back button into a text Cancel button by removing its icon; the null
	 * check covers layouts without btnBack.
	 */
	@Override
	protected void setBackText() {
		Button btnBack = ((Button) findViewById(R.id.btnBack));
		if (btnBack != null) {
			btnBack.setText(getString(R.string.common_cancel));
			btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Single-choice reason list: each row shows a reason with a checked or unchecked icon taken
	 * from selectedPosition, and onItemClick redraws the whole list after each tap.
	 */
	class ComplainReasonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return causes == null ? 0 : causes.size();
		}

		@Override
		public Object getItem(int position) {
			return causes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ComplainReasonHolder holder;
			// Colour, size and margins are applied only when a row is first inflated, because
			// recycled rows keep them; the holder is stored as the tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(ComplainActivity.this)
						.inflate(R.layout.item_quit_investigate_reason, parent,
								false);
				holder = new ComplainReasonHolder();
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.contentText.setTextColor(getResources().getColor(
						R.color.color_4A4E52));
				holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 12, 10, 12);
				holder.contentText.setLayoutParams(lp);

				convertView.setTag(holder);
			} else {
				holder = (ComplainReasonHolder) convertView.getTag();
			}
			// Text and icon are reset on every call because a recycled row may still show another
			// reason's state.
			holder.contentText.setText(causes.get(position));
			holder.contentText
					.setCompoundDrawablesWithIntrinsicBounds(
							selectedPosition == position ? R.drawable.ic_checked
									: R.drawable.ic_unchecked, 0, 0, 0);
			return convertView;
		}

		class ComplainReasonHolder {
			TextView contentText;
		}
	}

	/**
	 * Uses the same keys that initView reads, so a recreated screen restores through the same code
	 * path as the first launch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mid", this.imId);
		outState.putInt("complain_type", complainType);
		outState.putString("nickName", nickName);
		outState.putBoolean(EXTRA_IS_FROM_CHAT, fromChat);
		outState.putString("jubao", reportContent);
		outState.putInt("position", position);
		outState.putInt("selected_position", selectedPosition);
		outState.putSerializable("chat_messages", chatMessages);
		outState.putSerializable("chosen_pictures", pictures);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHandBack(Object data, int msgTag) {
		super.onHandBack(data, msgTag);

		// The progress indicator is hidden for every reply tag; only tag 1999 goes on to open the
		// dialog.
		dismissProgress();
		if (msgTag == 1999) { // 举报提交成功
			CommonDialog.create(ComplainActivity.this, CDialogType.C_TYPE_TEXT)
					.setTitleNoBottom(true)
					.setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip280))
					.setListener(new DialogCallback(){

						@Override
						public boolean okBtnClick(CommonDialog dialog) {
							return super.okBtnClick(dialog);
						}

						@Override
						public boolean cancelBtnClick(CommonDialog dialog) {
							return super.cancelBtnClick(dialog);
						}

						@Override
						public void dismissed(CommonDialog dialog) {
							// Calls the superclass finish directly to skip the give-up
							// confirmation that this class's own finish shows.
							ComplainActivity.super.finish();
							super.dismissed(dialog);
						}
					})
					.showWithText("您的举报已提交审核", "我们会尽快处理，感谢您的支持！", "确定", null);
		}
	}

	/**
	 * Every exit through finish first asks whether to abandon the report; only the confirm
	 * callback really closes the screen.
	 */
	@Override
	public void finish() {
		DialogUtil.showDialogTips(this, false, "您确定放弃本次举报？", "确定",
				new DialogUtil.OnConfirmListener() {

					@Override
					public void confirm(String string) {
						ComplainActivity.super.finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layChatRecord:// 聊天记录
			// Arguments for the chat record picker; the current selection is passed back in as
			// default_message_list.
			Bundle bundle = new Bundle();
			bundle.putInt("mid", imId);
			if (fromChat) {// 如果是从聊天界面进入，添加当前点击的position
				bundle.putInt("position", position);
			}
			bundle.putString("nickName", nickName);
			// complainType 2 or 3 opens the picker in group chat mode; every other value uses
			// single chat.
			if (complainType == 2 || complainType == 3) {
				bundle.putInt("chat_type",
						MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());// 群聊
			} else {
				bundle.putInt("chat_type",
						MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());// 單聊
			}
			bundle.putSerializable("default_message_list", chatMessages);
			if (fromChat) {// 如果是从聊天界面进入，传入isSelect
				bundle.putBoolean("isSelect", true);
			}
			changeViewForResult(ActComplaint.class, bundle,
					REQUEST_CHAT_RECORD);
			break;
		case R.id.layPicture:// 图片
			Bundle pictureBundle = new Bundle();
			// The current picture list goes to the picture screen, and the result is read back
			// under the same picture_list key.
			pictureBundle.putSerializable("picture_list", pictures);
			changeViewForResult(ComplainPictureActivity.class, pictureBundle,
					REQUEST_PICTURE);
			break;
		case R.id.right_btn:
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onNiWooActivityResult(requestCode, resultCode, data);

		// Cancelled results leave the current messages and pictures untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHAT_RECORD:
				if (data != null) {
					if (data.getExtras() != null) {
						chatMessages = (ArrayList<ComplantMdl>) data
								.getExtras().getSerializable("data");

						// An empty returned list clears the label, which also makes it count as no
						// evidence in commit.
						if (chatMessages != null && chatMessages.size() > 0) {
							chatRecordText.setText(chatMessages.size() + "条消息");
						} else {
							chatRecordText.setText("");
						}
					}
				}
				break;

			case REQUEST_PICTURE:
				if (data != null) {
					pictures = (ArrayList<ComplainPictureItem>) data
							.getSerializableExtra("picture_list");

					if (pictures.size() > 0) {
						pictureText.setText(pictures.size() + "张图片");
					} else {
						pictureText.setText("");
					}
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Tapping the chosen row again clears the choice: with row 2 chosen, a tap on 2 sets NONE,
	 * while a tap on 3 moves the choice to 3.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int oldPosition = selectedPosition;
		selectedPosition = position;
		if (oldPosition != NONE && oldPosition == selectedPosition) {
			selectedPosition = NONE;
		}
		((ComplainReasonAdapter) parent.getAdapter()).notifyDataSetChanged();
	}

	/** 获取原因的ID */
	private int getReasonId() {
		// Ids are list positions plus one: the first reason, at position 0, is sent as 1.
		return selectedPosition + 1;
	}

	/** 提交申请 */
	private void commit() {
		if (selectedPosition == NONE) {
			ToastUtil.showToast("请先选择举报原因");
			return;
		}
		// Evidence is judged from the two labels, not the lists, so report content passed in from
		// chat counts as a chat record even with no chosen messages.
		if (StringUtil.isEmpty(pictureText.getText().toString())
				&& StringUtil.isEmpty(chatRecordText.getText().toString())) {
			ToastUtil.showToast("图片证据与聊天记录至少填写一项");
			return;
		}
		final String content = contentEdit.getText().toString().trim();
		// 清除上次提交时留下的数据
		msgIds = null;
		pictureUrls = null;
		// Resetting first means an emptied list sends null instead of the arrays from an earlier
		// attempt; each message adds its msgId in list order.
		if (chatMessages != null && chatMessages.size() > 0) {
			msgIds = new long[chatMessages.size()];
			for (int i = 0; i < chatMessages.size(); i++) {
				msgIds[i] = chatMessages.get(i).getMsgId();
			}
		}

		// Each picture adds its server URL, in list order.
		if (pictures != null && pictures.size() > 0) {
			pictureUrls = new String[pictures.size()];
			for (int i = 0; i < pictures.size(); i++) {
				pictureUrls[i] = pictures.get(i).getPictureServerUrl();
			}
		}

		// content is captured now, but msgIds and pictureUrls are read from the fields when the
		// user confirms; progress is shown right after the request is started.
		DialogUtil.showDialogTips(this, false, "您确定举报？", "确定",
				new DialogUtil.OnConfirmListener() {

					@Override
					public void confirm(String string) {
						// 调用提交接口
						controller.sendComplaint(getReasonId(), complainType,
								content, imId, msgIds, pictureUrls, null);
						showProgress("");
					}
				});
	}
}
