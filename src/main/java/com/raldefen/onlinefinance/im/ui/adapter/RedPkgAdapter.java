/*
 * Lists red packets in one of two modes fixed at construction: type 1 shows packets the user
 * received, and type 2 shows packets the user sent, with a claim status. The list is held by
 * reference via setData, and getItem, getItemId and getView all read it by the same index. Each
 * row uses a four-text layout whose views are cached in a holder. The sent-packet status text is
 * built in the buffer field.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class RedPkgAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<IMRedPkgMdl> mList;
    /**
     * 1 means received and 2 means sent. Any other value sets no text, so rows keep whatever their
     * layout or a recycled view already holds.
     */
    private int type;
    /**
     * Output format for row dates. Times are first parsed with "yy-MM-dd HH:mm", so the year and
     * clock time are dropped and only month and day are shown.
     */
    private final String datePattern = "MM月dd日";
    private final String statusUnfinished = "未领完";
    private final String statusFinished = "已领完";
    private final String statusExpired = "已过期";

    public void setData(List<IMRedPkgMdl> list)
    {
        mList=(list==null)?new ArrayList<IMRedPkgMdl>():list;
    }
    public RedPkgAdapter(Context context,List<IMRedPkgMdl> list,int type)
    {
        inflater=LayoutInflater.from(context);
        setData(list);
        this.type=type;
    }
    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return getRedPkg(position);
    }
    /**
     *  获取每一条数据
     */
    public IMRedPkgMdl getRedPkg(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id comes from the item's hashCode rather than its position.
        return mList.get(position).hashCode();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        RedPkgViewHolder holder;
        if(convertView==null)
        {
            convertView=inflater.inflate(R.layout.item_listview_4_textview,parent, false);
            holder=new RedPkgViewHolder();
            holder.leftTopText = (TextView)convertView.findViewById(R.id.tv_left_top);
            holder.leftBottomText = (TextView)convertView.findViewById(R.id.tv_left_bottom);
            holder.rightTopText = (TextView)convertView.findViewById(R.id.tv_right_top);
            holder.rightBottomText = (TextView)convertView.findViewById(R.id.tv_right_bottom);
            convertView.setTag(holder);
        }else {
            holder=(RedPkgViewHolder) convertView.getTag();
        }
        IMRedPkgMdl data = getRedPkg(position);
        // A null item is skipped, and the row is returned as it is.
        if (data != null) {
            switch (type) {
                case 1://领取的红包
                    // Received mode fills the two left texts and the top-right amount. The
                    // bottom-right text is left as the layout or a recycled view has it.
                    holder.leftTopText.setText(data.nickName);
                    holder.rightTopText.setText(data.receivedAmount + "元");
                    holder.leftBottomText.setText(DateUtil.date2Str(DateUtil.str2Date(data.receivedTime, "yy-MM-dd HH:mm"), datePattern));
                    break;
                case 2://发送的红包
                    holder.leftTopText.setText(data.getRedPkgName());
                    holder.rightTopText.setText(data.amount + "元");
                    holder.leftBottomText.setText(DateUtil.date2Str(DateUtil.str2Date(data.sendTime, "yy-MM-dd HH:mm"), datePattern));
                    // A fresh buffer per bind, so the previous row's status text is never appended
                    // to.
                    buffer = new StringBuffer();
                    // Expiry takes precedence over the claim count. For example, 3 of 5 claimed
                    // and not expired gives statusUnfinished followed by "3/5", while 5 of 5 gives
                    // statusFinished with "5/5".
                    if (data.IfExpired) {
                        buffer.append(statusExpired);
                    } else if (data.receivedNumber >= data.number) {
                        buffer.append(statusFinished);
                    } else {
                        buffer.append(statusUnfinished);
                    }
                    buffer.append(data.receivedNumber).append("/").append(data.number);
                    holder.rightBottomText.setText(buffer.toString());
                    break;
            }
        }
        return convertView;
    }
    /**
     * Declared as a field, but each type 2 bind replaces it before use.
     */
    StringBuffer buffer = new StringBuffer();

    class RedPkgViewHolder {
        TextView leftTopText;
        TextView rightTopText;
        TextView leftBottomText;
        TextView rightBottomText;
    }
}
