/*
 * Bridges a WebView's page requests to native Android prompts: a confirmation dialog for
 * geolocation, and a system chooser for picking or photographing an image. A file request stores
 * the page's callback in a field, starts an activity for result under one of two request codes,
 * and returns. The answer reaches the page only when the host activity passes its result to
 * onActivityResult, which matches the code, sends the Uri or Uri array to the stored callback and
 * clears it. The camera option writes to a file whose path is kept in photoPath, so the result
 * handler can report it when the camera returns no data.
 */
package com.raldefen.onlinefinance.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.belvoria.util.log.Logs;

import java.io.File;
import java.io.IOException;

public class ImageChooserChromeClient extends WebChromeClient {
	
	/**
	 * Request code for the multi-Uri flow started by onShowFileChooser; onActivityResult uses it
	 * to answer fileCallbackArray.
	 */
	public static final int CHOOSER_REQUEST_CODE = 100;   
    /**
     * Request code for the single-Uri flow started by the openFileChooser overloads, answered
     * through fileCallback.
     */
    public static final int FILE_REQUEST_CODE = 200; 
	private Activity mActivity;
	
	private ValueCallback<Uri> fileCallback;	
    private ValueCallback<Uri[]> fileCallbackArray;
    /**
     * Where the camera photo goes, stored with a "file:" prefix once the photo file exists, so
     * onActivityResult can report it when the camera result has no data string.
     */
    private String photoPath;
	
	public ImageChooserChromeClient(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 申请获取定位权限
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		//先弹出出询问框再去请求定位信息
		new BelvoriaCommonDialog.Builder(mActivity)
		.setTitle("提示")
		.setContent("是否允许访问您的地理位置信息？")
		.setCancelText("拒绝")
		.setConfirmText("允许")
		.setListener(new ConfirmClickListener() {

			@Override
			public void onConfirmBtnClick() {
				// Allowing grants the origin and asks the WebView to retain the decision; refusing
				// denies it without retaining it.
				callback.invoke(origin, true, true);				
			}

			@Override
			public void onCancelBtnClick() {
				callback.invoke(origin, false, false);
			}
		})
		.create().show();

		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}
	
	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		
		// A previous request still waiting is answered with null, so its page callback completes
		// before the field is replaced.
		if (fileCallbackArray != null)
			fileCallbackArray.onReceiveValue(null);
		
		fileCallbackArray = filePathCallback;
		
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
			//Create the File where the photo should go
			File photoFile = null;
			// If the photo file can't be made, the camera intent is dropped and only the gallery
			// picker is offered.
			try{
				photoFile = createPhotoFile();
				takePictureIntent.putExtra("PhotoPath", photoPath);
			} catch (Exception ex) {
				Logs.logE(ex);
			}
			//Continue only if the File was successfully created
			if (photoFile != null) {
				// The "file:" prefix lets photoPath parse back into a file Uri in
				// onActivityResult.
				photoPath = "file:" + photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			}
			else {
				takePictureIntent = null;
			}
		}
		
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		
		Intent[] intentArray;
		if (takePictureIntent != null) {
			intentArray = new Intent[]{takePictureIntent};
		}
		else {
			intentArray = new Intent[0];
		}
		
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		// When present, the camera intent is listed beside the content picker in the chooser; an
		// empty array leaves only the picker.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		mActivity.startActivityForResult(chooserIntent, CHOOSER_REQUEST_CODE);
		// Returning true tells the WebView this client has taken the callback and will invoke it.
		return true;
	}
	
	/**
	 * Takes a single-Uri callback and offers only the image picker, with no camera option; the
	 * result comes back under FILE_REQUEST_CODE.
	 */
	public void openFileChooser(ValueCallback<Uri> filePathCallback) {
		fileCallback = filePathCallback;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
		mActivity.startActivityForResult(chooserIntent, FILE_REQUEST_CODE);
	}
	
	/**
	 * The acceptType is not read; the picker is always limited to images.
	 */
	public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
		fileCallback = filePathCallback;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
		mActivity.startActivityForResult(chooserIntent, FILE_REQUEST_CODE);
	}
	
	/**
	 * Same flow again; acceptType and capture are not read.
	 */
	public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
		fileCallback = filePathCallback;
		Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentSelectionIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
		mActivity.startActivityForResult(chooserIntent, FILE_REQUEST_CODE);
	}
	
	@SuppressLint("SdCardPath") private File createPhotoFile() {
		// Every call returns the same tmp.png in the external storage root, so each capture
		// targets one shared file.
		File photoFile = new File(Environment.getExternalStorageDirectory() + "/","tmp.png");
		photoPath = photoFile.getAbsolutePath();
		if (!photoFile.exists()) {
			try {
				photoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return photoFile;
	}

	/**
	 * 接受返回值
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logs.v("WebChromeClientGps", "onActivityResult");
		
		// Results for other request codes are ignored, and a null callback means no request is
		// pending, so nothing is sent.
		if (mActivity != null) {
			if (requestCode == FILE_REQUEST_CODE) {
				if (null == fileCallback) {
					return;
				}
				Uri result = null;
				if (null != intent && resultCode == Activity.RESULT_OK) {
					result = intent.getData();
				}
				if (result != null) {
					String path = UriPathUtil.getPath(mActivity, result);
					if (!TextUtils.isEmpty(path)) {
						result = Uri.parse("file:///" + path);
					}
				}
				fileCallback.onReceiveValue(result);
				fileCallback = null;				
			} else if (requestCode == CHOOSER_REQUEST_CODE) {
				if (null == fileCallbackArray) {
					return;
				}
				
				Uri[] imgResults = null;
				// A cancelled or failed result sends null. On success, a null intent means the
				// camera wrote to the EXTRA_OUTPUT file, so photoPath is used. A data string from
				// a picked image takes precedence over photoPath.
				if (resultCode == Activity.RESULT_OK) {
					if (null == intent) {
						if (null != photoPath) {
							Logs.v("camera_photo_path", photoPath);
							imgResults = new Uri[]{Uri.parse(photoPath)};
						}
					}
					else {  
						String dataString = intent.getDataString();  
						Logs.v("camera_dataString", dataString);
						if (null != dataString)  
							imgResults = new Uri[]{ Uri.parse(dataString) };  
						else if (null != photoPath)
							imgResults = new Uri[]{ Uri.parse(photoPath) };
					}    
				}
				// The callback is cleared after answering so each request is answered only once.
				fileCallbackArray.onReceiveValue(imgResults);
				fileCallbackArray = null;   
			}
		}
	}
}
