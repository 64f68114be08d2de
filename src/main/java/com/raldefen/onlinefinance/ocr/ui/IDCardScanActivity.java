/*
 * Runs a two-sided ID card scan in one camera session: the front is captured first, then the
 * recognizer is switched to back mode and scanning resumes. onCardDetected keeps the front card in
 * a field, along with its JPEG image when the launch intent asks for it. When the back is detected
 * it returns both cards, the front image and, if requested, a resized back image with result 1.
 * mTimer delays the prompt change after the front succeeds and is cancelled in onDestroy along
 * with the overlay's bitmaps.
 */
package com.raldefen.onlinefinance.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.ocr.ui.views.IDCardScanView;
import com.linkface.idcard.IDCardActivity;
import com.linkface.idcard.IDCardRecognizer;
import com.linkface.ocr.card.Card;
import com.linkface.ocr.idcard.IDCard;
import com.belvoria.util.log.Logs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class IDCardScanActivity extends IDCardActivity {
	
	private IDCardScanView idCardScanView;
	private byte[] mIdcardFrontImage = null;
	/**
	 * Created lazily on the first front detection and reused for any later one.
	 */
	private Timer mTimer;
	private Card mFrontIDCard;
	
	@Override
	protected View createOverlayView() {
		Rect rect = getCardScanFrame();
		idCardScanView = new IDCardScanView(this, rect);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		idCardScanView.setLayoutParams(params);
		idCardScanView.onTextUpdate("请将身份证正面放入框内，不要超出边框", Color.WHITE);
		Logs.logD(IDCardScanView.TAG, "current Thread is : " + Thread.currentThread().getName());
		return idCardScanView;
	}
	
	@Override
	public void onCardDetected(Card card, Bitmap bitmapImage,
			Bitmap rectifiedImage) {
		// Detection stays paused while the card is handled; the front branch resumes it in back
		// mode and the back branch finishes the activity instead.
		pauseScanning();

		IDCard idcard = null;
		if(card instanceof IDCard){
			idcard = (IDCard) card;
		}

		// A card that is not an IDCard, or a side other than front or back, leaves scanning paused
		// with no result set.
		if(idcard != null){
			Card.Side side = idcard.getSide();
			if(side == Card.Side.FRONT) {
				idCardScanView.onTextUpdate("扫描成功", Color.GREEN);
				mFrontIDCard = card;
				TimerTask timertask = new TimerTask() {
					
					@Override
					public void run() {
						idCardScanView.changeEmblemIcon();
						idCardScanView.onTextUpdate("请将身份证反面放入框内，不要超出边框", Color.WHITE);
					}
				};
				if (mTimer == null) {
					mTimer = new Timer();
				}
				// After one second the overlay switches its icon and asks for the back side.
				mTimer.schedule(timertask, 1000);
				
				// The unrectified front image is kept only when the caller set this extra;
				// otherwise mIdcardFrontImage stays null.
				if (getIntent() != null && getIntent().getBooleanExtra("com.linkface.card.imageFront", false)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
					mIdcardFrontImage = out.toByteArray();
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						Logs.logE(e);
					}
				}
				
				if (getIntent() != null && getIntent().getBooleanExtra("com.linkface.card.rectifiedImageFront", false)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					rectifiedImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						Logs.logE(e);
					}
				}
				
				setRecognizeMode(IDCardRecognizer.Mode.BACK);
				resumeScanning();
				return;
			}else if(side == Card.Side.BACK){
				Intent replyIntent = new Intent();
				if (getIntent() != null && getIntent().getBooleanExtra("com.linkface.card.image", false)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Resized to exactly 1280 x 800 before compression, whatever its original
					// size.
					bitmapImage = resizeImage(bitmapImage, 1280, 800);
					bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
					byte[] imageBytes = out.toByteArray();
					replyIntent.putExtra("com.linkface.card.image", imageBytes);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						Logs.logE(e);
					}
				}

				if (getIntent() != null && getIntent().getBooleanExtra("com.linkface.card.rectifiedImage", false)) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					rectifiedImage.compress(Bitmap.CompressFormat.JPEG, 80, out);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
						Logs.logE(e);
					}
				}

				// mIdcardFrontImage is null here unless the front image was requested.
				replyIntent.putExtra("com.linkface.card.imageFront", mIdcardFrontImage);
				replyIntent.putExtra("key_front_card_data", mFrontIDCard);
				replyIntent.putExtra("key_back_card_data", card);
				setResult(1, replyIntent);
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending prompt update from touching the overlay after the activity is
		// destroyed.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (idCardScanView != null) {
			idCardScanView.recycleBitmap();
		}
	}
	public static Bitmap resizeImage(Bitmap srcBitmap, int destWidth, int destHeight) {

		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		// Width and height are scaled independently, so the aspect ratio is not kept: 1920 x 1080
		// gives factors 0.667 and 0.741 and a 1280 x 800 result.
		float scaleWidth = ((float) destWidth) / srcWidth;
		float scaleHeight = ((float) destHeight) / srcHeight;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
	}

}
