/*
 * Shows nearby users, one row each with avatar, distance, nickname, signature and status icons for
 * gender, identity, guarantee level and borrower state. The list is kept by reference through
 * setData and exposed through getList, and getCount, getItem and getView all read it. Row views
 * are reused through a holder, so getView sets every icon on every bind. Each branch writes a
 * value, so nothing from a previous user carries over.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.UserDetailInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人适配器
 */
public class NearbyUserAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;
    private List<UserDetailInfo> list;

    public void setData(List<UserDetailInfo> list)
    {
        // Null becomes an empty list. There is no append method, and setData does not call
        // notifyDataSetChanged, so the view refreshes only when the caller asks.
        this.list = (list == null) ? new ArrayList<UserDetailInfo>() : list;
    }

    public NearbyUserAdapter(Context context,List<UserDetailInfo> list) {
        setData(list);
        inflater=LayoutInflater.from(context);
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setCornerPx(12);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    /**
     * Returns the same list the adapter reads, not a copy, so changes made through it show up once
     * the view is refreshed.
     */
    public List<UserDetailInfo> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order, not the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NearbyUserViewHolder holder;
        if(convertView==null){
            // Inflated without a parent, so the list view does not supply layout parameters for
            // the row root.
            convertView=inflater.inflate(com.raldefen.onlinefinance.R.layout.list_item_nearby,null);
            holder = new NearbyUserViewHolder();

            holder.avatar=(CircleImageView)convertView.findViewById(com.raldefen.onlinefinance.R.id.civ_head_image);
            holder.locationText=(TextView)convertView.findViewById(com.raldefen.onlinefinance.R.id.tv_location);
            holder.nameText=(TextView)convertView.findViewById(com.raldefen.onlinefinance.R.id.tv_nearby_name);
            holder.genderIcon=(ImageView)convertView.findViewById(com.raldefen.onlinefinance.R.id.iv_gender);
            holder.identifyIcon=(ImageView)convertView.findViewById(com.raldefen.onlinefinance.R.id.iv_identify);
            holder.guaranteeIcon=(ImageView)convertView.findViewById(com.raldefen.onlinefinance.R.id.iv_guarantee);
            holder.borrowerIcon=(ImageView)convertView.findViewById(com.raldefen.onlinefinance.R.id.iv_borrower);
            holder.signText=(TextView)convertView.findViewById(com.raldefen.onlinefinance.R.id.tv_sign);

            convertView.setTag(holder);
        }else
            holder=(NearbyUserViewHolder)convertView.getTag();


        UserDetailInfo userDetailInfo=list.get(position);
        //设置头像
        bitmapLoader.display(holder.avatar, userDetailInfo.getAvatar(), displayConfig);

        // An empty distance leaves the label blank; otherwise the suffix is appended, so "1km"
        // becomes "1km以内".
        holder.locationText.setText(StringUtil.isEmpty(userDetailInfo.getDistance())?"":userDetailInfo.getDistance()+"以内");
        holder.nameText.setText(StringUtil.doEmpty(userDetailInfo.getNickName()));
        holder.signText.setText(StringUtil.doEmpty(userDetailInfo.getIntrolduction()));

        // Gender 1 picks the male icon and 2 the female icon. Any other value clears the
        // background, so a recycled row does not keep the previous user's icon.
        if(userDetailInfo.getGender()==1)
            holder.genderIcon.setBackgroundResource(com.raldefen.onlinefinance.R.drawable.my_icon_male);
        else if(userDetailInfo.getGender()==2)
            holder.genderIcon.setBackgroundResource(com.raldefen.onlinefinance.R.drawable.my_icon_female);
        else
            holder.genderIcon.setBackgroundDrawable(null);

        // The identity icon shows only when the identity value is exactly 1.
        holder.identifyIcon.setVisibility(userDetailInfo.getIdentity()==1? View.VISIBLE:View.GONE);
        // Made visible first because the branch below may hide it, and a recycled row could still
        // be hidden from an earlier bind.
        holder.guaranteeIcon.setVisibility(View.VISIBLE);

        // A micro-company user gets the company badge whatever the guarantee value. Otherwise,
        // guarantee 1 picks icon_medal_guarantee_x, both 2 and 3 pick icon_medal_guarantee_d, and
        // any other value hides the icon.
        if(userDetailInfo.isMicroCompany()){
            holder.guaranteeIcon.setImageResource(com.raldefen.onlinefinance.R.drawable.guarantee_confirm_company);
        }
        else
            if (userDetailInfo.getGuarantee() == 1) {
                holder.guaranteeIcon.setImageResource(com.raldefen.onlinefinance.R.drawable.icon_medal_guarantee_x);
            } else if (userDetailInfo.getGuarantee() == 2) {
                holder.guaranteeIcon.setImageResource(com.raldefen.onlinefinance.R.drawable.icon_medal_guarantee_d);
            } else if (userDetailInfo.getGuarantee() == 3) {
                holder.guaranteeIcon.setImageResource(com.raldefen.onlinefinance.R.drawable.icon_medal_guarantee_d);
            }else {
                holder.guaranteeIcon.setVisibility(View.GONE);
            }


        // The borrower icon shows only when getBorrwer returns 1.
        holder.borrowerIcon.setVisibility(userDetailInfo.getBorrwer()==1? View.VISIBLE:View.GONE);

        return convertView;
    }

    @SuppressWarnings("UnusedDeclaration")
    class NearbyUserViewHolder {
        CircleImageView avatar;     //头像
        ImageView genderIcon;       //性别
        TextView nameText;          //用户昵称
        TextView locationText;      //距离
        ImageView identifyIcon;     //是否身份认证
        ImageView guaranteeIcon;    //担保图标
        ImageView borrowerIcon;     //借款者
        TextView signText;          //签名
    }
}
