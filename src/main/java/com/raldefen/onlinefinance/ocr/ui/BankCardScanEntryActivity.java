/*
 * Provides the camera overlay for bank card scanning and hands the scan back to the screen that
 * launched it. createOverlayView reads the vertical-card flag from the launch intent and builds a
 * BankCardScanView. That view's check button finishes with result 1002 and the opposite
 * orientation. onCardDetected pauses scanning, stores the rectified image as JPEG bytes, and after
 * a 1.5-second delay returns result 1 with the card and those bytes.
 */
package com.raldefen.onlinefinance.ocr.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.ocr.ui.views.BankCardScanView;
import com.linkface.bankcard.BankCardActivity;
import com.linkface.ocr.bankcard.BankCard;
import com.linkface.ocr.card.Card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class BankCardScanEntryActivity extends BankCardActivity{
	/**
	 * Orientation requested by the caller; it is read in createOverlayView and sent back inverted
	 * when the user asks to switch.
	 */
	private boolean isVerticalCard;
	private BankCardScanView bankCardScanView;
	
	private byte[] mBankCardByte;
	
	@Override
	protected View createOverlayView() {
		Intent intent = this.getIntent();
		isVerticalCard = intent.getBooleanExtra("com.linkface.card.vertical", false);
		
		/*******************************************自定义布局********************************************/
		//add your bankCardScanView.
		bankCardScanView = new BankCardScanView(this, new BankCardScanView.onBankCardCheckClickListener() {
			
			@Override
			public void onCheckClick() {
				Intent intent = new Intent();
				// Sends the opposite orientation so the caller can relaunch the scan in the other
				// direction, e.g. false becomes true for a vertical card.
				intent.putExtra("scan_direction_key", !isVerticalCard);
				BankCardScanEntryActivity.this.setResult(1002, intent);
				finish();
			}
		});
		
		bankCardScanView.setIsVerifity(isVerticalCard);
		bankCardScanView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Rect rect = getCardScanFrame(); //The rectangular area for scanning bank card.
		bankCardScanView.setCameraApertureRect(rect);
		bankCardScanView.onTextUpdate("将银行卡正面置于此区域，并对齐扫描框区域", -1);
		return bankCardScanView;
	}
	
	

	@Override
	public void onCardDetected(final Card card, 
			final Bitmap originCardImg, final Bitmap rectifiedImg) {
		// Scanning is paused first so no further detection arrives while the delayed result is
		// pending.
		pauseScanning();
		final BankCard bankCard = (BankCard) card;
		bankCardScanView.onTextUpdate("扫描成功",Color.GREEN);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 of 100; the bytes are kept in a field so the timer task can read them later.
		rectifiedImg.compress(Bitmap.CompressFormat.JPEG, 80, out);
		mBankCardByte = out.toByteArray(); //The image bytes of the (rectified) bankCard.
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final Timer timer = new Timer();
		TimerTask timertask=new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("com.linkface.card.scanResult", bankCard);
				intent.putExtra("com.linkface.card.rectifiedImage", mBankCardByte);
				setResult(1, intent);
				finish();
				timer.cancel();
			}
		};
		// The 1500 ms delay leaves the success text visible before the activity finishes; the task
		// cancels its own timer once the result is set.
		timer.schedule(timertask, 1500);
	}

}
