/*
 * Shows a paged list of notices. setData replaces the contents and appendData adds the next page,
 * and each is followed by notifyDataSetChanged so the ListView redraws. The adapter copies entries
 * into its own list, so later changes to the caller's lists do not reach it. getView colors each
 * row by read state and shows an icon and a marker view for notices whose stick flag is 1.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.operate.NoticeListBean.NoticeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表适配器
 **/
public class BelvoriaNoticeAdapter extends BaseAdapter {

    /**
     * Starts empty and is never replaced, only cleared or added to.
     */
    private List<NoticeBean> mList = new ArrayList<NoticeBean>();
    private Context mContext;

    public BelvoriaNoticeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for positions past the end instead of throwing.
        return mList != null && mList.size() > position ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 刷新数据
     */
    public void setData(List<NoticeBean> list) {
        // Clearing before adding makes this a full replacement, unlike appendData.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     */
    public void appendData(List<NoticeBean> list) {
        // Adds to the end and keeps earlier pages, so existing rows keep their positions.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeBean list = mList.get(position);
        NoticeItemHolder holder;
        // A row is reused only when its tag holds a holder of this adapter's type.
        if (convertView != null && convertView.getTag() instanceof NoticeItemHolder) {
            holder = (NoticeItemHolder) convertView.getTag();
        } else {
            holder = new NoticeItemHolder();
            // Inflated with a null parent, so the item layout's root does not receive layout
            // params from a parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_belvoria_notice_item, null);
            holder.newIconView = (ImageView) convertView.findViewById(R.id.iv_newst);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.mView =convertView.findViewById(R.id.view_item);
        }
        // Read notices use lighter colors (999999 title, CCCCCC time); unread ones use a darker
        // 404040 title and a 999999 time.
        if (list.isRead()) {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.color_CCCCCC));
        } else {
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.color_404040));
            holder.timeView.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        holder.titleView.setText(list.getNoticeTitle());
        holder.timeView.setText(list.getNoticeTime());
        // A stick flag of 1 shows both the icon and the extra item view.
        if (list.getIsStick() == 1) {
            holder.newIconView.setVisibility(View.VISIBLE);
            holder.mView.setVisibility(View.VISIBLE);
        }
        return convertView;

    }

    /**
     * Holds the four views of one notice row.
     */
    class NoticeItemHolder {
        private ImageView newIconView;
        private TextView titleView;
        private TextView timeView;
        private View mView;
    }
}
