/*
 * Feeds a ListView of bank rows from a list of BankTypeBean, where each row shows the bank icon
 * looked up through BankConstant, the bank name, a chosen or unchosen mark and a withholding
 * label. getView inflates a row only when no recycled view is given and keeps its child views in a
 * BankCardViewHolder stored as the row's tag. On every call it refills the row from the bean at
 * that position. setDataList swaps the backing list and asks the view to redraw, and mType decides
 * whether the choose mark appears at all.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankConstant;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;

import java.util.List;

public class BankCardListAdapter extends BaseAdapter {
    protected List<BankTypeBean> mList;
    protected Context mContext;
    /**
     * Compared with "type_support" in getView, and that value hides the choose mark on every row.
     */
    protected String mType;

    public BankCardListAdapter(Context context, List<BankTypeBean> list, String type) {
        this.mList = list;
        this.mContext = context;
        this.mType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return getBeanAt(position);
    }

    public BankTypeBean getBeanAt(int position) {
        return mList.get(position);
    }

    public void setDataList(List<BankTypeBean> list) {
        // A null list is ignored and the rows already shown stay in place.
        if (list == null) return;
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the bean's hashCode rather than from the position.
        return mList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_support_bink, parent, false);
            viewHolder = new BankCardViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was tagged onto it when it was
            // inflated.
            viewHolder = (BankCardViewHolder) convertView.getTag();
        }
        BankTypeBean bean = getBeanAt(position);
        if (bean != null) {
            // The icon resource comes from the BankConstant entry that matches the bean's
            // bankCode.
            viewHolder.bankIconView.setImageResource(BankConstant.getByCode(bean.bankCode).ResourceId);
            viewHolder.mBankName.setText(TextUtils.isEmpty(bean.bankName) ? "" : bean.bankName);
            viewHolder.bankChooseView.setImageResource(bean.isChoosed ? R.drawable.icon_choose : R.drawable.icon_unchoose);
            // The label shows only for banks without withholding support. INVISIBLE keeps the
            // label's space, so the row layout does not shift between rows.
            viewHolder.withholdingView.setVisibility(bean.isSupportWithhold ? View.INVISIBLE : View.VISIBLE);
            viewHolder.bankChooseView.setVisibility(mType.equals("type_support") ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }

    public class BankCardViewHolder {
        private ImageView bankIconView;
        private ImageView bankChooseView;
        private TextView mBankName;
        private TextView withholdingView;

        public BankCardViewHolder(View view) {
            bankIconView = (ImageView) view.findViewById(R.id.iv_support_bank_icon);
            bankChooseView = (ImageView) view.findViewById(R.id.iv_support_bank_choose);
            mBankName = (TextView) view.findViewById(R.id.tv_support_bank_name);
            withholdingView = (TextView) view.findViewById(R.id.tv_with_holding);
        }
    }

}
