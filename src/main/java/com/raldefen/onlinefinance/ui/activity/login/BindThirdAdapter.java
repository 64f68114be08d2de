/*
 * Supplies an AdapterView with one row per MyBindThirdBean, each showing a platform icon, an
 * account label built from the third-party nickname, and a status view. Rows are recycled through
 * a ViewHolder kept in the row view's tag. Taps on a row's status view are passed, with that row's
 * position, to the OnStatusClickListener given to the constructor.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

import java.util.ArrayList;
import java.util.List;

public class BindThirdAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyBindThirdBean> beans;
    private OnStatusClickListener listener;

    public BindThirdAdapter(Context context, List<MyBindThirdBean> beans, OnStatusClickListener listener) {
        this.mContext = context;
        this.beans = beans;
        // A null list becomes an empty list, so getCount returns 0 and getItem and getView never
        // see a null list.
        if (this.beans == null){
            this.beans = new ArrayList<>();
        }
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the data.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        MyBindThirdBean bean = beans.get(position);
        // Only a new row is inflated and its children looked up; a recycled row reuses the holder
        // saved in its tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_my_bindplam, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.ivThirdImage);
            viewHolder.account = (TextView) view.findViewById(R.id.tvAccount);
            viewHolder.status = (TextView) view.findViewById(R.id.tvStatus);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.status.setVisibility(View.VISIBLE);
        // A platform id other than 1, 2 or 3 leaves the account text empty and sets no icon.
        String accountStr = "";
        // 平台：1 QQ，3 微博，2 微信
        if (bean.getPlatformId() == 1) {
            viewHolder.icon.setBackgroundResource(R.drawable.icon_qq);
            accountStr = "QQ号：" + bean.getThirdNickName();
        } else if (bean.getPlatformId() == 3) {
            viewHolder.icon.setBackgroundResource(R.drawable.icon_sina);
            accountStr = "微博号：" + bean.getThirdNickName();
        } else if (bean.getPlatformId() == 2) {
            viewHolder.icon.setBackgroundResource(R.drawable.icon_wechat);
            accountStr = "微信号：" + bean.getThirdNickName();
        }

        viewHolder.account.setText(accountStr);

        // A fresh listener is attached on every bind, so a recycled status view reports the
        // position it currently shows, not the one it was created for.
        viewHolder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onStatusClick(position, view);
            }
        });
        return view;
    }


    final class ViewHolder {
        ImageView icon;
        TextView account;
        TextView status;
    }

    public interface OnStatusClickListener {
        void onStatusClick(int position, View view);
    }
}
