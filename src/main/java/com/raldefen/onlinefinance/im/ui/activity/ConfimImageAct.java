/*
 * Shows an image the user picked so they can confirm it. loadFile resolves the Uri to a file path
 * through getFile, then shows it either through FinalBitmap or by a scaled local decode. The title
 * bar's right button inserts the image into the system image library and then calls confim(). A
 * back press calls cancel() before the default back handling.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.new_im.util.imgGet.ConfimActivity;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;

import java.io.FileNotFoundException;

public class ConfimImageAct extends ConfimActivity implements View.OnClickListener{

	private TitleView mTitleView;
	private ImageView imageView;
	/**
	 * Path of the shown image; it stays empty until loadFile runs, and confirming before then
	 * saves nothing.
	 */
	private String url="";
	
	public void init(Bundle savedInstanceState) {
		mTitleView = (TitleView) findViewById(R.id.titleView);
		imageView = (ImageView) findViewById(R.id.sure_img);
		bitmapLoader=FinalBitmap.create(this);
		mTitleView.setTitle("");
		Button rightBtn=(Button) mTitleView.findViewById(R.id.right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");
	}

	public int loadLayoutResource(){
		return R.layout.activity_confim_imgact;
	}
	
	private FinalBitmap bitmapLoader;
	
	public void loadFile(Uri uri) {
		url = getFile(this, uri).getAbsolutePath();
		// Paths starting with http load through FinalBitmap. Any other path is decoded from disk,
		// scaled down to about the screen size.
		if(url.startsWith("http")){
			bitmapLoader.display(imageView, url);
		}else{
			imageView.setImageBitmap(decodeScaled(url));
		}
	}

	/**
	 * Decodes twice: first only the bounds, then the pixels with a power-of-two inSampleSize. The
	 * sample doubles while halving again still keeps both sides at least the screen size. Example:
	 * a 4320x7680 file on a 1080x1920 screen passes at 2 and at 4, fails at 8, and decodes at
	 * 1080x1920.
	 */
	private Bitmap decodeScaled(String path){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int reqW = getResources().getDisplayMetrics().widthPixels;
		int reqH = getResources().getDisplayMetrics().heightPixels;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
	/**
	 * 保存图片到系统图片库
	 */
	private void saveImageToGallery(String url){
		if(TextUtils.isEmpty(url))
			return;
		try {
			MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), url, "" , "");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			saveImageToGallery(url);
			// A failed insert is only logged, and confim() runs either way.
			confim();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		cancel();
		super.onBackPressed();
	}

}
