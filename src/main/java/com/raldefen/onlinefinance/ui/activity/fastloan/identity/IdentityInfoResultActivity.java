package com.raldefen.onlinefinance.ui.activity.fastloan.identity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 身份认证结果：已完成认证（证件未过期、OCR 与二要素已通过）时显示姓名、证件号和人像认证状态；
 * “更新身份信息”以结果码 9999 返回，调用方据此打开可编辑的身份认证页。
 */
@ELayout(Layout = R.layout.identity_info_result_activity)
public class IdentityInfoResultActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /** 要求重新填写身份信息的结果码 */
    public static final int RESULT_EDIT_IDENTITY = 9999;

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_identity_name)
    private TextView nameText;
    @EWidget(id = R.id.tv_identity_id)
    private TextView idText;
    @EWidget(id = R.id.tv_identity_portrait)
    private TextView portraitText;
    @EWidget(id = R.id.btn_identity_update)
    private Button updateButton;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.identity_result_title));
        nameText.setText(maskName(getIntent().getStringExtra("DATA_REALNAME")));
        idText.setText(maskIdCard(getIntent().getStringExtra("DATA_IDENTITY_ID")));
        // 2 为人像认证已完成（与身份认证页一致）
        int portraitStatus = getIntent().getIntExtra("DATA_PORTRAIT_AUTH_STATUS", 0);
        portraitText.setText(portraitStatus == 2 ? R.string.identity_result_portrait_done
                : R.string.identity_result_portrait_undone);
        updateButton.setOnClickListener(this);
    }

    /** 隐去姓：张三丰 -> *三丰 */
    private String maskName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return "*" + name.substring(1);
    }

    /** 保留首尾各 4 位：110101199001011234 -> 1101**********1234 */
    private String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() <= 8) {
            return idCard == null ? "" : idCard;
        }
        StringBuilder sb = new StringBuilder(idCard.substring(0, 4));
        for (int i = 4; i < idCard.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(idCard.substring(idCard.length() - 4));
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_identity_update) {
            setResult(RESULT_EDIT_IDENTITY);
            finish();
        }
    }
}
