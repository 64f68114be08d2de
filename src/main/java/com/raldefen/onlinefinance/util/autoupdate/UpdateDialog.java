/*
 * Shows an app-update prompt as a dialog fragment and tracks the download it starts. getInstance
 * packs the release notes, APK URL, force flag and version into the arguments bundle; onCreateView
 * styles the window, binds the views in initView and only then runs init, which reads that bundle
 * and fills the notes list and buttons. Pressing download swaps the buttons for a progress bar and
 * starts DownloadService with the URL and version code; updateGress then drives the bar, closing
 * the dialog at 100 percent or bringing the buttons back on failure. A forced update hides cancel
 * and makes the dialog non-cancelable.
 */
package com.raldefen.onlinefinance.util.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ListViewMaxHeight;
import com.raldefen.onlinefinance.view.RateView;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog of update app.
 */
public class UpdateDialog extends DialogFragment implements View.OnClickListener {

	private final String TAG = UpdateDialog.class.getSimpleName();

	/**
	 * Argument bundle keys; getInstance writes and init reads each of them, so both sides must
	 * keep using the same constant.
	 */
	private static final String EXTRA_VERSION_NAME = "versionName";
	private static final String EXTRA_VERSION_CODE = "versionCode";
	private static final String EXTRA_APK_URL = "apkurl";
	private static final String EXTRA_CONTENT = "content";
	private static final String EXTRA_IS_FORCE_UPDATE = "isForceUpdate";

	/**
	 * Copied from the arguments in init; mApkUrl and mVersionCode are what the download button
	 * hands to DownloadService.
	 */
	private String mContent;
	private String mApkUrl;
	private boolean isForceUpdate = false;
	private int mVersionCode;
	private String mVersionName;
	/**
	 * Set in onAttach, which runs before onCreateView, and used there to build the notes adapter.
	 */
	private Context mContext;

	private Button mDownBtn;
	private Button mCancelBtn;
	private View mcancelBtn_line;
	private View mBtnContaienr;
	private ListViewMaxHeight mListView;
	private ScrollView mScrollView;
	private MyAdapter mAdapter;
	private RateView mRateView;
	private TextView mGressTv;
	private TextView totallTv;
	private View mUpdateGressContainer;
	private TextView mTvVersionName;

	/**
	 * Use this instead of the constructor: the values go into the arguments bundle, which init
	 * reads back, so a dialog made any other way has nothing for init to read.
	 */
	public static UpdateDialog getInstance(String content,
			String downlaodUrl, boolean isForceUpdate, int latestVersionCode,
			String latestVersionName) {

		UpdateDialog dialog = new UpdateDialog();

		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_CONTENT, content);
		arguments.putString(EXTRA_APK_URL, downlaodUrl);
		arguments.putBoolean(EXTRA_IS_FORCE_UPDATE, isForceUpdate);
		arguments.putInt(EXTRA_VERSION_CODE, latestVersionCode);
		arguments.putString(EXTRA_VERSION_NAME, latestVersionName);

