package com.raldefen.onlinefinance.util.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ShareProjectBean;
import com.belvoria.dialog.base.IDialog;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

/**
 * 把项目分享给聊天好友前的确认框：显示项目卡片，可填一句留言，确定/取消交给 OnDialogListener
 */
public class ShareDialog extends IDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    private ImageView mIconIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    private EditText mRemarkEt;
    private Context mContext;

    private ShareProjectBean mProject;
    private OnDialogListener mListener;

    public ShareDialog(Context context) {
        super(context, R.style.mydialog);
        this.mContext = context;
        setOnDismissListener(this);
    }

    @Override
    public void initView(View view) {
        mIconIv = (ImageView) view.findViewById(R.id.iconIv);
        mTitleTv = (TextView) view.findViewById(R.id.dialog_title);
        mContentTv = (TextView) view.findViewById(R.id.contentTv);
        mRemarkEt = (EditText) view.findViewById(R.id.et_edit);
        view.findViewById(R.id.cancelBtn).setOnClickListener(this);
        view.findViewById(R.id.okBtn).setOnClickListener(this);
    }

    public ShareDialog addDialogWidth(int width) {
        super.setWidth(width);
        return this;
    }

    public ShareDialog addOnDialogActListener(OnDialogListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * 显示项目卡片
     */
    public void show(ShareProjectBean project) {
        mProject = project;
        show();
        if (project == null) {
            return;
        }
        mTitleTv.setText(project.getProjectTitle());
        String unit = project.getDeadlineUnit() == 0 ? "个月" : "天";
        mContentTv.setText("借款" + project.getBorrowAmount() + "元，年化" + project.getInterestRate()
                + "%，期限" + project.getDeadline() + unit);
        FinalBitmap finalBitmap = FinalBitmap.create(mContext);
        BitmapDisplayConfig displayConfig = finalBitmap.loadDefautConfig();
        displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        displayConfig.setLoadingBitmapRes(R.drawable.avater);
        finalBitmap.display(mIconIv, project.getHeadImage());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okBtn:
                String cmt = mRemarkEt.getText().toString().trim();
                if (mListener == null || mListener.okBtnClick(this, mProject, cmt)) {
                    dismiss();
                }
                break;
            case R.id.cancelBtn:
                if (mListener == null || mListener.cancelBtnClick(this)) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mListener != null) {
            mListener.dismissed(this);
        }
    }

    public interface OnDialogListener {
        /**
         * @return true 时关闭对话框
         */
        boolean okBtnClick(ShareDialog dialog, ShareProjectBean bean, String cmt);

        /**
         * @return true 时关闭对话框
         */
        boolean cancelBtnClick(ShareDialog dialog);

        void dismissed(ShareDialog dialog);
    }
}
