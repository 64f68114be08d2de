/*
 * Lists the child records of one bill project, each showing time, title, status and a signed
 * amount colored by its sign, with a divider under every row except the last. The amount in the
 * first row plays a scale animation once, tracked by a flag on the bean. Tapping any row opens the
 * bill detail screen with that record's id and the source type given at construction.
 * BillProjectAdapter creates one of these for an expanded row and fills it through refreshData.
 */
package com.raldefen.onlinefinance.ui.activity.my.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bill.BillProjectChildBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;

import java.util.Date;
import java.util.List;

public class BillProjectChildAdapter extends BaseAdapter {
    private List<BillProjectChildBean> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Passed unchanged to the bill detail screen on every row click.
     */
    private String mSourceType;

    public BillProjectChildAdapter(Context context, String sourceType) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mSourceType = sourceType;
    }

    /**
     * Appends to the list already held, which is the first list passed, kept by reference; null or
     * empty input is ignored.
     */
    public void setData(List<BillProjectChildBean> list) {
        if (list != null && !list.isEmpty()) {
            if (mList == null) {
                this.mList = list;
            } else {
                this.mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the list; null or empty gives zero rows.
     */
    public void refreshData(List<BillProjectChildBean> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList == null || mList.isEmpty()) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return getChild(position);
    }

    public BillProjectChildBean getChild(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_bill_project_child, parent, false);
            holder.timeView = (TextView) convertView.findViewById(R.id.a_time);
            holder.titleView = (TextView) convertView.findViewById(R.id.a_title);
            holder.statusView = (TextView) convertView.findViewById(R.id.a_status);
            holder.amountView = (TextView) convertView.findViewById(R.id.a_money);
            holder.bottomLine = convertView.findViewById(R.id.a_bottom_line);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The bottom divider is hidden on the last row and shown on all others. It is set on every
        // bind because rows are recycled.
        if (position == mList.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);

        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        final BillProjectChildBean child = getChild(position);

        holder.titleView.setText(child.title);
        holder.statusView.setText(child.statusDesc);
        // Positive amounts get a "+" prefix and one color, zero shows a plain "0" in a neutral
        // color, and negative amounts are formatted without an added prefix in a third color.
        if (child.amount > 0) {
            holder.amountView.setTextColor(Color.parseColor("#1FBA66"));
            holder.amountView.setText("+" + Tools.formatNumberSplit(child.amount));
        } else if (child.amount == 0) {
            holder.amountView.setTextColor(Color.parseColor("#404040"));
            holder.amountView.setText("0");
        } else {
            holder.amountView.setTextColor(Color.parseColor("#FF714B"));
            holder.amountView.setText(Tools.formatNumberSplit(child.amount));
        }

        // Same rule as the parent list: a creation time from today shows the "today" prefix and
        // HH:mm, any other day shows yyyy-MM-dd HH:mm.
        Date createDate = new Date(child.createTime);
        if (DateUtil.isToday(createDate)) {
            holder.timeView.setText("今天\t" + DateUtil.date2Str(createDate, "HH:mm"));
        } else {
            holder.timeView.setText(DateUtil.date2Str(createDate, "yyyy-MM-dd HH:mm"));
        }

        // The flag lives on the bean, not the view, so scrolling back or building a new adapter
        // over the same beans does not replay the animation.
        if (position == 0 && !child.isShowAnim()) {
            playScaleAnimation(holder.amountView);
            child.setShowAnim(true);
        }
        // The listener is replaced on every bind, so a recycled row opens the bill it now shows;
        // billId is concatenated with an empty string to pass it as text.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.uiBillDetails(mContext, child.billId + "", mSourceType, null);
            }
        });
        return convertView;
    }

    /**
     * Scales X and Y together from 0 up to 2 and back to 1 over 1000 ms with deceleration, so the
     * amount pops in larger than its final size and then settles.
     */
    private void playScaleAnimation(TextView view) {
        AnimatorSet scaleAnimation = new AnimatorSet();
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0F, 2F, 1F);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0F, 2F, 1F);
        scaleAnimation.setDuration(1000);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        scaleAnimation.setInterpolator(interpolator);
        scaleAnimation.play(animatorScaleX).with(animatorScaleY);
        scaleAnimation.start();
    }

    private class ViewHolder {
        TextView timeView;
        TextView titleView;
        TextView statusView;
        TextView amountView;
        View bottomLine;

    }
}
