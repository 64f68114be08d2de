/*
 * Dialog showing a user's nickname, avatar, a fixed intro text, an optional province/city line and
 * a QR image. The QR bitmap comes from the static qrBitmap, which callers must set before building
 * the dialog. dismiss recycles it and clears the field, so each new dialog needs a fresh bitmap.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.view.CircleImageView;

public class QrCodeDialog extends Dialog {
    private Context mContext;

    private View rootView;

    private TextView nameView, introView, locationView;

    private CircleImageView headImage;

    private ImageView qrImage;

    private PictureLoader pictureLoader;

    private QrCodeMd qrCode;

    /**
     * Shared across instances and read only once, in the constructor; a null value leaves the QR
     * image empty.
     */
    public static Bitmap qrBitmap;

    public QrCodeDialog(Context context, QrCodeMd qrCode) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        this.qrCode = qrCode;
        pictureLoader = new PictureLoader(R.drawable.avater);
        // Must run before the setters below, which write into the views it looks up.
        initViews();
        setContentView(rootView);
        nameView.setText(qrCode.nickName);
        this.pictureLoader.displayImage(qrCode.avatorUrl, headImage);
        introView.setText(R.string.qr_introl_user);

        String locationText = "";

        // The two tabs separate province from city. Province "P" with city "C" gives "P\t\tC";
        // province alone gives "P\t\t", which survives the trim check and is shown.
        if (!TextUtils.isEmpty(qrCode.province))
            locationText = qrCode.province + "\t\t";

        qrImage.setImageBitmap(qrBitmap);

        if (!TextUtils.isEmpty(qrCode.city))
            locationText += qrCode.city;

        // Trimming makes a location made only of whitespace count as empty. The view is only
        // switched to visible here and is never hidden.
        if (!TextUtils.isEmpty(locationText.trim())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(locationText);
        }
    }

    private void initViews() {
        rootView = View.inflate(mContext,R.layout.dialog_qrcode,null);
        qrImage = (ImageView) rootView.findViewById(R.id.qrImg);
        headImage = (CircleImageView) rootView.findViewById(R.id.headImg);
        nameView = (TextView) rootView.findViewById(R.id.nameTv);
        introView = (TextView) rootView.findViewById(R.id.introlTv);
        locationView = (TextView) rootView.findViewById(R.id.location);
    }

    @Override
    public void dismiss() {
        // The bitmap is recycled only once, and the field is nulled so a later dialog cannot
        // display a recycled bitmap.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }

        super.dismiss();
    }
}
