/*
 * Lists the user's red packets and adds one extra last row that explains how to get more and opens
 * WebViewRepackActivity. getCount is the packet count plus one and getItemViewType marks that last
 * position as its own type, so getView builds the footer separately and binds packet rows through
 * a RedPacketHolder. Each packet row shows its name, description, prize, validity dates, reminders
 * and a status icon chosen by getStatusIcon.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.RedPacket;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.webview.WebViewRepackActivity;

import java.util.List;

/**
 * 红包列表适配器
 */

public class RedPacketAdapter extends BaseAdapter {

    private List<RedPacket> packets;
    private Context mContext;
    /**
     * Packet rows use type 0 and the single footer row type 1.
     */
    private static final int VIEW_TYPE_PACKET = 0;
    private static final int VIEW_TYPE_HOW = 1;

    public RedPacketAdapter(List<RedPacket> packets, Context mContext) {
        this.packets = packets;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // The extra one is the footer: with 3 packets the count is 4 and position 3 is the footer.
        return packets.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPacket(position);

    }

    public RedPacket getPacket(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Telling the list there are two types makes it recycle packet rows and the footer
        // separately, so a packet row never receives the footer view as its convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? VIEW_TYPE_HOW : VIEW_TYPE_PACKET;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_HOW) {
            // The footer is inflated afresh on every call rather than taken from convertView, and
            // its button gets a new click listener each time.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_red_packet_how, parent, false);
            convertView.findViewById(R.id.tvGetPacket).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, WebViewRepackActivity.class));
                }
            });
        } else {
            RedPacketHolder redPacketHolder;
            if (convertView == null) {
                redPacketHolder = new RedPacketHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_red_packet_listitem, parent, false);
                redPacketHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_rp_title);
                redPacketHolder.subtitle1 = (TextView) convertView.findViewById(R.id.tv_rp_subtitle_1);
                redPacketHolder.subtitle2 = (TextView) convertView.findViewById(R.id.tv_rp_subtitle_2);
                redPacketHolder.subtitle3 = (TextView) convertView.findViewById(R.id.tv_rp_subtitle_3);
                redPacketHolder.subtitle4 = (TextView) convertView.findViewById(R.id.tv_rp_subtitle_4);
                redPacketHolder.prizeText = (TextView) convertView.findViewById(R.id.tvMyRedPacketPrize);
                redPacketHolder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_rp_status);
                redPacketHolder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
                convertView.setTag(redPacketHolder);
            } else {
                redPacketHolder = (RedPacketHolder) convertView.getTag();
            }

            RedPacket redPacket = getPacket(position);
            if (redPacket != null) {
                redPacketHolder.subtitle1.setText(redPacket.getPrizeDescription());
                redPacketHolder.tvTitle.setText(redPacket.getPrizeName());
                // Prize type 8 is a rate prize: the rate is shown as a percent over two lines with
                // its month limit, a deadline of 0 meaning no limit, at 16sp with the unit hidden;
                // other types show the prize value on one line at 22sp with the unit visible.
                if (redPacket.getPrizeType() == 8) {
                    if (redPacket.getDeadline() == 0) {
                        redPacketHolder.prizeText.setText(FormatUtil.formatDoubleDeleteUselessZero(redPacket.getInvestRate()) + "%\n(不限月份)");
                        redPacketHolder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    } else if (redPacket.getDeadline() > 0) {
                        redPacketHolder.prizeText.setText(FormatUtil.formatDoubleDeleteUselessZero(redPacket.getInvestRate()) + "%\n(前" + redPacket.getDeadline() + "个月)");
                        redPacketHolder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    }
                    redPacketHolder.unitText.setVisibility(View.GONE);
                    redPacketHolder.prizeText.setSingleLine(false);
                } else {
                    redPacketHolder.prizeText.setText(redPacket.getPrizeValue());
                    redPacketHolder.unitText.setVisibility(View.VISIBLE);
                    redPacketHolder.prizeText.setSingleLine(true);
                    redPacketHolder.prizeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                }

                // Only the text before the first space is kept, so a value holding a date and a
                // time shows just the date.
                String [] startTime = packets.get(position).getEffectiveStart().split(" ");//有效期
                String [] endTime  = packets.get(position).getEffectiveEnd().split(" ");//有效期

                redPacketHolder.subtitle3.setText("有效期:"+ startTime[0] +" - "+ endTime[0]);
                redPacketHolder.subtitle4.setText(packets.get(position).getAmountRemind());

                //设置右上角红包的状态
                int iconId = getStatusIcon(redPacket.getIsUsed());
                redPacketHolder.statusIcon.setImageResource(iconId);

                // Subtitle 2 is hidden when there is no subject reminder and shown again when
                // there is, so a recycled row does not keep the old text.
                if (StringUtil.isEmpty(redPacket.getSubjectRemind())){
                    redPacketHolder.subtitle2.setVisibility(View.GONE);
                }else{
                    redPacketHolder.subtitle2.setText(redPacket.getSubjectRemind());
                    redPacketHolder.subtitle2.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * 取得状态对应的红包icon资源id
     */
    private int getStatusIcon(int state) {
        // States 1 to 5 map to the used, expired, to-return, returned and recycled icons; any
        // other state returns 0.
        int iconId = 0;
        switch (state) {
            case 1:
                iconId = R.drawable.icon_rp_used;
                break;
            case 2:
                iconId = R.drawable.icon_rp_expired;
                break;
            case 3:
                iconId = R.drawable.icon_rp_to_return;
                break;
            case 4:
                iconId = R.drawable.icon_rp_returned;
                break;
            case 5:
                iconId = R.drawable.icon_rp_recycled;
                break;
        }
        return iconId;
    }

    class RedPacketHolder {
        private TextView tvTitle;
        private TextView subtitle1;
        private TextView subtitle2;
        private TextView subtitle3;
        private TextView subtitle4;
        private TextView prizeText;
        private TextView unitText;
        private ImageView statusIcon;
    }

}
