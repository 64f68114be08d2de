/*
 * Lets the user pick up to five gallery images, uploads each one as soon as it is added, and
 * submits the uploaded image URLs with a text note. The pictures list is shared by this fragment,
 * the PictureAdapter and the upload callback; each picture carries an upload status (3 uploading,
 * 1 uploaded, 2 failed) that the callback sets by matching local paths. Gallery and image-viewer
 * results return through onNiWooActivityResult, and the submit response returns through onHandBack
 * or onException. projectId comes from the fragment arguments and goes out with the submit
 * request.
 */
package com.raldefen.onlinefinance.ui.activity.voucher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherImgUploadBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageDeleteActivity;
import com.raldefen.onlinefinance.ui.activity.voucher.contract.VoucherFragmentContract;
import com.raldefen.onlinefinance.ui.adapter.PictureAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.upload_cg.callBack.iUploadBase64CallBack;
import com.raldefen.onlinefinance.util.upload_cg.entity.UploadFileInfo;
import com.raldefen.onlinefinance.util.upload_cg.picUpload.Base64PicUploadHelper;
import com.raldefen.onlinefinance.view.ScrollViewGridView;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.fragment_cost_voucher_upload)
public class CostVoucherUpLoadFragment extends BelvoRiaBaseFragment implements VoucherFragmentContract {
	/**
	 * Request code for MyImageDeleteActivity; its result can replace the whole picture list.
	 */
	public static final int REQUEST_CODE_DELETE   = 12;
	/**
	 * Request code for GalleryActivity; its result carries the chosen file paths under "object".
	 */
	private static final int REQUEST_CODE_GALLERY = 11;

