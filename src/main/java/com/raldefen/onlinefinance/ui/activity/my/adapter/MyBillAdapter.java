/*
 * Shows the user's bills, where the first bill of each calendar month uses a layout that carries a
 * month header with that month's total. getItemViewType asks isMonthHeader, which compares each
 * bill's month with the previous bill's. getView then picks createMonthView or createNormalView,
 * and bindItem fills the shared ViewHolder fields. Avatars use the bank logo table when a bank
 * code is present and otherwise load from the fund image URL.
 */
package com.raldefen.onlinefinance.ui.activity.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.BillInfo;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankConstant;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.Date;
import java.util.List;

/**
 * 我的账单adapter
 */
public class MyBillAdapter extends BaseAdapter {
    /**
     * ListView indexes its recycler by view type, so these ids must stay within 0 to
     * getViewTypeCount() - 1.
     */
    public static final int TYPE_NORMAL = 1;// 普通cell
    public static final int TYPE_MONTH_HEADER = 0; //带月份的cell
    private List<BillInfo> mList;
    private Context mContext;
    private LayoutInflater inflater;
    private FinalBitmap mBitmapLoader;
    private BitmapDisplayConfig mDisplayConfig;

    /**
     * Pattern used by formatMonth for the header text; it includes the year.
     */
    private final String mMonthFormat = "yyyy年MM月";

