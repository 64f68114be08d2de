package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.MultiChooseBean;

import java.util.List;

/**
 * 多选对话框的列表：每行内容、说明和勾选状态
 */
public class MultiChooseAdapter extends BaseDataAdapter<MultiChooseBean, MultiChooseAdapter.ViewHolder> {

    public MultiChooseAdapter(Context context, List<MultiChooseBean> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_choose_adapter_item;
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void initViewHolder(ViewHolder holder, View view) {
        holder.contentText = (TextView) view.findViewById(R.id.multi_choose_content);
        holder.detailText = (TextView) view.findViewById(R.id.multi_choose_detail);
        holder.checkImage = (ImageView) view.findViewById(R.id.multi_choose_check);
    }

    @Override
    protected void bindData(MultiChooseBean data, ViewHolder holder) {
        holder.contentText.setText(data.content);
        if (TextUtils.isEmpty(data.detail)) {
            holder.detailText.setVisibility(View.GONE);
        } else {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(data.detail);
        }
        holder.checkImage.setImageResource(data.isChoose ? R.drawable.icon_checkbox_selected : R.drawable.icon_checkbox_unselected);
    }

    public static class ViewHolder {
        private TextView contentText;
        private TextView detailText;
        private ImageView checkImage;
    }
}
