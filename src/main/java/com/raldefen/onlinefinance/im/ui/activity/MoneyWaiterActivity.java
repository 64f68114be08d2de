/*
 * Shows an intro page for one of two service accounts, picked by the "userType" extra, with one
 * button that closes the page and a phone row that starts a call to the service number.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import EnumDefinition.E_USER_TYPE;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

@ELayout(Layout = R.layout.money_waiter)
public class MoneyWaiterActivity extends BelvoRiaBaseActivity implements View.OnClickListener{
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.avatarIv)
    private  ImageView avatarImage;
    @EWidget(id = R.id.nameTv)
    private  TextView nameText;
    @EWidget(id = R.id.introlTv)
    private  TextView introText;
    @EWidget(id = R.id.sendBtn)
    private Button sendButton;
    @EWidget(id = R.id.layPhone)
    private LinearLayout phoneLayout;

    /**
     * Set from the "userType" extra; it stays 0 when the intent has no extras.
     */
    private int userType;//用户类型

    @Override
    public void initView(View resource, Bundle savedInstanceState) {
        super.initView(resource, savedInstanceState);
        sendButton.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle){
            userType = bundle.getInt("userType");
        }

        // Only the TYPE_QINAN_XIAOER value selects this avatar and these texts; any other value,
        // including a missing extra, shows the investigation helper instead.
        if (userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()){
            avatarImage.setImageResource(R.drawable.header_qx);
            mTitleView.setTitle(R.string.qx2);
            nameText.setText(R.string.qx2);
            introText.setText(R.string.introl_qx2);

        }else {
            avatarImage.setImageResource(R.drawable.icon_investe_helper);
            mTitleView.setTitle(R.string.investigation_helper);
            nameText.setText(R.string.investigation_helper);
            introText.setText(R.string.introl_helper);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The send button does nothing but close this page.
            case R.id.sendBtn:
                finish();
                break;
            case R.id.layPhone:
                // The phone row hands the dialing to Utils.callServerPhone.
                Utils.callServerPhone(this);
                break;
        }
    }
}
