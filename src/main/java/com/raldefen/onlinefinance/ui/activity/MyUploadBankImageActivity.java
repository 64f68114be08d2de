/*
 * Lets the user attach up to four bank-card photos taken with the camera, write a description, and
 * either submit the description or hand both back to the caller. Picture URLs and a description
 * passed in under IMAGES_KEY and IMAGES_DESC_KEY fill the grid and the text box. PictureAdapter
 * callbacks add, delete, preview or retry pictures; each edits the shared pictures list and then
 * refreshes the adapter. Delayed self-posted messages and result messages go through mHandler,
 * which branches on their what code. finish() does nothing while any picture is in upload status
 * 3, and otherwise returns the image URLs plus the description.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.ui.adapter.PictureAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.ScrollViewGridView;

import java.util.ArrayList;

public class MyUploadBankImageActivity extends BelvoRiaBaseActivity implements OnClickListener {
	public static final String IMAGES_KEY = "KEY_IMAGES";
	public static final String IMAGES_DESC_KEY = "KEY_IMAGES_DESC";
	private ScrollViewGridView imageGrid;
	/**
	 * Path of the file the camera app writes into. It is set in launchCamera, kept across activity
	 * recreation by onSaveInstanceState and onCreate, and read when the capture result arrives.
	 */
	private String captureFilePath;
	private Button submitButton;
	private EditText contentEdit;
	private String submitDescription;
	private TextView inputCountView;
	private ArrayList<PictureInfo> pictures;
	private PictureAdapter pictureAdapter;
	private AccountRequest uploadService;
	/**
	 * True while the adapter is in edit mode. onEndItemClick toggles it and onAddClick clears it.
	 */
	private boolean selectionMode;
	private static final int REQUEST_IMAGE_CAPTURE = 11;
	/**
	 * picUrl of the picture being retried; markPictureUploading matches list entries against it.
	 */
	private String currentPicUrl;
	private String userBankId;
	/**
	 * Used only in the counter text, e.g. three typed characters display as "3/120".
	 */
	private final int maxTextLength = 120;
	private static final int MSG_SHOW_PICTURE = 13;
	private String defaultDescription = "";
	/**
	 * Passed unchanged to addUploadBankDes; it is false when the intent lacks IS_RESEND.
	 */
	private boolean isResend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_upload_bank_image_activity);
		selectionMode = false;
		uploadService = new AccountRequest(mediatorName);
		initView();
		// A non-null bundle means the activity was recreated, possibly while the camera was open.
		// Restoring the path lets addCapturedPicture find the photo.
		if (savedInstanceState != null) {
			captureFilePath = savedInstanceState.getString("bitmap");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a non-empty path is saved, so a bundle saved without one yields null for "bitmap".
		if (StringUtil.notEmpty(captureFilePath)) {
			outState.putString("bitmap", captureFilePath);
		}
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		Button saveButton = (Button) findViewById(R.id.titleView)
				.findViewById(R.id.right_btn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(saveButton);
				// Rejects a null list and also a list holding exactly one entry. A non-empty
				// description is then required before finish() returns the data.
				if (pictures == null || pictures.size() == 1) {
					ToastUtil.showToast("请选择图片");
					return;
				}
				String desString = contentEdit.getText().toString();
				if (TextUtils.isEmpty(desString)) {
					ToastUtil.showToast("请填写" + "说明");
					return;
				} else {
					finish();
				}
			}
		});

		submitButton = (Button) findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.edtContent);
		inputCountView = (TextView) findViewById(R.id.tvInputCount);

		// 监听输入框，显示已输入字数
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the counter in step with every edit; an empty field shows "0/120".
				if (!TextUtils.isEmpty(s)) {
					inputCountView.setText(s.length() + "/" + maxTextLength);
				} else {
					inputCountView.setText("0/" + maxTextLength);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		imageGrid = (ScrollViewGridView) findViewById(R.id.vgGridEvaluation);

		userBankId = getIntent().getStringExtra("USER_BANK_ID");

		isResend = getIntent().getBooleanExtra("IS_RESEND", false);

		defaultDescription = getIntent().getStringExtra("operation_description");
		defaultDescription = defaultDescription == null ? "" : defaultDescription;

		// Seeds the list from caller-supplied URLs, skipping null or empty ones; each becomes
		// PictureInfo(url, 1).
		pictures = new ArrayList<PictureInfo>();
		Intent intent = getIntent();
		ArrayList<String> imgUrls = intent.getStringArrayListExtra(IMAGES_KEY);
		String imgDes = intent.getStringExtra(IMAGES_DESC_KEY);
		if (imgUrls != null) {
			for (String imgUrl : imgUrls) {
				if (!TextUtils.isEmpty(imgUrl)) {
					pictures.add(new PictureInfo(imgUrl, 1));
				}
			}
		}
		if (!TextUtils.isEmpty(imgDes)) {
			contentEdit.setText(imgDes);
		}
		pictureAdapter = new PictureAdapter(this, pictures,
				pictureActionListener, true, true, false);
		// onAddClick compares the number of usable images against this cap of 4.
		pictureAdapter.setMaxCount(4);
		imageGrid.setAdapter(pictureAdapter);
		pictureAdapter.notifyDataSetChanged();

		WebView wbView = (WebView) findViewById(R.id.webView);
		wbView.loadUrl(OnlineConstant.H5Urls.URL_BANK_CARD_BINDING);
	}

	@SuppressWarnings("unchecked")
	private void addPictures(ArrayList<PictureInfo> pictureInfos) {
		// A null or empty list leaves pictures unchanged but still refreshes the grid.
		if (pictureInfos != null && pictureInfos.size() > 0) {
			pictures.addAll(pictureInfos);
		}
		pictureAdapter.notifyDataSetChanged();
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message dismisses the progress indicator first, so success and error branches
			// both end the wait that showProgress started.
			dismissProgress();
			switch (msg.what) {
			// A RESULT_OK result closes the screen through finish(), which still refuses while any
			// picture is uploading. Any other result has its message toasted.
			case 574:
				ResultInfo result = (ResultInfo) msg.obj;
				if (result.getResult() == ResultInfo.RESULT_OK) {
					finish();
				} else {
					ToastUtil.showToast(result.getMessage());
				}
				break;
			case 575:
				ResultInfo loadResult = (ResultInfo) msg.obj;
				ArrayList<PictureInfo> loadedPictures = (ArrayList<PictureInfo>) loadResult
						.getData();
				String evaluationDes = loadResult.getMessage();
				// An empty loaded description falls back to the operation_description extra, or ""
				// if that extra was absent.
				contentEdit.setText(resolveDescription(evaluationDes));
				addPictures(loadedPictures);
				break;
			case 100:
				// arg1 524 routes a ResultInfo to upload-error handling. Any other code-100
				// message is shown via toString of its obj.
				if (msg.arg1 == 524) {
					handleUploadError(msg);
				} else {
					ToastUtil.showToast(msg.obj.toString());
				}

				break;
			case 577:
				ResultInfo deleteResult = (ResultInfo) msg.obj;
				PictureInfo pictureInfo = (PictureInfo) deleteResult.getData();
				// Removal uses the PictureInfo carried in the result and relies on its equals to
				// find the list entry.
				pictures.remove(pictureInfo);
				pictureAdapter.notifyDataSetChanged();
				break;
			case 802:
				pictureAdapter.notifyDataSetChanged();
				break;
			// Posted by markPictureUploading and addCapturedPicture after a short delay; a null
			// picture, meaning no retry match, is ignored.
			case MSG_SHOW_PICTURE:
				PictureInfo info = (PictureInfo) msg.obj;
				if (info != null) {
					verifyPicture(info);
				}
				break;
			}
			return false;
		}
	});

	private String resolveDescription(String evaluationDescription) {
		return TextUtils.isEmpty(evaluationDescription) ? defaultDescription
				: evaluationDescription;
	}

	private void verifyPicture(PictureInfo pictureInfo) {
		try {
			TextUtils.isEmpty(pictureInfo.getPicUrl());
		} catch (Exception e) {
			ToastUtil.showToast("上传失败");
		}
	}

	/**
	 * Marks only the first picture whose picUrl equals failedUrl as status 2, then stops. An empty
	 * URL or no match changes nothing and skips the refresh.
	 */
	private void markUploadFailed(String failedUrl) {
		if (!TextUtils.isEmpty(failedUrl))
			// 找到对应的图片，标记为上传失败
			for (int i = 0; i < pictures.size(); i++) {
				PictureInfo p = pictures.get(i);
				if (p != null && failedUrl.equals(p.getPicUrl())) {
					pictures.get(i).setUploadStatus(2);
					pictureAdapter.notifyDataSetChanged();
					return;
				}
			}

	}

	private void handleUploadError(Message msg) {
		// A null obj produces no toast and no status change.
		ResultInfo info = null;
		if (msg.obj != null) {
			info = ((ResultInfo) msg.obj);
		}
		if (info != null) {
			if (TextUtils.isEmpty(info.getMessage())) {
				ToastUtil.showToast("上传失败");
			} else {
				ToastUtil.showToast(info.getMessage());
			}
			// The result's data, as a string, is matched against picUrl to find the failed
			// picture. Null data becomes "", so nothing is marked.
			markUploadFailed(info.getData() == null ? "" : info.getData()
					.toString());
		}
	}

	/**
	 * Marks the first picture whose picUrl equals currentPicUrl as status 3, so isUploading blocks
	 * finish(), then posts MSG_SHOW_PICTURE after 500 ms. With no match the message carries null
	 * and the handler skips it.
	 */
	private void markPictureUploading() {
		PictureInfo pictureInfo = null;
		// 找出要重新上传的图片
		for (int i = 0; i < pictures.size(); i++) {
			PictureInfo p = pictures.get(i);
			if (p != null && !TextUtils.isEmpty(p.getPicUrl())
					&& p.getPicUrl().equals(currentPicUrl)) {
				// 标记为上传中
				pictureInfo = pictures.get(i);
				pictures.get(i).setUploadStatus(3);
				break;
			}

		}
		pictureAdapter.notifyDataSetChanged();

		Message msg = new Message();
		msg.what = MSG_SHOW_PICTURE;
		msg.obj = pictureInfo;
		mHandler.sendMessageDelayed(msg, 500);
	}

	private PictureAdapter.PictureActionListener pictureActionListener = new PictureAdapter.PictureActionListener() {

		@Override
		public void onReuploadClick(int position, PictureInfo item, int maxNum) {
			// 点击重新上传
			PictureInfo pictureInfo = pictures.get(position);
			if (pictureInfo != null) {
				currentPicUrl = pictureInfo.getPicUrl();
				markPictureUploading();
			}
		}

		@Override
		public void onPictureClick(int position, PictureInfo item, int maxNum) {
			Intent intent = new Intent(getApplicationContext(), MyImageActivity.class);
			// Sends the subset chosen by Utils.getUseImage, plus the tapped position, to
			// MyImageActivity.
			intent.putExtra("object", Utils.getUseImage(pictures));
			intent.putExtra("position", position);
			startActivity(intent);
		}

		@Override
		public void onEndItemClick(PictureInfo item, int maxNum) {
			// Each tap on the end item flips edit mode and keeps the flag and the adapter in step.
			if (selectionMode) {
				selectionMode = false;
				pictureAdapter.setEditMode(false);
			} else {
				selectionMode = true;
				pictureAdapter.setEditMode(true);
			}
		}

		@Override
		public void onDeleteClick(int position, PictureInfo item, int maxNum) {
			if (item != null) {
				pictures.remove(item);
				pictureAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onAddClick(int position, PictureInfo item, int maxNum) {
			// Adding always leaves edit mode first, then enforces the adapter's cap against usable
			// images; with 4 usable images, a fifth capture is refused with a toast.
			if (selectionMode) {
				selectionMode = !selectionMode;
				pictureAdapter.setEditMode(false);
			}
			if (Utils.getUseImage(pictures).size() >= pictureAdapter
					.getMaxCount()) {
				ToastUtil.showToast("最多可选择" + pictureAdapter.getMaxCount()
						+ "张图片!");
			} else {
				launchCamera();
			}
		}

		private void launchCamera() {
			ImageDiskCache imageCache = new ImageDiskCache(
					MyUploadBankImageActivity.this);
			// A millisecond-timestamp name such as <millis>.jpg in ImageDiskCache's directory
			// keeps captures distinct. The path is stored before launching so that the result
			// handler can find the file.
			captureFilePath = imageCache.getFileDir(System
					.currentTimeMillis() + ".jpg");
			Intent alb = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// With EXTRA_OUTPUT set, the camera app writes the full image to this file URI instead
			// of returning it in the result intent.
			alb.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + captureFilePath));

			startActivityForResult(alb, REQUEST_IMAGE_CAPTURE);
		}

	};

	private void addCapturedPicture(String filePath) {
		PictureInfo pictureInfo = new PictureInfo();
		// The extension is everything from the last dot; for paths built by launchCamera that is
		// ".jpg".
		String extensionName = filePath.substring(filePath.lastIndexOf("."),
				filePath.length());
		pictureInfo.setExtensionName(extensionName);
		// A new capture starts in status 3, so finish() is refused until its status changes.
		pictureInfo.setUploadStatus(3);
		pictureInfo.setPicUrl(filePath);
		pictures.add(pictureInfo);
		pictureAdapter.notifyDataSetChanged();
		Message msg = new Message();
		msg.what = MSG_SHOW_PICTURE;
		msg.obj = pictureInfo;
		mHandler.sendMessageDelayed(msg, 80);
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE: {
			// A cancelled capture adds nothing; captureFilePath may still hold the unused path.
			if (resultCode == RESULT_OK) {
				addCapturedPicture(captureFilePath);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Any picture in status 3 turns finish() into a toast and keeps the screen open. This
		// covers the save button and a RESULT_OK from the handler alike.
		if (isUploading()) {
			ToastUtil.showToast(R.string.image_uplaod_ing);
		} else {
			Intent data = new Intent();
			Bundle b = new Bundle();
			ArrayList<String> imageUrls = new ArrayList<String>();
			for (PictureInfo pictureInfo : pictures) {
				// Only getImageUrl values are returned, not picUrl, so entries without an image
				// URL are left out of the result.
				if (pictureInfo.getImageUrl() != null
						&& !TextUtils.isEmpty(pictureInfo.getImageUrl())) {
					imageUrls.add(pictureInfo.getImageUrl());
				}
			}
			b.putStringArrayList(IMAGES_KEY, imageUrls);
			b.putString(IMAGES_DESC_KEY, contentEdit.getText().toString());
			data.putExtras(b);
			setResult(RESULT_OK, data);
			super.finish();
		}
	}

	private boolean isUploading() {
		for (int i = 0; i < pictures.size(); i++) {
			PictureInfo p = pictures.get(i);
			if (p.getUploadStatus() == 3) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// The trimmed description is sent with the bank id and the resend flag. The progress
			// shown here is cleared by the next message mHandler handles.
			submitDescription = contentEdit.getText().toString().trim();
			showProgress(null);
			uploadService.addUploadBankDes(userBankId, submitDescription,isResend);
			break;
		default:
			break;
		}
	}
}