		dialog.setArguments(arguments);
		return dialog;
	}

	/**
	 * Constructor.
	 */
	public UpdateDialog() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog's content is set, so it comes
		// first; the transparent background lets the inflated layout draw its own shape.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getDialog().getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(android.R.style.Animation_Dialog);

		super.onCreateView(inflater, group, savedInstanceState);
		View view = inflater.inflate(R.layout.dialog_update, group, false);
		// initView must run before init, since init writes into the views that initView binds.
		initView(view);
		init();
		return view;
	}

	private void initView(View mLayout) {
		mTvVersionName = (TextView) mLayout.findViewById(R.id.tv_version_name);
		mScrollView = (ScrollView) mLayout.findViewById(R.id.scrollview);
		mListView = (ListViewMaxHeight) mLayout.findViewById(R.id.listView);
		mBtnContaienr = mLayout.findViewById(R.id.btnContainer);

		mRateView = (RateView) mLayout.findViewById(R.id.gressView);
		mGressTv = (TextView) mLayout.findViewById(R.id.gressTv);
		totallTv = (TextView) mLayout.findViewById(R.id.totalTv);
		mRateView.setBackColor(0xfff0f0f0);
		// Starts with an empty bar; progress is given against a maximum of 100, the same scale as
		// the percent text.
		mRateView.setRate(100,0);
		
			mRateView.setGradientColors(getActivity().getResources().getColor(R.color.color_1ECC6D),
					getActivity().getResources().getColor(R.color.color_1ECC6D));
		 
		mDownBtn = (Button) mLayout.findViewById(R.id.downBtn);
		mCancelBtn = (Button) mLayout.findViewById(R.id.cancelBtn);
		mcancelBtn_line = mLayout.findViewById(R.id.cancelBtn_line);
		mUpdateGressContainer = mLayout.findViewById(R.id.update_gress_container);

		mListView.setCacheColorHint(0);
		mListView.setSelector(R.color.transparent);
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);

		mDownBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

	}

	private void init() {
		Bundle arguments = getArguments();
		mContent = arguments.getString(EXTRA_CONTENT);
		mApkUrl = arguments.getString(EXTRA_APK_URL);
		// Missing keys fall back to false and 0.
		isForceUpdate = arguments.getBoolean(EXTRA_IS_FORCE_UPDATE, false);
		mVersionCode = arguments.getInt(EXTRA_VERSION_CODE, 0);
		mVersionName = arguments.getString(EXTRA_VERSION_NAME);

		mTvVersionName.setText(mVersionName);
		showContentView(mContent);
		setForceUpdate(isForceUpdate);
	}

	/**
	 * Touches the cancel views, so it only works once onCreateView has bound them. When forced,
	 * cancel and its divider are hidden and setCancelable(false) keeps back presses from closing
	 * the dialog.
	 */
	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
		if (this.isForceUpdate) {
			mCancelBtn.setVisibility(View.GONE);
			mcancelBtn_line.setVisibility(View.GONE);
			setCancelable(false);
		} else {
			mCancelBtn.setVisibility(View.VISIBLE);
			mcancelBtn_line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
			attributes.width = (int)getActivity().getResources().getDimension(R.dimen.dip300);
			getDialog().getWindow().setAttributes(attributes);
		}
	}
 
	
	/**
	 * Applies one download progress report. State 0 means the download is running: the bar and
	 * percent follow getGress, and at 100 the dialog dismisses itself. Any other state is treated
	 * as failure: the buttons and progress area are shown again, the bar changes color, and the
	 * texts become a failure notice and a resume label, so another tap on download starts the
	 * service again. Nothing happens before the views exist, and any exception is logged instead
	 * of thrown.
	 */
	public void  updateGress(UpdateCont cont){
		
			try {
				if(mRateView==null||mGressTv==null)return;
				if(cont.getState()==0){
					mRateView.setGradientColors(getActivity().getResources().getColor(R.color.color_1ECC6D),
							getActivity().getResources().getColor(R.color.color_1ECC6D));
				mRateView.setRate(100,cont.getGress());
				totallTv.setText(cont.getAllSize());
				mGressTv.setText(cont.getGress()+"%");
				if(cont.getGress()==100){
					dismiss();
				}
				}else{
					mBtnContaienr.setVisibility(View.VISIBLE);
					mUpdateGressContainer.setVisibility(View.VISIBLE);
					mRateView.setGradientColors(getActivity().getResources().getColor(R.color.color_85335b45),
							getActivity().getResources().getColor(R.color.color_85335b45));
					totallTv.setText("下载失败");
					mDownBtn.setText("继续下载");
				}
			
			} catch (Exception e) {
				Logs.logE(e);
			}
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downBtn:
			// The color reset undoes the failure color that updateGress may have set after an
			// earlier attempt.
			mRateView.setGradientColors(getActivity().getResources().getColor(R.color.color_1ECC6D),
					getActivity().getResources().getColor(R.color.color_1ECC6D));
			mBtnContaienr.setVisibility(View.GONE);
			mUpdateGressContainer.setVisibility(View.VISIBLE);
			Intent intent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
			intent.putExtra("url", mApkUrl);
			intent.putExtra("latest_version", mVersionCode);
			getActivity().startService(intent);
			break;
		case R.id.cancelBtn:
			dismiss();
			break;
		}
	}

	public boolean isShowing() {
		// False before the dialog is created or after it has been torn down.
		return getDialog() == null ? false : getDialog().isShowing();
		
	}

	/**
	 *show UpdateDialog
	 */
	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, "UpdateDialog");
	}

	/**
	 * Show contentView of dialog.
	 */
	private void showContentView(String content) {
		// Splits the release notes into one list row per line. For "a\nb" the rows are a and b;
		// String.split drops trailing empty strings, so "a\n" gives just a, and content of only
		// "\n" splits to an empty array and is shown as a single row instead. Empty or null
		// content hides the list.
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(content)) {
			if (content.contains("\n")) {
				String[] split = content.split("\n");
				if (split != null && split.length > 0) {
					for (String s : split) {
						list.add(s);
					}
				} else {
					list.add(content);
				}
			} else {
				list.add(content);
			}
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mScrollView
					.getLayoutParams();
			// More than 10 rows pins the scroll view to 300dp, converted to pixels by
			// Tools.dip2px, so long notes scroll inside the dialog; shorter lists keep the
			// layout's height.
			if (list.size() > 10) {
				layoutParams.height = Tools.dip2px(300);
				mScrollView.setLayoutParams(layoutParams);
			}
			mAdapter.refreshData(list);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		} else {
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows for the release notes; the list is null until refreshData supplies it, and getCount
	 * reports that as 0.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<String> mList;

		public MyAdapter(Context context) {
			super();
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		public void refreshData(List<String> list) {
			this.mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null || mList.isEmpty() ? 0 : mList.size();
		}

		@Override
		public String getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled rows reuse the ViewHolder stored as the view tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();

				view = mInflater.inflate(R.layout.adapter_dialog_update,
						viewGroup, false);
				holder.tvContent = (TextView) view.findViewById(R.id.content);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			String item = getItem(i);
			holder.tvContent.setText(item);

			return view;
		}

		private class ViewHolder {
			TextView tvContent;
		}
	}

}
