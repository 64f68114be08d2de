/*
 * Uploads one audio file on a background thread. doInBackground reads the first File argument
 * fully into memory, Base64-encodes it, sends it through ImFileUploadUtil to the API base URL plus
 * a path from resources, and parses the JSON reply into an AudioUpMdl. onPostExecute runs on the
 * UI thread and reports to the UploadCallback with code 2002, the duration and the file URL, or an
 * empty URL on failure. The callback and keyObject must be set before execute; keyObject is handed
 * back unchanged with the result.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.AudioUpMdl;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.controller.listener.UploadCallback;
import com.raldefen.onlinefinance.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioUploadUtil extends AsyncTask<File, Integer, AudioUpMdl> {
	private Context mContext;
	private UploadCallback callBack;
	private String duration;
	private Object keyObject;

	public AudioUploadUtil(Context context, long duration) {
		this.mContext = context;
		// Kept as a string because the callback receives the duration in that form.
		this.duration = String.valueOf(duration);
	}

	public void setCallBack(UploadCallback callBack) {
		this.callBack = callBack;
	}

	public void setCallBack(UploadCallback callBack,Object keyObject) {
		this.callBack = callBack;
		this.keyObject = keyObject;
	}

	@Override
	protected AudioUpMdl doInBackground(File... params) {

		AudioUpMdl upLoadAudioMdl = null;
		String resp = null;
		try {
			FileInputStream inputStream = new FileInputStream(params[0]);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			// Copies the file in 1024-byte chunks until read returns -1; the finally block closes
			// the stream even when a read throws.
			byte[] file = new byte[1024];// 截取的音频
			int len = 0// 将音频资源读入到缓存中
			;
			try {
				while ((len = inputStream.read(file)) != -1) {
					bos.write(file, 0, len);
				}
			} finally {
				inputStream.close();
			}
			file = bos.toByteArray();// 转成byte数组
			// Base64.DEFAULT inserts line breaks into the encoded text.
			String encode = Base64.encodeToString(file, Base64.DEFAULT);// 将音频进行字符串编码
			bos.close();

			ImFileUploadUtil fileUtil = new ImFileUploadUtil();
			String url = ServerConfig.getApiBaseUrl()
					+ mContext.getResources().getString(R.string.url_im_upl_file);
			resp = fileUtil.connectFileNet(fileUtil.JSonToString(encode), url);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If upload or reading failed, resp stays null, no model is built and the result is null.
		try {
			if (!TextUtils.isEmpty(resp)) {
				JSONObject object = new JSONObject(resp);
				upLoadAudioMdl = new AudioUpMdl();
				// Code "0000" counts as success: the URL comes from data.fileUrl and result
				// becomes 1; otherwise the server message is kept as desc.
				if (object.optString("respCode").equals("0000")) {
					JSONObject obj = object.optJSONObject("data");
					upLoadAudioMdl.setImageUrl(obj.optString("fileUrl"));
					upLoadAudioMdl.setResult(1);
				} else {
					upLoadAudioMdl.setDesc(object.getString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			upLoadAudioMdl = null;
		} catch (Exception e) {
			e.printStackTrace();
			upLoadAudioMdl = null;
		}
		return upLoadAudioMdl;
	}

	@Override
	protected void onPostExecute(AudioUpMdl result) {
		// A null result means no usable reply, so the no-network toast shows and the callback
		// still fires with an empty URL.
		if (result == null) {
			ToastUtil.showToast(mContext.getResources().getString(R.string.no_network));
			if (callBack != null) {
				callBack.onUploadResult(2002, duration, "", 0, 0,keyObject);
			}
		} else {
			if (result.getResult() == 1) {
				if (callBack != null) {
					// Spaces are stripped from the returned URL before it is reported.
					callBack.onUploadResult(2002, duration, result.getImageUrl().replace(" ", ""), 0, 0,keyObject);
				}
			} else {
				// A server-side failure only shows the message; the callback is not called in this
				// case.
				ToastUtil.showToast("" + result.getDesc());
			}
			super.onPostExecute(result);
		}
	}
}
