/*
 * Runs one HTTP request in the background and hands the outcome to a listener. doInBackground
 * passes the first HttpRequest to the static execute, which opens the connection, copies the
 * headers, writes any body, reads the reply and fills an HttpResponse. Failures in execute become
 * error messages instead of exceptions, so a response is always returned. onPostExecute then calls
 * onSuccess or onFailure based on the response's success flag. The static helpers read a whole
 * stream into one string and pull the respCode and message fields from a JSON body.
 */
package com.belvoria.frame.controller.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.OnHttpListener;
import com.belvoria.frame.model.response.PageInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<HttpRequest, Void, HttpResponse> {

	private HttpRequest request;
	protected OnHttpListener mListener;
	
	public HttpTask(OnHttpListener listener) {
		mListener = listener;
	}

	@Override
	protected HttpResponse doInBackground(HttpRequest... params) {

		// Only the first request is used, so any extra arguments given to execute(...) are
		// ignored.
		request = params[0];
		HttpResponse response = execute(request);
		return response;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		// response cannot be null here because the static execute always returns an object, even
		// after an exception.
		if(mListener != null){
			
			if(response.isSuccess()){
				// A fresh, empty PageInfo is passed on every success, so the listener gets no
				// paging data taken from the reply.
				PageInfo pageInfo = new PageInfo();
				mListener.onSuccess(response,pageInfo);
			}else{
				mListener.onFailure(response);
			}
			
		}
	}

	@Override
	protected void onCancelled(HttpResponse result) {
		super.onCancelled(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	static HttpResponse execute(HttpRequest request) {
		// The request's id, URL and pipe data are copied first, so the listener can match even a
		// failed response to its request.
		HttpResponse result = new HttpResponse(request.getMediatorName());
		result.setRequestId(request.getRequestID());
		result.setRequestUrl(request.getUrl());
		result.setPipeData(request.getPipeData());
		OutputStreamWriter out = null;
		BufferedReader in = null;
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(request.getUrl());
			if (request.getUrl().startsWith("https")) {
				httpConn = (HttpsURLConnection) url.openConnection();
			} else {
				httpConn = (HttpURLConnection) url.openConnection();
			}
			httpConn.setRequestMethod(request.getRequestType().name());
			Iterator<String> iterator = request.getHeaders().keySet().iterator();
			String key = null;
			String value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = request.getHeaders().get(key);
				httpConn.addRequestProperty(key, value);
			}
			// Output is enabled only when the request carries data, and the body is written only
			// in that case.
			httpConn.setDoOutput(request.hasData());
			httpConn.setDoInput(true);
			// The connect timeout is fixed at 10000 ms, while the read timeout comes from the
			// request.
			httpConn.setConnectTimeout(10000);
			httpConn.setReadTimeout(request.getTimeOut());

			if (httpConn.getDoOutput()) {
				out = new OutputStreamWriter(httpConn.getOutputStream());
				out.write(request.getData());
				out.flush();
				out.close();
			}

			result.setCode(httpConn.getResponseCode());
			if (result.isSuccess()) {
				in = new BufferedReader(new InputStreamReader(
						httpConn.getInputStream()));
				String inputLine = getResponseValue(in);
				result.setData(inputLine);

				// 错误信息
				String errorCode = getErrorCode(inputLine);
				String errorMsg = getErrorMessage(inputLine);
				result.setErrorCode(errorCode);
				result.setErrorMsg(errorMsg);
			} else {
				String errorRespone = "";
				if (result.canReadError()) {
					in = new BufferedReader(new InputStreamReader(
							httpConn.getInputStream()));
					errorRespone = getResponseValue(in);
				}
				// When no error body was read, the message falls back to the prefix plus the
				// status code; a 404 gives the prefix followed by "404".
				if (TextUtils.isEmpty(errorRespone)) {
					errorRespone = "错误代码:" + result.getCode();
				}
				result.setErrorMsg(errorRespone);
			}

		} catch (ProtocolException e) {
			e.printStackTrace();
			result.setErrorMsg("协议异常:" + e.getMessage());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result.setErrorMsg("URL异常:" + e.getMessage());
		} catch (IOException e) {
			result.setErrorMsg("服务器繁忙，请稍后再试或联系客服。");
		} catch (Exception e) {
			result.setErrorMsg("服务器繁忙，请稍后再试或联系客服。");
		} finally {
			// The writer was already closed after writing, and closing it again here is harmless.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Line terminators are dropped, so "a\nb" becomes "ab", and an empty stream gives "".
	 */
	static String getResponseValue(BufferedReader in) throws IOException {
		StringBuilder sLine = new StringBuilder();
		String line = in.readLine();
		while (line != null) {
			sLine.append(line);
			line = in.readLine();
		}
		return sLine.toString();
	}

	static String getErrorCode(String jsonString) {
		String result = "";
		try {
			JSONObject json = new JSONObject(jsonString);
			result = (String) json.opt("respCode");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return result;
	}

	static String getErrorMessage(String jsonString) {
		String result = "";
		try {
			JSONObject json = new JSONObject(jsonString);
			result = (String) json.opt("message");
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return result;
	}
}
