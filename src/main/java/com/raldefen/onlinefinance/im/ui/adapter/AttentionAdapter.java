/*
 * Shows a list of followed or following users, one row per AttentionInfo, with avatar, name, badge
 * icons and a follow button. getView inflates or reuses a row, caches its views in an
 * AttentionViewHolder kept as the row's tag, and hands the item to bindView, which also stores the
 * row position as the button's tag. onClick tells the two click targets apart by view id: the
 * button reports the adapter's type and that position to the ResultCallback, while a row click
 * reads the position back through the holder and opens UserInfoActivity.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.model.AttentionInfo;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;

/**
 * 关注用户列表适配器
 *
 */
public class AttentionAdapter extends ArrayAdapter<AttentionInfo> implements View.OnClickListener {
	
	/**
	 * The constructor's type is compared against these. bindView falls back to it for the button
	 * label when an item's attention status is none of 1, 2 or 3, and onClick sends it to the
	 * callback as the event code.
	 */
	public static final int TYPE_ATTENTION = 65509;  //我关注的
	public static final int TYPE_FANS  = 65510;     //关注我的
	
	private Context context;
    
	private ResultCallback callback;
    private int type;                 

	private FinalBitmap bitmapLoader;
	private BitmapDisplayConfig displayConfig;
	
    /**
	 * 构造器
	 * @param context
	 * @param users
	 */
	public AttentionAdapter(Activity context, ArrayList<AttentionInfo> users, int type, ResultCallback callback) {
		// Layout resource 0 is never used, since getView inflates adapter_attention_item itself.
		// The list is held by ArrayAdapter and read back through getItem and getCount.
		super(context, 0, users);
		this.context = context;
		this.type = type;
		bitmapLoader = FinalBitmap.create(context);
		// Avatars use the loader's default config with 12-pixel corners, and show the avater
		// drawable both while loading and on failure.
		displayConfig = bitmapLoader.loadDefautConfig();
		displayConfig.setCornerPx(12);
		displayConfig.setLoadfailBitmapRes(R.drawable.avater);
		displayConfig.setLoadingBitmapRes(R.drawable.avater);
		
		this.callback = callback;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttentionViewHolder viewHolder;
		// Only a freshly inflated row gets its views looked up and the button listener attached. A
		// recycled row gets its holder back from the tag, so every field that bindView sets must
		// be set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_attention_item, parent, false);
			viewHolder = new AttentionViewHolder();
			
			//加入缓存
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.userHeader);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
			viewHolder.genderIcon = (ImageView) convertView.findViewById(R.id.iv_sex);
			viewHolder.identifyIcon = (ImageView) convertView.findViewById(R.id.iv_identify);
			viewHolder.guaranteeIcon = (ImageView) convertView.findViewById(R.id.iv_guarantee);
			viewHolder.borrowerIcon = (ImageView) convertView.findViewById(R.id.iv_borrower);
			viewHolder.attentionButton = (Button) convertView.findViewById(R.id.btn_attention);
			viewHolder.divider = convertView.findViewById(R.id.v_divider);
			viewHolder.attentionButton.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (AttentionViewHolder) convertView.getTag();
		}
		
		AttentionInfo attentionInfo = getItem(position);
		bindView(attentionInfo, viewHolder, position);
		
		// This is set on every bind. onClick treats any clicked view other than the button as a
		// row and expects its tag to be an AttentionViewHolder.
		convertView.setOnClickListener(this);
		
		return convertView;
	}
	
	/**
	 * Each visibility is set in both branches because rows are recycled and would otherwise keep
	 * icons from an earlier item.
	 */
	private void bindView(AttentionInfo attentionInfo, AttentionViewHolder holder, int position) {
		bitmapLoader.display(holder.avatar, attentionInfo.getAvatar(), displayConfig);
		
		holder.nameView.setText(attentionInfo.getNickName());

		if(attentionInfo.getGender() == 1){    //男
			holder.genderIcon.setVisibility(View.VISIBLE);
			holder.genderIcon.setImageResource(R.drawable.my_icon_male);
		}else if(attentionInfo.getGender() == 2){ //女
			holder.genderIcon.setVisibility(View.VISIBLE);
			holder.genderIcon.setImageResource(R.drawable.my_icon_female);
		}else{                                //没有填相关信息
			holder.genderIcon.setVisibility(View.GONE);
		}
		
		if(attentionInfo.getIdentity() == 1){    //有实名认证
			holder.identifyIcon.setVisibility(View.VISIBLE);
		}else{
			holder.identifyIcon.setVisibility(View.GONE);
		}
		
		if(attentionInfo.getBorrower() == 1){	//有借款记录
			holder.borrowerIcon.setVisibility(View.VISIBLE);
		}else{
			holder.borrowerIcon.setVisibility(View.GONE);
		}
		
		//担保类型
		if(attentionInfo.getUnderwriter() == 0){      //不是担保人
			holder.guaranteeIcon.setVisibility(View.GONE);
		}else{	
			holder.guaranteeIcon.setVisibility(View.VISIBLE);
			if(attentionInfo.getIsMicroCompany() == 1){       //担保机构担保
				holder.guaranteeIcon.setImageResource(R.drawable.guarantee_confirm_company);
			}else{                                            
				if(attentionInfo.getUnderwriter() == 1){      //X级担保
					holder.guaranteeIcon.setImageResource(R.drawable.icon_medal_guarantee_x);
				}else if(attentionInfo.getUnderwriter() == 2){		//D级担保
					holder.guaranteeIcon.setImageResource(R.drawable.icon_medal_guarantee_d);
				}else if(attentionInfo.getUnderwriter() == 3){
					holder.guaranteeIcon.setImageResource(R.drawable.icon_medal_guarantee_d);
					holder.genderIcon.setVisibility(View.GONE);//不显示sex标签

				}
			}
		}
	
		//是否加关注
		holder.attentionButton.setVisibility(View.VISIBLE);
		// The item's own status decides first: 1 or 3 shows a disabled followed label, and 2 shows
		// an enabled follow label. Only when the status is something else does the list type
		// choose. For example, status 0 in a TYPE_FANS list gives an enabled follow button. With
		// neither type the button is hidden.
		if(attentionInfo.getAttentionStatus() == 1 || 
				attentionInfo.getAttentionStatus() == 3){  //已关注
			holder.attentionButton.setText("已关注");
			holder.attentionButton.setEnabled(false);
		}else if(attentionInfo.getAttentionStatus() == 2){  //没有关注
			holder.attentionButton.setText("关注");
			holder.attentionButton.setEnabled(true);
		}else if(type == AttentionAdapter.TYPE_ATTENTION){
			holder.attentionButton.setText("已关注");
			holder.attentionButton.setEnabled(false);
		}else if(type == AttentionAdapter.TYPE_FANS){
			holder.attentionButton.setText("关注");
			holder.attentionButton.setEnabled(true);
		}else{
			holder.attentionButton.setVisibility(View.GONE);
		}
		// onClick reports this position tag for a button click and reads it back for a row click.
		holder.attentionButton.setTag(position);
		// Only the last row hides its divider; for example, with 5 items that is position 4.
		if(position == getCount() - 1){
			holder.divider.setVisibility(View.GONE);
		}else{
			holder.divider.setVisibility(View.VISIBLE);
		}
	}
   
   @Override
   public void onClick(View view) {
	   // The button's listener is set only once, at inflation, but its tag is refreshed on every
	   // bind, so the tag always names the row currently shown.
	   if(view.getId() == R.id.btn_attention){    //关注
		   if(callback != null){
			   callback.onEvent(type, view.getTag());
		   }
	   }else{		//跳到个人信息
		   // The row's tag is the holder, and the holder's button carries the position set by
		   // bindView.
		   Integer position = (Integer)((AttentionViewHolder) view.getTag()).attentionButton.getTag();
		   AttentionInfo attentionInfo = getItem(position);
		   if(attentionInfo != null){
			   Intent intent=new Intent(context, UserInfoActivity.class);
			   intent.putExtra("mid", attentionInfo.getObjUserId());
			   context.startActivity(intent);
		   } 
	   } 
    }
   
    /**
     * A null observer is dropped here rather than passed to the base class, whose observable
     * rejects null.
     */
    @Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
    
    //存放控件 的ViewHolder
    class AttentionViewHolder {
    	CircleImageView avatar;
		TextView nameView;
		ImageView genderIcon;
		ImageView identifyIcon;
		ImageView guaranteeIcon;
		ImageView borrowerIcon;
		Button attentionButton;
		View divider;
	}
}
