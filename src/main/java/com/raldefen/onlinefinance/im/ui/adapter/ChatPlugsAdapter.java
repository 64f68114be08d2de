/*
 * Feeds a grid of chat plug-in entries, each an icon over a name, and turns a tap on an icon into
 * a ResultCallback event carrying that entry's ChatPlugsMdl, which getView stores on the icon so
 * onClick needs no position lookup.
 */
package com.raldefen.onlinefinance.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ChatPlugsMdl;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;

import java.util.ArrayList;

public class ChatPlugsAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<ChatPlugsMdl> plugs;
    private Context ctx;
    private ResultCallback listener;


    public ChatPlugsAdapter(ArrayList<ChatPlugsMdl> plugs, Context ctx) {
        this.plugs = plugs;
        this.ctx = ctx;
    }


    @Override
    public int getCount() {
        return plugs.size();
    }


    @Override
    public Object getItem(int position) {
        return plugs.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Optional; onClick reads this field at tap time, so it can be set after the grid is shown,
     * and while it is null taps do nothing.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatPlugsViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChatPlugsViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout
                    .item_chat_bottom_scroll_grid, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
            // The adapter itself is attached once per inflated cell; recycled cells keep it, so
            // only the icon's tag has to change per position.
            viewHolder.icon.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatPlugsViewHolder) convertView.getTag();
        }

        ChatPlugsMdl mdl = plugs.get(position);
        // Re-set on every bind because a recycled icon still carries the model of its previous
        // position.
        viewHolder.icon.setTag(mdl);
        viewHolder.icon.setImageResource(mdl.getResId());
        viewHolder.nameView.setText(mdl.getPlugsName());

        return convertView;
    }


    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The event code is -1 here; the payload is the ChatPlugsMdl stored on the tapped
            // icon.
            listener.onEvent(-1,v.getTag());
        }
    }

    class ChatPlugsViewHolder {
        ImageView icon;
        TextView nameView;
    }
}
