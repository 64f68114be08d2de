/*
 * Lists the investors on a bid's detail page, one row per InvestPlanBean.ItemsBean. Each row shows
 * an avatar, a nickname with a gender icon, the amount, the time and, for some rows, a score.
 * setData appends a page to the list and refreshData replaces its contents; both ignore null or
 * empty input. Avatars load through FinalBitmap using one shared config that shows the default
 * avatar while loading and on failure.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bid.InvestPlanBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class MarkDetailInvestAdapter extends BaseAdapter {
    /**
     * The first non-empty list passed in is stored by reference. Later appends and clears
     * therefore act on that same list object.
     */
    private List<InvestPlanBean.ItemsBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private BitmapDisplayConfig displayConfig;
    private FinalBitmap bitmapLoader;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    class ViewHolder {
        CircleImageView avatarView;
        TextView nicknameView;
        TextView scoreView;
        TextView amountView;
        TextView timeView;
    }

    public MarkDetailInvestAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        bitmapLoader = FinalBitmap.create(mContext);
        // The config is built once with a corner radius of 6 and reused for every row's avatar
        // load.
        displayConfig = bitmapLoader.loadDefautConfig();
        displayConfig.setCornerPx(6);
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    /**
     * Appends a page. For example, two calls with 10 items each give 20 rows. A later empty or
     * null page leaves the 20 and skips the refresh.
     */
    public void setData(List<InvestPlanBean.ItemsBean> list) {
        if (list != null && !list.isEmpty()) {
            if (mList == null) {
                mList = list;
            } else {
                mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list contents. An empty or null list leaves the old rows showing, so this
     * cannot clear the list.
     */
    public void refreshData(List<InvestPlanBean.ItemsBean> list) {
        if (list != null && !list.isEmpty()) {
            if (mList == null) {
                mList = list;
            } else {
                mList.clear();
                mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getItemAt is never reached for an empty
        // adapter.
        return mList != null && !mList.isEmpty() ? mList.size() : 0;
    }

    public InvestPlanBean.ItemsBean getItemAt(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_mark_detail_invest, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.a_avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.a_nickname);
            holder.scoreView = (TextView) convertView.findViewById(R.id.a_score);
            holder.amountView = (TextView) convertView.findViewById(R.id.a_money);
            holder.timeView = (TextView) convertView.findViewById(R.id.a_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvestPlanBean.ItemsBean bean = getItemAt(position);

        // Gender 1 gets the boy icon; every other value gets the girl icon.
        if (bean.investorGender == 1) {
            holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_boy, 0);
        } else {
            holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_girl, 0);
        }
        holder.nicknameView.setText(bean.investorNickName);

        // The int cast truncates, so an amount of 99.9 would show as 99元.
        holder.amountView.setText((int) bean.amount + "元");
        holder.timeView.setText(DateUtil.formatStr(bean.investTime, "yyyy/MM/dd HH:mm:ss"));

        // Rows with a non-zero channelCode show the default avatar, drop the gender icon set above
        // and hide the score. Only channelCode 0 rows load the remote avatar and show
        // investorBelvoriaScore with 分. Visibility is set in both branches because rows are
        // recycled.
        if (bean.channelCode != 0) {
            holder.avatarView.setImageResource(R.drawable.avater);
            holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.scoreView.setVisibility(View.GONE);
        } else {
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.scoreView.setText(String.valueOf(bean.investorBelvoriaScore) + "分");
            bitmapLoader.displayThumbnail(holder.avatarView, bean.investorHeadImage, displayConfig);
        }
        return convertView;
    }
}
