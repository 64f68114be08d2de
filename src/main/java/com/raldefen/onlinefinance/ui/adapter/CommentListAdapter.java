/*
 * Shows user evaluations in a list. getView inflates a comment row only when there is no view to
 * reuse, and keeps a CommentViewHolder in the row's tag. The holder's showData fetches the
 * Evaluation through the adapter's getItem and fills in the avatar, name, score, date and text.
 * The holder reads the outer adapter's context and list, so it can only exist as an inner instance
 * of an adapter.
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
import com.raldefen.onlinefinance.base.BaseViewHolder;
import com.raldefen.onlinefinance.bean.CommentEntity.Evaluation;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    protected Context context;
    protected List<Evaluation> list;
    protected LayoutInflater mInflater;


    /**
     * The inflater is created once here and reused for every new row.
     */
    public CommentListAdapter(Context context, List<Evaluation> list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the row's XML layout
            // parameters without adding the row to the list itself.
            convertView = mInflater.inflate(R.layout.bid_user_comment_item, parent, false);
            convertView.setTag(holder = new CommentViewHolder(convertView));
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.showData(position);
        return convertView;
    }

    class CommentViewHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView markView;
        private TextView dateView;
        private TextView contentView;
        private ImageView avatarView;
        private View lineView;
        private View bottomLineView;

        public CommentViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.comment_name);
            markView = (TextView) view.findViewById(R.id.text_mark);
            dateView = (TextView) view.findViewById(R.id.comment_date);
            contentView = (TextView) view.findViewById(R.id.comment_content);
            avatarView = (ImageView) view.findViewById(R.id.iv_user_avater);
            lineView = view.findViewById(R.id.view_line);
            bottomLineView = view.findViewById(R.id.view_line_bottom);
        }

        @Override
        public void showData(int position) {
            // A null entry leaves the row showing whatever it held before.
            Evaluation evaluation = (Evaluation) CommentListAdapter.this.getItem(position);
            if (null != evaluation) {
                // The default avatar drawable is shown both while the avatar is loading and when
                // loading fails.
                FinalBitmap bmpUtil = FinalBitmap.create(context);
                BitmapDisplayConfig config = bmpUtil.loadDefautConfig();
                config.setLoadfailBitmapRes(R.drawable.avater);
                config.setLoadingBitmapRes(R.drawable.avater);
                bmpUtil.displayThumbnail(avatarView, evaluation.getHeadImage(), config);
                // A colon is appended to the nickname, and a fixed suffix follows the score.
                nameView.setText(evaluation.getNickName() + ":");
                markView.setText(evaluation.getScore() + "分");
                // Drops the last nine characters of the date string. For example, a value shaped
                // like "yyyy-MM-dd HH:mm:ss" (19 characters) keeps its first 10, which is the date
                // part. The value must be at least nine characters long.
                dateView.setText(evaluation.getAddDate().substring(0, evaluation.getAddDate().length() - 9));
                contentView.setText(evaluation.getDescription());

                // Only the last row shows the bottom line and every other row shows the inner
                // separator. Both branches set both views, so reused rows are reset.
                if ((list.size() - 1) == position) {
                    bottomLineView.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.GONE);
                } else {
                    bottomLineView.setVisibility(View.GONE);
                    lineView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