    public MyBillAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);

        mBitmapLoader = FinalBitmap.create(context);
        mDisplayConfig = mBitmapLoader.loadDefautConfig();
        mDisplayConfig.setCornerPx(6);
        mDisplayConfig.setLoadfailBitmapRes(R.drawable.avater);
        mDisplayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    public List<BillInfo> getList() {
        return mList;
    }

    public void setData(List<BillInfo> list) {
        if (list != null && !list.isEmpty()) {
            if (mList == null) {
                this.mList = list;
            } else {
                this.mList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void refreshData(List<BillInfo> list) {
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
        return getBill(position);
    }

    public BillInfo getBill(int position) {
        return mList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id comes from the bill object's hashCode, not from its position.
        return mList.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return isMonthHeader(position) ? TYPE_MONTH_HEADER : TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, 0 and 1.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // holder stays null when nothing is recycled; the create methods then build a new one.
        ViewHolder holder = null;
        View retView = null;
        if (convertView != null) {
            // Reads the holder from a recycled view; any exception during the cast falls back to a
            // new empty ViewHolder.
            try {
                holder = (ViewHolder) convertView.getTag();
            } catch (Exception e) {
                holder = new ViewHolder();
            }
        }
        // ListView hands back only a convertView of the same view type, so each create method
        // receives a view of its own layout.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MONTH_HEADER:
                retView = createMonthView(holder, convertView, parent);
                break;
            case TYPE_NORMAL:
                retView = createNormalView(holder, convertView, parent);
                break;
            default:
                retView = createNormalView(holder, convertView, parent);
                break;
        }
        // Reads the holder back from the returned view's tag, which covers both the freshly
        // inflated and the recycled case.
        ViewHolder resultHolder = (ViewHolder) retView.getTag();
        bindItem(position, resultHolder);
        return retView;
    }


    private void bindItem(int position, ViewHolder holder) {
        final BillInfo billInfo = getBill(position);
        if (billInfo == null) {
            return;
        }

        // Header rows hide the count view and remove any click listener on the month area before
        // setting the month text.
        if (isMonthHeader(position)) { //如果是头部
            String month = formatMonth(billInfo.getCreateTime());
            holder.monthCountView.setVisibility(View.GONE);
            holder.monthLayout.setOnClickListener(null);
            // A non-negative monthly total is appended after the month in the total-and-currency
            // wrapper; a negative total shows the month alone.
            if (billInfo.getMonthTotalAmount() >= 0) {
                holder.monthView
                        .setText(month + "(合计:￥ "
                                + Tools.formatNumberSplit(billInfo
                                .getMonthTotalAmount()) + ")");
            } else {
                holder.monthView.setText(month);
            }
        }
        // Runs for both view types, since both layouts hold the avatar, date, title, amount and
        // status views.
        loadAvatar(billInfo.getFundImage(), billInfo.getBankCode(), holder.avatarView);
        Date createDate = new Date(billInfo.getCreateTime());
        if (DateUtil.isToday(createDate)) {
            holder.dateView.setText("今天\t" + DateUtil.date2Str(createDate, "HH:mm"));
        } else {
            // Bills from earlier days omit the year and show MM-dd HH:mm, because the month header
            // above them carries it.
            holder.dateView.setText(DateUtil.date2Str(createDate, "MM-dd HH:mm"));
        }

        holder.tvTitle.setText(billInfo.getFundTitle());

        // Positive amounts get a "+" and one color resource, zero shows "0" in a neutral one, and
        // negative amounts are formatted without an added prefix in a third.
        if (billInfo.getFundAmount() > 0) {
            holder.amountView.setTextColor(mContext.getResources().getColor(R.color.color_29CA88));
            holder.amountView.setText("+" + Tools.formatNumberSplit(billInfo.getFundAmount()));
        } else if (billInfo.getFundAmount() == 0) {
            holder.amountView.setTextColor(mContext.getResources().getColor(R.color.color_404040));
            holder.amountView.setText("0");
        } else {
            holder.amountView.setTextColor(mContext.getResources().getColor(R.color.color_F3864A));
            holder.amountView.setText(Tools.formatNumberSplit(billInfo.getFundAmount()));
        }

        holder.statusView.setText(billInfo.getStatusDesc());
    }


    private View createNormalView(ViewHolder holder, View retView,
                                  ViewGroup parent) {
        // Inflates only when nothing is recycled; a recycled view keeps the holder passed in from
        // getView.
        if (retView == null) {
            holder = new ViewHolder();
            retView = inflater.inflate(R.layout.my_bill_list_item, parent, false);
            holder.avatarView = (CircleImageView) retView.findViewById(R.id.ivAvatar);
            holder.dateView = (TextView) retView.findViewById(R.id.tvDate);
            holder.tvTitle = (TextView) retView.findViewById(R.id.tvTitle);
            holder.amountView = (TextView) retView.findViewById(R.id.tvAmount);
            holder.statusView = (TextView) retView.findViewById(R.id.tvStatus);
        }
        retView.setTag(holder);
        return retView;
    }


    private View createMonthView(ViewHolder holder, View retView,
                                 ViewGroup parent) {
        //头部，带月份的
        if (retView == null) {
            holder = new ViewHolder();
            retView = inflater.inflate(R.layout.my_bill_list_item_with_label, parent, false);
            holder.avatarView = (CircleImageView) retView.findViewById(R.id.ivAvatar);
            holder.monthLayout = retView.findViewById(R.id.month_layout);
            holder.monthView = (TextView) retView.findViewById(R.id.tvMonth);
            holder.monthCountView = (TextView) retView.findViewById(R.id.tvMonthCount);
            holder.dateView = (TextView) retView.findViewById(R.id.tvDate);
            holder.tvTitle = (TextView) retView.findViewById(R.id.tvTitle);
            holder.amountView = (TextView) retView.findViewById(R.id.tvAmount);
            holder.statusView = (TextView) retView.findViewById(R.id.tvStatus);
        }
        retView.setTag(holder);
        return retView;
    }

    /**
     * 判断是否显示月份的标题，如果和前面的则不重复显示
     */
    boolean isMonthHeader(int position) {
        // Position 0 is always a header and positions past the end never are. Any other row is a
        // header when its bill falls in a different month from the previous one: bills from March,
        // March and April give headers at 0 and 2.
        if (position == 0) {
            return true;
        } else if (position >= mList.size()) {
            return false;
        } else {
            if (DateUtil.isSameMonth(new Date(getBill(position - 1).getCreateTime()), new Date(getBill(position).getCreateTime()))) {
                return false;
            } else {
                return true;
            }
        }
    }

    class ViewHolder {
        CircleImageView avatarView;
        TextView dateView;
        TextView tvTitle;
        TextView amountView;
        TextView statusView;

        View monthLayout;
        TextView monthView;
        TextView monthCountView;
    }

    /**
     * 加载头像
     */
    private void loadAvatar(String url, String bankCode, CircleImageView ivAvatar) {
        // A bill with a bank code shows the matching logo from BankConstant; one without loads the
        // URL through the loader with its placeholder drawables.
        if (StringUtil.isEmpty(bankCode)) {
            mBitmapLoader.displayThumbnail(ivAvatar, url, mDisplayConfig);
        } else {
            //显示银行卡的logo
            ivAvatar.setImageResource(BankConstant.getByCode(bankCode).ResourceId);
        }
    }

    /**
     * Formats epoch milliseconds with the year-and-month pattern used in the header.
     */
    public String formatMonth(long time) {
        return DateUtil.formatStr(time, mMonthFormat);
    }
}
