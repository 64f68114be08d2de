package com.belvoria.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.OnDialogBtnClickListener;
import com.belvoria.dialog.listener.OnDialogItemClickListener;

/**
 * 链式设置的简单对话框：文本（showText）、列表（showList）、输入框。
 */
public class CDialog extends Dialog implements View.OnClickListener {

    private static final int UNSET = Integer.MIN_VALUE;

    private final CDialogType dialogType;
    private final View contentRoot;
    private int gravity = Gravity.CENTER;
    private int width = UNSET;
    private int dividerColor = UNSET;
    private OnDialogBtnClickListener btnClickListener;
    private TextView titleView;
    private TextView contentView;
    private EditText contentEdit;
    private ListView listView;
    private LinearLayout btnContainer;
    private Button okButton;
    private Button cancelButton;
    private View divider;

    private CDialog(Context context, CDialogType type) {
        super(context, R.style.mydialog);
        this.dialogType = type == null ? CDialogType.C_TYPE_TEXT : type;
        int layout;
        if (dialogType == CDialogType.C_TYPE_LIST) {
            layout = R.layout.c_dialog_list;
        } else if (dialogType == CDialogType.C_TYPE_EDIT) {
            layout = R.layout.c_dialog_edit;
        } else {
            layout = R.layout.c_dialog_text;
        }
        contentRoot = LayoutInflater.from(context).inflate(layout, null);
        getWindow().getDecorView();
    }

    public static CDialog create(Activity activity, CDialogType type) {
        return new CDialog(activity, type);
    }

    /**
     * 标题和内容的对齐方式（Gravity 值）
     */
    public CDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    /**
     * 列表分割线颜色
     */
    public CDialog setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    public CDialog setBtnClickListener(OnDialogBtnClickListener listener) {
        this.btnClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentRoot);
        titleView = (TextView) contentRoot.findViewById(R.id.titleView);
        contentView = (TextView) contentRoot.findViewById(R.id.contentTv);
        contentEdit = (EditText) contentRoot.findViewById(R.id.contentEv);
        listView = (ListView) contentRoot.findViewById(R.id.list);
        btnContainer = (LinearLayout) contentRoot.findViewById(R.id.btnContainer);
        okButton = (Button) contentRoot.findViewById(R.id.okBtn);
        cancelButton = (Button) contentRoot.findViewById(R.id.cancelBtn);
        divider = contentRoot.findViewById(R.id.dividerV);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        Window window = getWindow();
        if (window != null && width != UNSET) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void showTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setGravity(gravity);
        }
    }

    /**
     * 文本（或输入框）对话框；按钮文字为空时不显示该按钮
     */
    public CDialog showText(String title, CharSequence content, String okText, String cancelText) {
        super.show();
        showTitle(title);
        if (contentView != null) {
            contentView.setText(content);
            contentView.setGravity(gravity);
        } else if (contentEdit != null && content != null) {
            contentEdit.setText(content);
        }
        boolean hasOk = !TextUtils.isEmpty(okText);
        boolean hasCancel = !TextUtils.isEmpty(cancelText);
        okButton.setVisibility(hasOk ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        if (hasOk) {
            okButton.setText(okText);
            okButton.setBackgroundResource(hasCancel ? R.drawable.dialog_selector_dialog_right_button
                    : R.drawable.dialog_selector_dialog_single_button);
        }
        if (hasCancel) {
            cancelButton.setText(cancelText);
            cancelButton.setBackgroundResource(hasOk ? R.drawable.dialog_selector_dialog_left_button
                    : R.drawable.dialog_selector_dialog_single_button);
        }
        if (divider != null) {
            divider.setVisibility(hasOk && hasCancel ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /**
     * 列表对话框，点击项时回调 listener
     */
    public CDialog showList(String title, BaseAdapter adapter, final OnDialogItemClickListener listener) {
        super.show();
        showTitle(title);
        if (listView != null) {
            if (dividerColor != UNSET) {
                int height = listView.getDividerHeight();
                listView.setDivider(new ColorDrawable(dividerColor));
                listView.setDividerHeight(height > 0 ? height : 1);
            }
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (listener != null) {
                        listener.onItemClick(CDialog.this, view, position);
                    }
                }
            });
        }
        return this;
    }

    /**
     * 输入框中的文字（输入类型），否则为内容文字
     */
    public String getContent() {
        if (contentEdit != null) {
            return contentEdit.getText().toString().trim();
        }
        return contentView != null ? contentView.getText().toString().trim() : "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.okBtn) {
            if (btnClickListener == null || btnClickListener.okBtnClick(this)) {
                dismiss();
            }
        } else if (v.getId() == R.id.cancelBtn) {
            if (btnClickListener == null || btnClickListener.cancelBtnClick(this)) {
                dismiss();
            }
        }
    }
}
