/*
 * Shows a prepared QR code bitmap with the owner's avatar, name and description, picking group,
 * guarantee or personal wording from the QrCodeMd type in the launch extras. The bitmap is not
 * sent in the intent. Callers put it in the static qrBitmap before starting the screen, and
 * initView reads it. onSaveInstanceState keeps a copy across recreation, and onDestroy recycles
 * it. For group codes a menu button opens a bottom popup whose top entry saves the bitmap to the
 * device.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.util.BitmapUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.BottomMenuPopupWindow;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * QrShow
 */

@ELayout(Layout = R.layout.activity_qr_show)
public class QrShowAct extends BelvoRiaBaseActivity implements View.OnClickListener, BottomMenuPopupWindow.OnMenuClickListener {

    public static final String KEY_QRCODE_MD = "qrcodeMd";// 传递的数据内容
    public static final String KEY_BITMAP_ER = "bitmap_ER";// 生存的二维码图片
    private BottomMenuPopupWindow menuWindow;
    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.nameTv)
    private TextView nameView;
    @EWidget(id = R.id.introlTv)
    private TextView introView;
    @EWidget(id = R.id.location)
    private TextView locationView;
    private QrCodeMd qrCodeMd;
    @EWidget(id = R.id.headImg)
    private CircleImageView headImg;
    @EWidget(id = R.id.right_img_1)
    private ImageView rightImg;
    @EWidget(id = R.id.qrImg)
    private ImageView qrImg;

    /**
     * Shared by reference with whoever launches this screen. It must be non-null when initView
     * runs, and onDestroy recycles it and sets it to null, so every launch needs a newly assigned
     * bitmap.
     */
    public static Bitmap qrBitmap;

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // On recreation the saved copy replaces the static bitmap, because onDestroy recycles and
        // clears that bitmap.
        if (savedInstanceState != null) {
            qrCodeMd = (QrCodeMd) savedInstanceState.getSerializable(KEY_QRCODE_MD);
            qrBitmap = (Bitmap) savedInstanceState.getParcelable(KEY_BITMAP_ER);
        }
        rightImg.setOnClickListener(this);
        // Both launch extras and a bitmap are required. Otherwise the screen shows a failure toast
        // and finishes, though the popup below is still created.
        if (bundle != null && qrBitmap != null) {
            qrCodeMd = (QrCodeMd) bundle.getSerializable("data");
            qrImg.setImageBitmap(qrBitmap);
            FinalBitmap fb = FinalBitmap.create(this);
            // Type 1 gets the group layout with the more button shown, type 4 the guarantee
            // layout, and any other type the personal layout with a location line.
            if (qrCodeMd.type == 1) {
                titleView.setTitle("群二维码");
                fb.display(headImg, qrCodeMd.avatorUrl, R.drawable.avater_group, R.drawable.avater_group);
                introView.setText(R.string.qr_introl_group);
                rightImg.setImageResource(R.drawable.selector_more);
                rightImg.setVisibility(View.VISIBLE);
            } else if (qrCodeMd.type == 4) {
                titleView.setTitle("微担保二维码");
                fb.display(headImg, qrCodeMd.avatorUrl, R.drawable.avater, R.drawable.avater);
                introView.setText(R.string.qr_introl_guarantee);
            } else {
                titleView.setTitle("我的二维码");
                fb.display(headImg, qrCodeMd.avatorUrl, R.drawable.avater, R.drawable.avater);
                introView.setText(R.string.qr_introl_user);
                // Province and city are joined with two tabs. For example, province A with no city
                // gives A followed by tabs, which is non-blank after trim and so is shown; both
                // empty leaves the location view untouched.
                String location = "";
                if (!TextUtils.isEmpty(qrCodeMd.province)) {
                    location = qrCodeMd.province + "\t\t";
                }
                if (!TextUtils.isEmpty(qrCodeMd.city)) {
                    location = location + qrCodeMd.city;
                }
                if (!TextUtils.isEmpty(location.trim())) {
                    locationView.setVisibility(View.VISIBLE);
                    locationView.setText(location);
                }
            }
            nameView.setText(qrCodeMd.nickName);
        } else {
            showToast(R.string.qr_create_fail);
            finish();
        }
        menuWindow = new BottomMenuPopupWindow(this, this);
        menuWindow.setTopText("保存到手机");
        menuWindow.setMiddleVisible(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_QRCODE_MD, qrCodeMd);
        // An immutable ARGB_8888 copy is saved instead of the static bitmap, since onDestroy
        // recycles that bitmap and a recycled one cannot be drawn after restore.
        outState.putParcelable(KEY_BITMAP_ER, qrBitmap != null ? qrBitmap.copy(Bitmap.Config.ARGB_8888, false) : null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img_1:
                menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the open save menu first and leaves the screen only on a second press.
        if (menuWindow.isShowing()) {
            menuWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTopClick() {
        // Saves the shared bitmap through BitmapUtil and reports success or failure with an icon
        // toast. This is the only menu entry with behaviour: the middle one is hidden in initView
        // and the other two callbacks are empty.
        if (BitmapUtil.saveImage(getApplicationContext(), qrBitmap, false)) {
            ToastUtil.ShowAlphaToast(R.drawable.icon_success, "已保存到手机");
        } else {
            ToastUtil.ShowAlphaToast(R.drawable.my_relieve, "保存失败");
        }
    }

    @Override
    public void onMiddleClick() {

    }

    @Override
    public void onBottomClick() {

    }
}
