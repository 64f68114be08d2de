/*
 * Reports a circle post: the post arrives as a Blog under the circleData extra, and its message id
 * and author IM id become the complaint target. The user picks one reason from the same checkable
 * list as the chat report and can add a supplement. commit sends at once with complaint type 4, a
 * single message id and the Blog itself, with no pictures and no confirmation dialog. Replies come
 * back through onHandBack, whose tag 1999 opens a success dialog that closes the screen, and
 * through onException, which shows the error message.
 */
package com.raldefen.onlinefinance.im.ui.activity;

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
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.controller_cg.ComplaintController;
import com.raldefen.onlinefinance.im.model.circle.new30.Blog;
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

@ELayout(Layout = R.layout.activity_complain_circle)
public class ComplainCircleActivity extends BelvoRiaBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@EWidget(id = R.id.et_supplement)
	private EditText supplementEdit;

	@EWidget(id = R.id.tv_supplement_length)
	private TextView supplementLengthText;
	@EWidget(id = R.id.right_btn, parentId = R.id.titleview)
	private Button submitBtn;
	@EWidget(id = R.id.listview_cause)
	private ScrollViewListView listviewCause;

	private List<String> causes = null; //原因
	private ComplaintController controller; //控制器
	private long msgId; //消息的ID
	private int authorId; //被举报人的IM ID
	private Blog blog;

	public static final int NONE = -1;

	private int selectedPosition = NONE;

	/**
	 * Extra key under which callers put the Blog to report.
	 */
	public static class CircleExtraKeys {
		public static final String circleData = "circleData";
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);
		// A missing Blog closes the screen at once, and the return skips all later setup,
		// including the listeners.
		blog = (Blog) getIntent().getExtras().getSerializable(CircleExtraKeys.circleData);
		if (blog == null) {
			this.finish();
			return;
		}
		msgId = blog.getMsgId();
		authorId = blog.getAuthorImid();
		controller = new ComplaintController(mediatorName);

		// Same reason array as the chat report; list order fixes the id from getReasonId.
		causes = new ArrayList<String>();
		causes.addAll(Arrays.asList(getResources().getStringArray(
				R.array.complain_information)));

		String title = getString(R.string.common_submit);

		submitBtn.setText(title);
		submitBtn.setVisibility(View.VISIBLE);
		submitBtn.setOnClickListener(this);

		listviewCause.setAdapter(new ComplainCircleReasonAdapter());
		listviewCause.setOnItemClickListener(this);

		supplementEdit.addTextChangedListener(new TextWatcher() {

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
				// Counts the raw length including spaces, unlike the trimmed text that commit
				// sends.
				int number = s.length();
				supplementLengthText.setText(number + "/50");
			}
		});
	}
	
	@Override
	protected void setBackText() {
		Button btnBack = ((Button) findViewById(R.id.btnBack));
		if (btnBack != null) {
			btnBack.setText(getString(R.string.common_cancel));
			btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Same single-choice rendering as the chat report list: the checked icon appears only on
	 * selectedPosition and is redrawn after each tap.
	 */
	class ComplainCircleReasonAdapter extends BaseAdapter {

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
			ComplainCircleReasonHolder holder;
			// Style and margins are set once per inflated row; recycled rows reuse them through
			// the tag holder.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(ComplainCircleActivity.this).inflate(
								R.layout.item_quit_investigate_reason, parent,
								false);
				holder = new ComplainCircleReasonHolder();
				holder.contentText = (TextView) convertView
						.findViewById(R.id.tvContent);
				holder.contentText.setTextColor(getResources().getColor(
						R.color.color_4A4E52));
				holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 12, 10, 12);
				holder.contentText.setLayoutParams(lp);

				convertView.setTag(holder);
			} else {
				holder = (ComplainCircleReasonHolder) convertView.getTag();
			}
			holder.contentText.setText(causes.get(position));
			holder.contentText
					.setCompoundDrawablesWithIntrinsicBounds(
							selectedPosition == position ? R.drawable.ic_checked
									: R.drawable.ic_unchecked, 0, 0, 0);
			return convertView;
		}

		class ComplainCircleReasonHolder {
			TextView contentText;
		}
	}

	@Override
	public void onHandBack(Object data, int msgTag) {
		super.onHandBack(data, msgTag);
		dismissProgress();
		if (msgTag == 1999) { // 举报提交成功
			CommonDialog.create(ComplainCircleActivity.this, CDialogType.C_TYPE_TEXT)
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
							// This class does not override finish, so the screen closes here
							// without a confirmation.
							ComplainCircleActivity.this.finish();
							super.dismissed(dialog);
						}
					})
					.showWithText("您的举报已提交审核", "我们会尽快处理，感谢您的支持！", "确定", null);
		}
	}

	/**
	 * Every error tag hides the progress indicator and shows the given error message as a toast.
	 */
	@Override
	public void onException(int msgTag, int errorType, String errorMessage) {
		super.onException(msgTag, errorType, errorMessage);
		dismissProgress();
		ToastUtil.showToast(errorMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A second tap on the chosen row resets it to NONE; a tap on another row moves the choice
		// there.
		int oldPosition = selectedPosition;
		selectedPosition = position;
		if (oldPosition != NONE && oldPosition == selectedPosition) {
			selectedPosition = NONE;
		}
		((ComplainCircleReasonAdapter) parent.getAdapter())
				.notifyDataSetChanged();
	}

	private int getReasonId() {
		// List positions plus one: position 0 is sent as reason 1.
		return selectedPosition + 1;
	}

	/** 提交申请 */
	private void commit() {
		if (selectedPosition == NONE) {
			ToastUtil.showToast("请先选择举报原因");
			return;
		}

		// Sends immediately with type 4; the target is the post's author and its single message
		// id, and the Blog is passed along where the chat report passes null.
		String content = supplementEdit.getText().toString().trim();
		controller.sendComplaint(getReasonId(), 4, content, authorId,
				new long[]{msgId}, null, blog);
		showProgress("");
	}
}
