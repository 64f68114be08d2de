/*
 * Binds authorization records into a list, one row per record showing the authorization time and
 * contract number. The constructor keeps the caller's list by reference, so the caller changes it
 * and asks for a redraw. getView reuses rows through a holder stored in each row's tag.
 */
package com.raldefen.onlinefinance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.auth.AuthInfoBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.PictureLoader;

import java.util.List;

/**
 * 授权记录 Adapter
 */
public class AuthRecordAdapter extends BaseAdapter {

    /**
     * Shared with the caller; getCount and getView read it directly, so it must not be null.
     */
    private List<AuthInfoBean> mList;
    protected PictureLoader mPictureLoader;
    private Context mContext;

    public AuthRecordAdapter(Context context, List<AuthInfoBean> list) {
        mContext = context;
        mList = list;
        mPictureLoader = new PictureLoader(R.drawable.avater);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AuthItemHolder holder;
        // A null convertView means no row is available to recycle, so a new one is inflated and
        // its holder cached in the tag; otherwise the cached holder saves repeated findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_auth_record, parent, false);
            holder = new AuthItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AuthItemHolder) convertView.getTag();
        }
        AuthInfoBean infoBean = mList.get(position);
        if (infoBean != null) {
            // authorizeTime is reformatted through DateUtil to minute precision with the pattern
            // yyyy-MM-dd HH:mm.
            holder.timeView.setText(DateUtil.formatStr(infoBean.authorizeTime,"yyyy-MM-dd HH:mm"));
            holder.contractView.setText(infoBean.contractNo);
        }
        return convertView;
    }

    /**
     * Caches the two text views of one row so rebinding only sets text.
     */
    class AuthItemHolder {
        private TextView timeView;
        private TextView contractView;

        public AuthItemHolder(View convertView) {
            timeView = (TextView) convertView.findViewById(R.id.tv_time);
            contractView = (TextView) convertView.findViewById(R.id.tv_contract);
        }
    }
}
