/*
 * Shows the new-friend inbox: follow notices, friend and group-join requests, phone contacts and
 * other notices, each row with an avatar, nickname, optional group line, verification text and an
 * action button. getView picks the texts and button from the bean's numeric type, reading the
 * friend cache to tell whether a follower is already followed back. setButtonState maps two flags
 * onto the button's label and enabled state. Every row's button carries its bean as tag and shares
 * the one click listener passed in, which decides what a tap does.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class NewFriendsAdapter extends ArrayAdapter<NewFriendsBean> {
    /**
     * One loader and display config serve every row; avatars get 12 px rounded corners and show
     * the avatar drawable while loading and on failure.
     */
    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;
    private List<NewFriendsBean> friends;
    private View.OnClickListener clickListener;

    public NewFriendsAdapter(Context context, int textViewResourceId, List<NewFriendsBean> friends, View.OnClickListener clickListener) {
        super(context, textViewResourceId, friends);
        this.friends = friends;
        this.clickListener = clickListener;
        bitmapLoader = FinalBitmap.create(context);
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setCornerPx(12);
    	displayConfig.setLoadfailBitmapRes(R.drawable.avater);
    	displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    /**
     * Empties the adapter through clear, appends the given items to the list passed to the
     * constructor, then redraws.
     */
    public void refreshData(List<NewFriendsBean> friends) {
        clear();
        this.friends.addAll(friends);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewFriendViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_new_friend_item, parent, false);
            holder = new NewFriendViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_headview);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.groupInfo = (TextView) convertView.findViewById(R.id.tv_group_info);
            holder.verifyInfo = (TextView) convertView.findViewById(R.id.tv_verify_info);
            holder.button = (Button) convertView.findViewById(R.id.btn);
            convertView.setTag(holder);
        } else {
            holder = (NewFriendViewHolder) convertView.getTag();
        }
        NewFriendsBean friend = getItem(position);
        try {
            holder.nickName.setText(friend.getNickName());
            // Hidden on each bind because a recycled row may still show it from a request row;
            // types 303 and 202 turn it back on.
            holder.groupInfo.setVisibility(View.GONE);
            bitmapLoader.display(holder.avatar, friend.getUserAvatar(), displayConfig);
            // Resets the verification text's top margin on each bind, because type 101 enlarges it
            // and a recycled row would otherwise keep the larger gap.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.verifyInfo.getLayoutParams();
            lp.topMargin = Tools.px2dip(1.0F);
            holder.verifyInfo.setLayoutParams(lp);
            
            switch (friend.getType()) {
                case 101:
                    LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) holder.verifyInfo.getLayoutParams();
                    leftParams.topMargin = Tools.dip2px(10.0F);
                    holder.verifyInfo.setLayoutParams(leftParams);
                    holder.verifyInfo.setText("关注了你");
                    // A follower counts as already followed back when the cache holds that user id
                    // with state 1; the button then shows the disabled followed label.
                    UserInfo info = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), friend.getUserId());
                    if (info != null && info.getState() == 1) {
                        setButtonState(holder.button, true, false);
                    } else {
                    	// Otherwise the follow button stays enabled unless the notice is marked
                    	// invalid.
                    	if(!friend.isInvalid()){
                    		setButtonState(holder.button, true, true);
                    	}else {
                    		setButtonState(holder.button, true, false);
						}
                    }
                    break;
                case 303:
	        		holder.groupInfo.setVisibility(View.VISIBLE);
	                holder.groupInfo.setText(friend.getExtensStr());
	                if(!StringUtil.isEmpty(friend.getMsg())){
	                	holder.verifyInfo.setText(friend.getMsg());
	                }else {
	                	holder.verifyInfo.setText("暂无验证信息！");
	                }
                    // Request rows use the accept labels: enabled while the request is still
                    // valid, disabled with the added label once invalid.
                    setButtonState(holder.button, false, friend.isInvalid()? false:true);
                    break;
                case 202://群加入申请列表
                	holder.groupInfo.setVisibility(View.VISIBLE);
                    holder.groupInfo.setText("申请加入群  " + friend.getgName());
                    if(!StringUtil.isEmpty(friend.getMsg())){
	                	holder.verifyInfo.setText(friend.getMsg());
	                }else {
	                	holder.verifyInfo.setText("暂无验证信息！");
	                }
                    setButtonState(holder.button, false,  friend.isInvalid()? false:true);
                    break;
                case 404://添加手机联系人
                    holder.verifyInfo.setText("手机联系人:" + friend.getExtensStr());
                    break;
                case 505:
                	holder.verifyInfo.setText(friend.getMsg());
                	setButtonState(holder.button, false, friend.isInvalid()? false:true);
                    break;
                default:
                    // Types not listed above get no action button.
                    holder.button.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The shared click listener reads the row's bean from this tag to know which entry was
        // tapped.
        holder.button.setTag(friend);
        holder.button.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * Always makes the button visible. isFriend selects the follow labels, otherwise the accept
     * labels; isClickable selects the enabled action label or the disabled done label. Example:
     * (false, true) gives an enabled accept button, (true, false) a disabled followed one.
     */
    private void setButtonState(Button button, boolean isFriend, boolean isClickable) {
        button.setVisibility(View.VISIBLE);
        if (isFriend) {
            if (isClickable) {
                button.setText("+ 关注");
                button.setEnabled(true);
            } else {
                button.setText("已关注");
                button.setEnabled(false);
            }
        } else {
            if (isClickable) {
                button.setText("同 意");
                button.setEnabled(true);
            } else {
                button.setText("已添加");
                button.setEnabled(false);
            }
        }
    }

    class NewFriendViewHolder {
        CircleImageView avatar;
        TextView nickName;
        TextView groupInfo;
        TextView verifyInfo;
        Button button;
    }
}
