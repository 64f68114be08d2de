package com.raldefen.onlinefinance.ui.activity.fastloan.identity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.ocr.ui.IDCardScanActivity;
import com.raldefen.onlinefinance.ocr.ui.views.IDCardScanView;
import com.linkface.idcard.IDCardActivity;
import com.linkface.idcard.IDCardRecognizer;
import com.linkface.ocr.card.Card;
import com.linkface.ocr.idcard.IDCard;
import com.belvoria.util.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * 身份认证页的 Linkface 身份证扫描。DATA_SCAN_TYPE：0 只扫正面，1 只扫反面，2 先正面后反面。
 * 结束时以结果码 1 返回扫到的卡片（key_front_card_data / key_back_card_data）和图片
 * （com.linkface.card.imageFront / com.linkface.card.image）。
 */
public class IdentityOCRActivity extends IDCardActivity {

    private static final String EXTRA_RECOGNIZE_MODE = "com.raldefen.onlinefinance.recognizeMode";

    private IDCardScanView idCardScanView;
    private int scanType;
    private byte[] frontImage;
    private Card frontCard;

    @Override
    protected View createOverlayView() {
        scanType = getIntent().getIntExtra("DATA_SCAN_TYPE", 0);
        Serializable mode = getIntent().getSerializableExtra(EXTRA_RECOGNIZE_MODE);
        if (mode instanceof IDCardRecognizer.Mode) {
            setRecognizeMode((IDCardRecognizer.Mode) mode);
        }
        Rect rect = getCardScanFrame();
        idCardScanView = new IDCardScanView(this, rect);
        idCardScanView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (getRecognizeMode() == IDCardRecognizer.Mode.BACK) {
            idCardScanView.changeEmblemIcon();
            idCardScanView.onTextUpdate("请将身份证反面放入框内，不要超出边框", Color.WHITE);
        } else {
            idCardScanView.onTextUpdate("请将身份证正面放入框内，不要超出边框", Color.WHITE);
        }
        return idCardScanView;
    }

    @Override
    public void onCardDetected(Card card, Bitmap bitmapImage, Bitmap rectifiedImage) {
        pauseScanning();
        if (!(card instanceof IDCard)) {
            resumeScanning();
            return;
        }
        IDCard idCard = (IDCard) card;
        if (idCard.getSide() == Card.Side.FRONT) {
            frontCard = card;
            if (getIntent().getBooleanExtra("com.linkface.card.imageFront", false)) {
                frontImage = compress(bitmapImage);
            }
            if (scanType == 2) {
                // 正面完成后接着扫反面
                idCardScanView.onTextUpdate("扫描成功", Color.GREEN);
                idCardScanView.changeEmblemIcon();
                idCardScanView.onTextUpdate("请将身份证反面放入框内，不要超出边框", Color.WHITE);
                setRecognizeMode(IDCardRecognizer.Mode.BACK);
                resumeScanning();
                return;
            }
            finishWithCards(null, null);
        } else if (idCard.getSide() == Card.Side.BACK) {
            byte[] backImage = null;
            if (getIntent().getBooleanExtra("com.linkface.card.image", false)) {
                backImage = compress(IDCardScanActivity.resizeImage(bitmapImage, 1280, 800));
            }
            finishWithCards(card, backImage);
        }
    }

    private void finishWithCards(Card backCard, byte[] backImage) {
        Intent replyIntent = new Intent();
        replyIntent.putExtra("com.linkface.card.imageFront", frontImage);
        replyIntent.putExtra("com.linkface.card.image", backImage);
        replyIntent.putExtra(IdentityInfoActivity.KEY_FRONT_CARD_DATA, frontCard);
        replyIntent.putExtra(IdentityInfoActivity.KEY_BACK_CARD_DATA, backCard);
        setResult(RESULT_CARD_INFO, replyIntent);
        finish();
    }

    private byte[] compress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch (IOException e) {
            Logs.logE(e);
        }
        return bytes;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (idCardScanView != null) {
            idCardScanView.recycleBitmap();
        }
    }
}
