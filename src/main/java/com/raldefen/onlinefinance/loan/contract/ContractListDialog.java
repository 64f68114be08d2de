/*
 * Shows a dialog anchored to the bottom of the screen that lists contract titles, and opens the
 * tapped contract's URL in a web view screen. The constructor stores the caller's list. onCreate
 * styles the window and builds the list through initView, and show then stretches the window to
 * full screen width. The inner adapter reads the dialog's own list field directly rather than a
 * copy. A tap resolves a relative URL against the API base URL, notifies the optional listener,
 * starts the web view screen with the bill, title and URL, and then closes the dialog.
 */
package com.raldefen.onlinefinance.loan.contract;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.LoanPreviewContractUrlBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.loan.fastloan.bean.FastLoanBillFee;
import com.raldefen.onlinefinance.loan.fastloan.entity.FastLoanBill;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import java.util.List;

/**
 * 协议签署
 */
public class ContractListDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String CONTRACT_TITLE_1 = "还款服务委托书";
	public static final String CONTRACT_TITLE_2 = "居间借款合同";
	public static final String CONTRACT_TITLE_3 = "反担保保证合同";
	public static final String CONTRACT_TITLE_4 = "仲裁补充协议";
	public static final String CONTRACT_TITLE_5 = "示例平台借款相关协议";
	public static final String CONTRACT_TITLE_6 = "授权委托书";
	
	private Context mContext;
	private ListView mListView;
	
	/**
	 * Only the first constructor sets billFee; the other two set bill instead, which is the value
	 * forwarded to the web view screen.
	 */
	private FastLoanBillFee billFee;
	private FastLoanBill bill;
	
	/**
	 * Held by reference and read by the adapter for every row; a null list counts as zero rows.
	 */
	private List<LoanPreviewContractUrlBean> mList;
	
	private ContractAdapter adapter;
	
	/**
	 * Only the four-argument constructor sets this; otherwise it stays null and selections are not
	 * reported.
	 */
	private OnContractSelectedListener listener;

	public ContractListDialog(Context context, FastLoanBillFee billFee, List<LoanPreviewContractUrlBean> mList) {
		super(context);
		this.mContext = context;
		this.billFee = billFee;
		this.mList = mList;
	}
	
	public ContractListDialog(Context context, FastLoanBill bill, List<LoanPreviewContractUrlBean> mList) {
		super(context);
		this.mContext = context;
		this.bill = bill;
		this.mList = mList;
	}
	
	public ContractListDialog(Context context, FastLoanBill bill, List<LoanPreviewContractUrlBean> mList, OnContractSelectedListener listener) {
		super(context);
		this.mContext = context;
		this.bill = bill;
		this.mList = mList;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws; the
		// settings below make a transparent, dimmed panel at the bottom that slides in with the
		// input-method animation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Tapping the dimmed area outside the panel dismisses the dialog.
		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setWindowAnimations(android.R.style.Animation_InputMethod);
		setContentView(R.layout.dialog_protocol_sign);
		// initView looks up views from this layout, so it must run after setContentView.
		initView();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		mListView = (ListView) findViewById(R.id.d_listview);
		Button mCancelButton = (Button) findViewById(R.id.bn_cancel);
		mCancelButton.setOnClickListener(this);
		adapter = new ContractAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bn_cancel:
				dismiss();
				break;
		}
	}

	/**
	 * The first super.show() runs onCreate, so the width set here lands on the already configured
	 * window and makes the panel span the full screen width.
	 */
	public void show() {
		super.show();
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = getScreenWidth(mContext);
		getWindow().setAttributes(params);
	}
	
	/**
	 * Returns the default display's width in pixels, e.g. 1080 on a 1080×1920 screen.
	 */
	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LoanPreviewContractUrlBean contract = adapter.getContract(position);
		// A null bean at the tapped position just closes the dialog without opening anything.
		if (contract == null) {
			dismiss();
			return;
		}
		
		String url = contract.getUrl();
		// Any URL not starting with "http" counts as relative: "/contract/7" becomes the API base
		// URL followed by "/contract/7".
		if (!(url != null && url.startsWith("http"))) {
			url = ServerConfig.getApiBaseUrl() + url;
		}
		
		// The listener hears about the selection before the web view screen starts and before the
		// dialog closes.
		if(listener != null) {
			listener.onContractSelected(contract);
			
		}
		
		Intent intent = new Intent(mContext, NWWebViewActivity.class);
		
		// The bill is null when the dialog was built with the fee constructor.
		intent.putExtra("fastLoanBill", bill);
		intent.putExtra("title", contract.getTitle());
		intent.putExtra("url", url);
		
		mContext.startActivity(intent);
		
		// Dismissing after startActivity means the dialog is gone when the user comes back.
		dismiss();
	}
	
	/**
	 * Adapts the outer dialog's list to rows that show only each contract's title.
	 */
	private class ContractAdapter extends BaseAdapter {

	    private Context context;
	    private LayoutInflater mInflater;

	    public ContractAdapter(Context context) {
	        this.context = context;
	        this.mInflater = LayoutInflater.from(context);
	    }

	    @Override
	    public int getCount() {
	        // A null or empty list yields zero rows, so the ListView never asks for a row then.
	        return mList == null || mList.isEmpty() ? 0 : mList.size();
	    }

	    public LoanPreviewContractUrlBean getContract(int position) {
	    	// There is no bounds check; the ListView only asks for positions below getCount.
	    	return mList.get(position);
	    }
	    
	    @Override
	    public Object getItem(int position) {
	    	return getContract(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder = null;
	    	// Recycled rows carry their ViewHolder as the tag, so the title view is looked up once
	    	// per inflated row.
	    	if (convertView == null) {
	    		holder = new ViewHolder();
	    		convertView = mInflater.inflate(R.layout.adapter_dialog_protocol_sign, parent, false);
	    		holder.tvTitle = (TextView) convertView.findViewById(R.id.a_protocol_item);
	    		convertView.setTag(holder);
	    	} else {
	    		holder = (ViewHolder) convertView.getTag();
	    	}
			String contractTitle = getContract(position).getTitle();
			holder.tvTitle.setText(contractTitle);
	    	return convertView;
	    }
	    
		private class ViewHolder {
			TextView tvTitle;
		}
	    
	}
	
	/**
	 * Optional hook that is told which contract was tapped before its page opens.
	 */
	public interface OnContractSelectedListener {
		public void onContractSelected(LoanPreviewContractUrlBean contract);
	}

}
