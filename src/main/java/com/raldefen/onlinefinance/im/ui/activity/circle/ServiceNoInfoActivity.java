/*
 * Shows a service account's profile. initView reads a CircleHeaderInfo and a from flag from saved
 * state or the launching intent, fills the title and avatar straight away, then asks
 * UserController for the full record. The reply comes back through onHandBack, or through
 * onException on failure, both keyed by request type 8038. bindServiceNo then fills the remaining
 * text and a grid of history images. Tapping the history row or any grid image goes through
 * openDetail, which either closes this screen or opens CircleInformationActivity with the same
 * header info.
 */
package com.raldefen.onlinefinance.im.ui.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.controller.http.UserController;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.model.circle.ServiceNoMdl;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.service_no_activity)
public class ServiceNoInfoActivity extends BelvoRiaBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    @EWidget(id = R.id.titleView)
    TitleView mTitleView;
    @EWidget(id = R.id.avatarIv)
    CircleImageView avatarIv;

    @EWidget(id = R.id.nameTv)
    TextView nameTv;
    @EWidget(id = R.id.addressTv)
    TextView addressTv;
    @EWidget(id = R.id.authTv)
    TextView authTv;
    @EWidget(id = R.id.introTv)
    TextView introTv;
    @EWidget(id = R.id.msg_list)
    ScrollViewGridView msgList;
    @EWidget(id = R.id.historyLy)
    RelativeLayout historyLayout;

    /**
     * Created in initView only when the header has a nickname, which is also the only branch that
     * sends the request whose reply reaches bindServiceNo.
     */
    private FinalBitmap mFb;
    private UserController userController;
    /**
     * Kept so it can be saved across recreation and passed on by openDetail; it is null when
     * neither bundle carries an "object" entry.
     */
    private CircleHeaderInfo headerInfo;
    private int fromType = 0;// 为1时点击历史直接关闭页面

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // Saved state is used before the intent. onSaveInstanceState writes "object" and "from".
        Bundle extras = savedInstanceState;
        if (extras == null) {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            headerInfo = (CircleHeaderInfo) extras.getSerializable("object");
            fromType = extras.getInt("from", 0);
        }

        // Only a header with a non-empty nickname starts the network fetch. Otherwise the screen
        // shows a fixed title and sends no request, so no progress dialog is opened.
        if (headerInfo != null && !TextUtils.isEmpty(headerInfo.getNickname())) {
            mTitleView.setTitle(headerInfo.getNickname());
            nameTv.setText(headerInfo.getNickname());
            mFb = FinalBitmap.create(this);
            mFb.display(avatarIv, headerInfo.getAvatar(), R.drawable.icon,
                    R.drawable.icon);
            userController = new UserController(mediatorName);
            // This progress dialog is dismissed in onHandBack or onException when the 8038 request
            // finishes.
            showProgress("正在获取用户数据....");
            userController.getServiceNoInfo(headerInfo.getUserId());
        } else {
            mTitleView.setTitle("你我金融");
            nameTv.setText("");
        }

        historyLayout.setOnClickListener(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // headerInfo is written only when present, so a recreated screen without it takes
        // initView's else branch again; "from" is always written.
        if (headerInfo != null) {
            outState.putSerializable("object", headerInfo);
        }
        outState.putInt("from", fromType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onException(int code, int subCode, String error, String param) {
        super.onException(code, subCode, error, param);
        switch (code) {
            // Failure of the service-info request closes the progress dialog shown in initView,
            // and the server's message is shown ahead of the generic text.
            case 8038:
                dismissProgress();
                if (!TextUtils.isEmpty(error)) {
                    showToast(error);
                } else {
                    showToast("数据获取失败...");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object msg, int requestType) {
        switch (requestType) {
            case 8038:
                dismissProgress();
                // A null reply passes the cast, and bindServiceNo then leaves the screen as
                // initView set it.
                bindServiceNo((ServiceNoMdl) msg);
                break;
            default:
                break;
        }
        // The base handler runs after the result is bound here, while in onException it runs
        // first.
        super.onHandBack(msg, requestType);
    }

    public void bindServiceNo(ServiceNoMdl mdl) {
        if (mdl != null) {
            nameTv.setText(mdl.getName());
            mFb.display(avatarIv, mdl.getAvatar(), R.drawable.icon, R.drawable.icon);
            addressTv.setText(mdl.getAddress());
            authTv.setText(mdl.getAuthInfo());
            introTv.setText(mdl.getCompanyIntro());
            // A new adapter is made for each reply, and a missing URL list gives an empty grid.
            HistoryAdapter adapter = new HistoryAdapter(mdl.getHistoryUrls());
            msgList.setAdapter(adapter);
            msgList.setOnItemClickListener(this);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.historyLy:
                openDetail();
                break;
            default:
                break;
        }
    }

    private void openDetail() {
        if (fromType == 1) {
            finish();
        } else {
            // Without header info there is nothing to pass on, so when fromType is not 1 the tap
            // does nothing.
            if (headerInfo != null) {
                Intent intent = new Intent(this,
                        CircleInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", headerInfo);
                bundle.putInt("isMember", 1);//默认是成员
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Grid adapter over image URLs. Each cell is a bare ImageView, so a recycled view can be cast
     * back directly.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public String getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(ServiceNoInfoActivity.this);
            } else {
                iv = (ImageView) convertView;
            }

            // The params are set on every call, recycled views included, so each cell is a fixed
            // 48dp square converted to pixels by Tools.dip2px.
            iv.setLayoutParams(new AbsListView.LayoutParams(
                    Tools.dip2px(48.0F), Tools.dip2px(48.0F)));
            // ic_default is shown while an image loads and if it fails.
            mFb.display(iv, getItem(position), R.drawable.ic_default, R.drawable.ic_default);
            return iv;
        }

        private List<String> imageUrls;

        public HistoryAdapter(List<String> urls) {
            // Null is replaced with an empty list so getCount and getItem never dereference null.
            if (urls == null) {
                this.imageUrls = new ArrayList<String>();
            } else {
                imageUrls = urls;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // Every image opens the same detail; the position is not used.
        openDetail();

    }
}