	/************************************View*****************************************************/
	@EWidget(id = R.id.svgv_choose_pic)
	private ScrollViewGridView picGridView;
	@EWidget(id = R.id.et_content)
	private EditText           contentEdit;
	@EWidget(id = R.id.tv_num_tips)
	private TextView           tipsText;
	/************************************Data*****************************************************/
	private       ArrayList<PictureInfo>          pictures;
	/**
	 * Wraps the same pictures list object, so any change to pictures appears only after
	 * notifyDataSetChanged.
	 */
	private PictureAdapter                   pictureAdapter;
	private LoanController2                  loanController;
	/**
	 * Created lazily by getUploadHelper; one callback serves every upload and finds the picture by
	 * its local path.
	 */
	private Base64PicUploadHelper            uploadHelper;
	private PictureAdapter.PictureActionListener        actionListener;
	/**
	 * Local path of the picture to send again; onReuploadClick sets it just before retryUpload
	 * reads it.
	 */
	private       String             retryPicUrl;
	private       String             projectId;
	/**
	 * Used only to build the counter text, such as "15/120".
	 */
	private final int                maxLength = 120;
	/**
	 * Edit-mode flag that is kept in step with pictureAdapter.setEditMode and passed to
	 * MyImageDeleteActivity as COMMON_KEY.
	 */
	private boolean multiSelect = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fragment must be created with arguments, or getArguments() is null and this throws.
		projectId = getArguments().getString("projectId");
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// The list must exist before initView builds the adapter around it.
		pictures = new ArrayList<PictureInfo>();
		initView();
	}

	private void initView() {
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					tipsText.setText(s.length() + "/" + maxLength);
				} else {
					tipsText.setText("0/" + maxLength);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The adapter receives this exact list instance, so later adds, removes and status changes
		// show up once it is notified.
		pictureAdapter = new PictureAdapter(mBaseActivity, pictures, getPictureActionListener(),true,true,false);
		pictureAdapter.setMaxCount(5);
		picGridView.setAdapter(pictureAdapter);
		pictureAdapter.notifyDataSetChanged();
	}


	private void uploadPicture(PictureInfo info) {
		try {
			UploadFileInfo pic = new UploadFileInfo();
			// The local path is the key the upload callbacks use to find this picture again.
			pic.setLocalPath(info.getPicUrl());
			getUploadHelper().uploadFile(mBaseActivity, pic);
		} catch (Exception e) {
			// A failure thrown while starting the upload marks the picture failed at once;
			// failures reported later arrive through onFailUpload.
			if (info != null) {
				// 2: upload failed
				info.setUploadStatus(2);
				pictureAdapter.notifyDataSetChanged();
			}
			ToastUtil.showToast("上传失败");
		}
	}

	/**
	 * 重新上传图片
	 */
	private void retryUpload() {
		PictureInfo info = null;
		// Finds the first picture whose local path equals retryPicUrl and marks it uploading
		// before it is sent again.
		for (int i = 0; i < pictures.size(); i++) {
			PictureInfo pictureInfo = pictures.get(i);
			if (pictureInfo != null && !TextUtils.isEmpty(pictureInfo.getPicUrl()) && pictureInfo.getPicUrl().equals(retryPicUrl)) {
				info = pictures.get(i);
				// 3: uploading
				pictures.get(i).setUploadStatus(3);
				break;
			}
		}

		pictureAdapter.notifyDataSetChanged();
		// The matched picture goes back through the same upload path that new pictures use.
		uploadPicture(info);
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results add new pictures; viewer results may replace the whole list with what
		// the viewer returned.
		switch (requestCode) {
			case REQUEST_CODE_GALLERY:
				if (resultCode == BelvoRiaBaseActivity.RESULT_OK) {
					Serializable serializable = data.getSerializableExtra("object");
					// A missing extra becomes null, and addPictures ignores it.
					ArrayList<String> stringList = serializable == null ? null : (ArrayList<String>) serializable;
					addPictures(stringList);
				}
				break;
			case REQUEST_CODE_DELETE:
				if (resultCode == BelvoRiaBaseActivity.RESULT_OK) {
					boolean action = data.getBooleanExtra("COMMON_KEY", false);
					// The list is replaced only when the viewer returns COMMON_KEY true, and
					// multiSelect is then set.
					if (action){
						multiSelect = true;
						ArrayList<PictureInfo> infos = (ArrayList) data.getSerializableExtra("object");
						// Clears and refills the same list instead of assigning a new one, because
						// the adapter holds this instance.
						pictures.clear();
						pictures.addAll(infos);
						pictureAdapter.notifyDataSetChanged();
					}
				}
				break;

		}
	}

	private void addPictures(List<String> stringList) {
		if (stringList == null || stringList.size() == 0) {
			return;
		}
		for (String path : stringList) {
			if (path != null) {
				PictureInfo pictureInfo = new PictureInfo();
				// For example, "/sdcard/a.jpg" gives ".jpg", and a path with no dot gives an empty
				// extension.
				pictureInfo.setExtensionName(path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."), path.length()));
				// 3: uploading
				pictureInfo.setUploadStatus(3);
				pictureInfo.setPicUrl(path);
				pictures.add(pictureInfo);
				// Each picture starts uploading as soon as it is added; the adapter is refreshed
				// once after the loop.
				uploadPicture(pictureInfo);
			}
		}
		pictureAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onClose() {
		return false;
	}

	/**
	 * 判断是否有正在上传的图片
	 */
	private boolean hasUploadingPictures() {
		// If any picture is still in state 3, submit is refused.
		if (pictures != null) {
			for (int index = 0; index < pictures.size(); index++) {
				if (pictures.get(index).getUploadStatus() == 3) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 获取上传后的图片
	 */
	private List<PictureInfo> getUploadedPictures() {
		// Returns null for a missing or empty list, and may return an empty list when no picture
		// has a success URL; submit treats both as nothing to send.
		if (pictures != null && pictures.size() != 0) {
			List<PictureInfo> uploaded = new ArrayList<>();
			for (PictureInfo picture : pictures) {
				//只拿上传成功的
				if (picture != null && !StringUtil.isEmpty(picture.getUploadSuccessUrl())) {
					uploaded.add(picture);
				}
			}
			return uploaded;
		}
		return null;
	}

	@Override
	public void onHandBack(Object result, int what) {
		super.onHandBack(result, what);
		switch (what) {
			case LoanController2.submitCostVoucherCode:
				dismissProgress();
				ToastUtil.showToast("提交成功");
				mBaseActivity.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onException(int what, int errorCode, String errorMsg) {
		super.onException(what, errorCode, errorMsg);
		switch (what) {
			case LoanController2.submitCostVoucherCode:
				dismissProgress();
				ToastUtil.showToast("提交失败");
				break;
			default:
				break;
		}
	}

	@Override
	public void submit() {
		// Pictures still uploading have no success URL yet, so submitting now would leave them
		// out.
		if (hasUploadingPictures()) {
			ToastUtil.showToast(R.string.image_uplaod_ing);
			return;
		}
		// The trimmed note is sent even when it is empty.
		String tips = contentEdit.getText().toString().trim();
		// This local list hides the field and holds only the pictures that have a success URL.
		List<PictureInfo> pictures = getUploadedPictures();
		if (pictures != null && pictures.size() > 0) {
			List<LoanVoucherImgUploadBean> imgs = new ArrayList<LoanVoucherImgUploadBean>();
			for (PictureInfo pictureInfo : pictures) {
				if (pictureInfo != null) {
					LoanVoucherImgUploadBean imgBean = new LoanVoucherImgUploadBean();
					imgBean.setImgThumbnailUrl(pictureInfo.getPicServiceThumbnailUrl());
					imgBean.setImgUrl(pictureInfo.getUploadSuccessUrl());
					imgs.add(imgBean);
				}
			}
			showProgress("");
			// The result comes back through onHandBack or onException with submitCostVoucherCode.
			getMyLoanController().submitCostVoucher(projectId, imgs, tips);
		} else {
			//上传没有一个能成功的图片,提示
			ToastUtil.showToast("没有上传有效图片，无法提交");
		}
	}

	@Override
	public boolean hasSubmitButton() {
		return true;
	}

	@Override
	public String getTitleText() {
		return "上传借款凭证";
	}

	/**
	 * Created once and reused for the upload requests and for submit.
	 */
	private LoanController2 getMyLoanController() {
		if (loanController == null) {
			loanController = new LoanController2(mediatorName);
		}
		return loanController;
	}


	/**
	 * Builds one helper; creatHttpRequest lets the helper get each upload request from the loan
	 * controller.
	 */
	private Base64PicUploadHelper getUploadHelper() {
		if (uploadHelper == null) {
			uploadHelper = new Base64PicUploadHelper(new iUploadBase64CallBack() {
				@Override
				public void onStartUpload(UploadFileInfo info) {

				}

				@Override
				public void onSuccessUpload(UploadFileInfo info, String backInfo) {
					// Matching is by local path, so every list entry with that path gets the same
					// result.
					if (info != null && pictures != null) {
						LoanVoucherImgUploadBean bean = null;
						if (!StringUtil.isEmpty(backInfo)) {
							// An empty response leaves bean null, so the picture is marked
							// uploaded with null URLs, and getUploadedPictures then skips it.
							bean = JSON.parseObject(backInfo, LoanVoucherImgUploadBean.class);
						}
						for (PictureInfo picture : pictures) {
                            if (picture != null && picture.getPicUrl() != null && picture.getPicUrl().equals(info.getLocalPath())){
                                picture.setUploadSuccessUrl(bean == null ? null : bean.getImgUrl());
                                picture.setPicServiceThumbnailUrl(bean == null ? null : bean.getImgThumbnailUrl());
                                // 1: uploaded
                                picture.setUploadStatus(1);
                            }
						}
						pictureAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onFailUpload(UploadFileInfo info, HttpResponse response) {
                    // A failed picture stays in the list with status 2 until it is retried or
                    // deleted.
                    if (info != null && pictures != null){
                        for (PictureInfo picture : pictures) {
                            if (picture != null && picture.getPicUrl() != null && picture.getPicUrl().equals(info.getLocalPath())){
                                // 2: upload failed
                                picture.setUploadStatus(2);
                            }
                        }
                        pictureAdapter.notifyDataSetChanged();
                    }
				}

				@Override
				public HttpRequest creatHttpRequest(String picId) {
					return getMyLoanController().uploadCostVoucher(picId);
				}
			});
		}
		return uploadHelper;
	}

	private PictureAdapter.PictureActionListener getPictureActionListener() {
		if (actionListener == null) {
			actionListener = new PictureAdapter.PictureActionListener() {
				@Override
				public void onPictureClick(int position, PictureInfo pictureInfo, int status) {
					// Opens the viewer with the pictures that Utils.getUseImage selects, the
					// tapped position and the current edit flag.
					Intent intent = new Intent(mBaseActivity, MyImageDeleteActivity.class);
					intent.putExtra("object",Utils.getUseImage(pictures));
					intent.putExtra("position", position);
					intent.putExtra("COMMON_KEY", multiSelect);
					intent.putExtra("keyboolean", true);
					startActivityForResult(intent, REQUEST_CODE_DELETE);
				}

				@Override
				public void onReuploadClick(int position, PictureInfo pictureInfo, int status) {
					// Re-reads the item from the list by position instead of using the passed
					// pictureInfo.
					pictureInfo = pictures.get(position);
					if (pictureInfo != null) {
						retryPicUrl = pictureInfo.getPicUrl();
						retryUpload();
					}
				}

				@Override
				public void onAddClick(int position, PictureInfo pictureInfo, int status) {
					// Adding a picture leaves edit mode first.
					if (multiSelect) {
						multiSelect = !multiSelect;
						pictureAdapter.setEditMode(false);
					}
					// For example, with 3 usable pictures and a limit of 5 the gallery may pick 2
					// more; at 5, a toast is shown instead.
					int photoCount = Utils.getUseImage(pictures).size();
					if (photoCount >= pictureAdapter.getMaxCount()) {
						ToastUtil.showToast("最多可选择" + pictureAdapter.getMaxCount() + "张图片!");
					} else {
						launchGallery(photoCount);
					}
				}

				private void launchGallery(int photoCount) {
					Intent intent = new Intent(mBaseActivity, GalleryActivity.class);
					intent.putExtra("IS_MANY",true);
					// The remaining slots are counted from 5, the same limit set on the adapter.
					intent.putExtra("MAX_COUNT",5 - photoCount);
					startActivityForResult(intent, REQUEST_CODE_GALLERY);
				}

				@Override
				public void onDeleteClick(int position, PictureInfo pictureInfo, int status) {
					if (pictureInfo != null) {
						// Removes the item from the shared list; if its upload later finishes, the
						// callback finds no matching path and changes nothing.
						pictures.remove(pictureInfo);
						pictureAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onEndItemClick(PictureInfo pictureInfo, int status) {
					// Switches edit mode on or off and keeps the adapter in step with multiSelect.
					if (multiSelect) {
						multiSelect = false;
						pictureAdapter.setEditMode(false);
					} else {
						multiSelect = true;
						pictureAdapter.setEditMode(true);
					}
				}
			};
		}
		return actionListener;
	}
}
