/*
 * Lists top-up or withdrawal records, each row showing a signed amount with a "元" suffix and the
 * record's date. The ArrayAdapter base is given the same list, but counting and lookup go through
 * mList. getView inflates a row and creates its RecordViewHolder only when no recycled view is
 * given. The holder tags itself onto the row, and showData fills it from the record at a position,
 * with mType picking the sign and the colour.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BaseViewHolder;
import com.raldefen.onlinefinance.bean.TopUpWithdrawalRecord;
import com.raldefen.onlinefinance.util.FormatUtil;

import java.util.List;

public class TopUpWithdrawalAdapter extends ArrayAdapter {
    private List<TopUpWithdrawalRecord> mList;
    private Context mContext;
    private int mType;

    public TopUpWithdrawalAdapter(Context context, List<TopUpWithdrawalRecord> list, int type) {
        // Resource id 0 is never used for inflation because getView is overridden.
        super(context, 0, list);
        this.mList = list;
        this.mContext = context;
        // Only the value 6 is checked in showData, and every other value renders as an outgoing
        // amount.
        mType = type;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecordAt(position);
    }

    public TopUpWithdrawalRecord getRecordAt(int position) {
        return mList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_topup_withdrawal_record_list_item, null);
            viewHolder = new RecordViewHolder(convertView);
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag();
        }
        viewHolder.showData(position);
        return convertView;
    }

    /**
     * This is an inner class, so showData can reach the adapter's getRecordAt, mType and mContext.
     */
    class RecordViewHolder extends BaseViewHolder {
        private TextView amountView;
        private TextView addDateView;

        public RecordViewHolder(View convertView) {
            amountView = (TextView) convertView.findViewById(R.id.txtAmount);
            addDateView = (TextView) convertView.findViewById(R.id.txtAddDate);
            // Tagging the row here is what lets getView's recycled-row branch read the holder
            // back.
            convertView.setTag(this);
        }

        @Override
        public void showData(int position) {
            TopUpWithdrawalRecord record = getRecordAt(position);
            if (record != null) {
                // For mType 6 the amount gets a "+" prefix and color_1ECC6E. Any other type gets
                // "-" and color_FB7466. The amount is formatted the same way, with
                // FormatUtil.formatNumberSplit, in both branches.
                if (mType == 6) {
                    amountView.setText("+" + FormatUtil.formatNumberSplit(record.getAmount()) + "元");
                    amountView.setTextColor(mContext.getResources().getColor(R.color.color_1ECC6E));
                } else {
                    amountView.setText("-" + FormatUtil.formatNumberSplit(record.getAmount()) + "元");
                    amountView.setTextColor(mContext.getResources().getColor(R.color.color_FB7466));
                }
                addDateView.setText(record.getAddDate());
            }
        }
    }

}
