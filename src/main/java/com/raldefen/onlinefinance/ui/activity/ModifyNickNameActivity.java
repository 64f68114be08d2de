/*
 * Lets the user edit and save a nickname through UserBasicController. Every onResume asks whether
 * a change is currently allowed (reply 16011). The answer enables or disables the field and the
 * save button, and when locked it shows the date after which a change is allowed. While typing,
 * onTextChanged trims inserted text over the Tools.String_length limit, and afterTextChanged
 * toggles the clear button and resets the warning. Save sends the text with 2 as the second
 * argument (request 16006); success closes the screen, and the known update error codes are
 * written into the warning text.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.userbasic.NickNameStateResponseBean;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 修改昵称
 *
 */
@ELayout(Layout = R.layout.activity_modify_nickname)
public class ModifyNickNameActivity extends BelvoRiaBaseActivity implements TextWatcher, View.OnClickListener {
    /**
     * 编辑框
     */
    @EWidget(id = R.id.et_nickname)
    EditText nicknameEdit;
    /**
     * 保存按钮
     */
    @EWidget(id = R.id.btn_save)
    Button saveButton;

    UserBasicController nickNameController;

    /**
     * 删除按钮
     */
    @EWidget(id = R.id.iv_delete)
    ImageView deleteButton;

    @EWidget(id = R.id.tv_warning)
    TextView warningText;

    /**
     * Stays false until a 16011 reply reports isModify 1; a null reply leaves it unchanged, but it
     * is still applied to the field and the button.
     */
    boolean canModify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nickNameController = new UserBasicController(mediatorName);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Callers must supply the "default" extra, because its length places the caret at the end
        // of the text.
        String defaultNickname = getIntent().getStringExtra("default");
        nicknameEdit.setText(defaultNickname);
        nicknameEdit.setSelection(defaultNickname.length());
        // Added after setText, so the initial nickname triggers neither trimming nor the warning
        // reset.
        nicknameEdit.addTextChangedListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the enabled state reflects the latest answer.
        nickNameController.getNickNameState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:// 保存
                // Empty text is not sent; a red prompt replaces the warning instead.
                if (nicknameEdit.getText().length() > 0) {
                    warningText.setText("每180天允许修改一次昵称，请谨慎操作");
                    nickNameController.updateNickName(nicknameEdit.getText().toString(), 2);
                } else {
                    warningText.setText(Html.fromHtml("<font color='#FF6040'>请输入昵称！</font>"));
                }
                break;
            case R.id.iv_delete:// 删除
                nicknameEdit.setText("");
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    /**
     * When the length from Tools.String_length passes 16, the text becomes what preceded the edit
     * plus the inserted text minus its last character. Anything after the inserted text is kept.
     * setText fires this again, so trimming repeats until the limit holds.
     */
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        String preString = sequence.toString().substring(0, start);
        if (Tools.String_length(sequence.toString()) > 16) {
            // Example over the limit: typing "z" at index 3 of "abcdef" gives start 3 and count 1,
            // so the text becomes "abc" + "" + "def".
            nicknameEdit.setText(preString + sequence.toString().substring(start, start + count - 1)
                    + sequence.toString().substring(start + count));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any non-empty text restores the 180-day notice, replacing an earlier error message.
        if (editable.toString().length() > 0) {
            warningText.setText("每180天允许修改一次昵称，请谨慎操作");
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        // Runs for every code, including those this switch ignores.
        dismissProgress();
        switch (requestCode) {
            case 16006:
                finish();
                break;
            case 16011:
                NickNameStateResponseBean responseBean = (NickNameStateResponseBean) data;
                if (responseBean != null) {
                    // Only isModify 1 allows editing; any other value locks the field and the save
                    // button.
                    canModify = responseBean.getIsModify() == 1 ? true : false;
                    if (!canModify) {
                        warningText.setText("请在 " + TimeUtils.formatTime("YYYY-MM-DD",
                                responseBean.getUpdateDate()) + " 后再修改昵称");
                        deleteButton.setVisibility(View.GONE);
                    }
                }
                nicknameEdit.setEnabled(canModify);
                saveButton.setEnabled(canModify);
                break;
        }
    }

    @Override
    public void onException(int requestCode, int subRequestCode, String errorCode, String msg, String subMsg) {
        switch (requestCode) {
            case 16006:
                // Colons are stripped from msg. For USR10029 the remaining text is shown between
                // the quotes as what the nickname must not contain.
                String message = msg.replaceAll(":", "");
                if (errorCode.equals("USR10011")) {
                    warningText.setText(message);
                } else if (errorCode.equals("USR10008")) {
                    warningText.setText(Html.fromHtml("<font color='#FF6040'>昵称已被占有，换一个更有个性的昵称吧！</font>"));
                } else if (errorCode.equals("USR10029")) {
                    warningText.setText(Html.fromHtml("<font color='#FF6040'>昵称不能包含 “</font>" + message + "<font color='#FF6040'>”，" + "请重新输入</font>"));
                }
                break;
            // A failed state check is dropped without the superclass handler, so the field and
            // button keep their current enabled state.
            case 16011:
                break;
            default:
                // Every other request code goes to the base activity's handling.
                super.onException(requestCode, subRequestCode, errorCode, msg, subMsg);
                break;
        }
    }
}
