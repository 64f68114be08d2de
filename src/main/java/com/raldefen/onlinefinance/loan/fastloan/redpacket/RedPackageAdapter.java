/*
 * Binds each red packet prize to a row of a selection dialog's list. The base adapter is given the
 * row layout id, a holder factory, a view lookup step and a per-item bind step. bindData first
 * writes all texts through bindTexts and then styles the row. Unusable prizes are greyed and their
 * check icon is hidden. Usable ones show a checked or unchecked icon and a background chosen by
 * prize type id: 11 for a cash-back packet and 12 for a discount card.
 */
package com.raldefen.onlinefinance.loan.fastloan.redpacket;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.RedPackagePrizeBean;
import com.raldefen.onlinefinance.ui.adapter.BaseDataAdapter;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.FormatUtil;

import java.util.List;

/**
 * 红包dialog列表适配器
 */
public class RedPackageAdapter extends BaseDataAdapter<RedPackagePrizeBean, RedPackageAdapter.RedPackageViewHolder> {

    public RedPackageAdapter(Context context, List<RedPackagePrizeBean> data) {
        super(context, data);
    }

    @Override
    protected RedPackageViewHolder createViewHolder() {
        return new RedPackageViewHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_redpack_info;
    }

    @Override
    protected void initViewHolder(RedPackageViewHolder holder, View view) {
        // Views are looked up once per inflated row and kept in the holder for reuse.
        holder.parentLayout = view.findViewById(R.id.layout_parent);
        holder.contentLayout = view.findViewById(R.id.layout_content);
        holder.valueText = (TextView) view.findViewById(R.id.tv_value);
        holder.yuanText = (TextView) view.findViewById(R.id.tv_yuan);
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.oneText = (TextView)view.findViewById(R.id.tv_one);
        holder.twoText = (TextView)view.findViewById(R.id.tv_two);
        holder.threeText = (TextView)view.findViewById(R.id.tv_three);
        holder.selectIcon = (ImageView) view.findViewById(R.id.btn_select);
        holder.fourText = (TextView)view.findViewById(R.id.tv_four);
    }

    @Override
    protected void bindData(RedPackagePrizeBean data, RedPackageViewHolder holder) {
        // Texts are written before styling, so the branches below only adjust colors, icon and
        // background.
        bindTexts(data, holder);
        // 不可用
        if (!data.isCanUse()) {
            // Unusable rows are greyed whatever their type, and the icon is hidden so they do not
            // look selectable.
            holder.contentLayout.setBackgroundResource(R.drawable.bg_redpack_grey);
            setTextColors(holder, Color.parseColor("#D5D5D5"));
            holder.selectIcon.setVisibility(View.GONE);
        } else {
            holder.selectIcon.setVisibility(View.VISIBLE);
            // 是否选中
            if (data.isChecked()) {
                holder.selectIcon.setImageResource(R.drawable.icon_checkbox_selected);
            } else {
                holder.selectIcon.setImageResource(R.drawable.icon_checkbox_unselected);
            }

            // Other type ids leave the background untouched.
            switch (data.getPrizeTypeId()) {
                case 11:
                    // 返现红包
                    holder.contentLayout.setBackgroundResource(R.drawable.bg_redpack_red);
                    break;
                case 12:
                    // 折扣卡
                    holder.contentLayout.setBackgroundResource(R.drawable.bg_redpack_green);
                    break;
                default:
                    break;
            }
            // Only the four detail lines change color; the value, unit and name keep their layout
            // colors.
            setTextColors(holder, Color.parseColor("#ABABAB"));
        }
    }

    private void setTextColors(RedPackageViewHolder holder, int color) {
        holder.oneText.setTextColor(color);
        holder.twoText.setTextColor(color);
        holder.threeText.setTextColor(color);
        holder.fourText.setTextColor(color);
    }

    /**
     * 绑定数据
     */
    private void bindTexts(RedPackagePrizeBean data, RedPackageViewHolder holder) {
        int typeId = data.getPrizeTypeId();
        // Every string starts empty except the third line's label, so an unknown type id still
        // clears the row's texts.
        String valueStr = "", yuanStr = "", nameStr = "", oneStr = "", twoStr = "", threeStr = "最高折扣金额：", fourStr = "";
        // Visibility is reset on each bind because type 11 hides the third line and rows are
        // recycled.
        holder.threeText.setVisibility(View.VISIBLE);

        data.getSuitTypes();
        switch (typeId) {
            case 11:  // 返现红包
                // Cash-back shows the formatted amount with the yuan unit, the suitable project
                // type and term, and the single-loan amount range as two formatted bounds joined
                // by a hyphen.
                valueStr = "" + FormatUtil.formatNumberSplitDecimal(data.getPrizeValue());
                yuanStr = "元";
                nameStr = "借款返现红包";
                oneStr = "标的类型：" + data.getSuitProjectTypeStr() + "，期限" + data.getSuitProjectLimitStr();
                twoStr = "单笔借款金额" + FormatUtil.formatNumberSplitDecimal(data.getMinSuitPojectAmount()) + "-" +
                        FormatUtil.formatNumberSplitDecimal(data.getMaxSuitProjectAmount()) + "元";
                holder.threeText.setVisibility(View.INVISIBLE);
                break;
            case 12:  // 折扣卡
                // Discount cards show the rate with the 折 unit, the discounted term in months and
                // the cap on the discounted amount.
                valueStr = "" + data.getInvestRate();
                yuanStr = "折";
                nameStr = "借款利率折扣卡";
                oneStr = "标的类型：" + data.getSuitProjectTypeStr() + "，期限" + data.getDiscountSuitProjectLimitStr();
                twoStr = "折扣利率时长：" + data.getDiscountRateMonths();
                threeStr = "最高折扣金额：" + FormatUtil.formatNumberSplitDecimal(data.getMaxDiscountAmount()) + "元";
                break;
            default:
                break;
        }
        // The expiry line is filled for every type, known or not.
        fourStr = "有效期至 " + DateUtil.formatStr(data.getEffectiveEnd());
        holder.valueText.setText(valueStr);
        holder.yuanText.setText(yuanStr);
        holder.nameText.setText(nameStr);
        holder.oneText.setText(oneStr);
        holder.twoText.setText(twoStr);
        holder.threeText.setText(threeStr);
        holder.fourText.setText(fourStr);
    }

    /**
     * Inner class, so the adapter reads and writes these private fields directly.
     */
    public class RedPackageViewHolder {
        private View parentLayout;
        private View contentLayout;
        private TextView valueText;
        private TextView yuanText;
        private TextView nameText;
        private TextView oneText;
        private TextView twoText;
        private TextView threeText;
        private ImageView selectIcon;
        private TextView fourText;
    }

}
