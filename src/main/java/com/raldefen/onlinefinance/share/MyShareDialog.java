package com.raldefen.onlinefinance.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享平台选择弹框：只显示值为 true 的平台键，点中后回调 MyShareCallback.share
 */
public class MyShareDialog extends Dialog implements AdapterView.OnItemClickListener {

    public interface MyShareCallback {
        void share(SharePlatForm sharePlatForm, ShareBusinessBean shareBusinessBean);
    }

    private final MyShareCallback callback;
    private final ShareBusinessBean shareBean;
    private final List<SharePlatForm> platForms = new ArrayList<>();
    private final TextView titleView;
    private final TextView cancelView;

    public MyShareDialog(Activity activity, MyShareCallback callback, HashMap<String, Boolean> shares) {
        this(activity, callback, shares, null);
    }

    public MyShareDialog(Activity activity, MyShareCallback callback, HashMap<String, Boolean> shares, ShareBusinessBean shareBean) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_share_dialog);
        this.callback = callback;
        this.shareBean = shareBean;
        if (shares != null) {
            for (Map.Entry<String, Boolean> entry : shares.entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue())) {
                    platForms.add(new SharePlatForm(entry.getKey(), ShareUtils.getShareName(entry.getKey())));
                }
            }
        }
        titleView = (TextView) findViewById(R.id.ui_share_title);
        cancelView = (TextView) findViewById(R.id.ui_share_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        GridView gridView = (GridView) findViewById(R.id.ui_share_grid);
        gridView.setAdapter(new PlatformAdapter());
        gridView.setOnItemClickListener(this);
    }

    public void setGravity(int gravity) {
        getWindow().setGravity(gravity);
    }

    /**
     * 设置弹框宽高，0 表示自适应
     */
    public void setAttribute(int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public void isShowTitle(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void isShowCancle(boolean show) {
        cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        if (callback != null) {
            callback.share(platForms.get(position), shareBean);
        }
    }

    private class PlatformAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return platForms.size();
        }

        @Override
        public Object getItem(int position) {
            return platForms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ui_share_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.ui_share_item_name)).setText(platForms.get(position).name);
            return convertView;
        }
    }
}
