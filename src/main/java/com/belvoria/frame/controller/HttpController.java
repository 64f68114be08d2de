/*
 * Base class for HTTP request controllers. sendRequest logs the request and passes it to Facede
 * with this object as the listener, and Facede later calls onSuccess or onFailure. onSuccess
 * parses the body through analysisData, gives the pipe data to the sendCommandByPipData hook, and
 * hands the parsed result to BaseApplication under the response's mediator name and request id. A
 * failed parse or any exception becomes a failure, and onFailure forwards it to BaseApplication
 * with an error text built by codeError.
 */
package com.belvoria.frame.controller;

import android.text.TextUtils;

import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.OnHttpListener;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.util.log.Logs;

public abstract class HttpController implements OnHttpListener {

	public static final String TAG = "HT_TP";
	public static final int NET_ERROR = -911;
	public static final int REQUEST_TIME_OUT = 408;
	//网络不可用，请检查网络
	public static final String NET_ERROR_TIPS = "当前网络不可用，请检查网络";
	//访问超时
	public static final String ERROR_TIME_OUT = "request time out";

	public HttpController() {
	}

	/**
	 * 发送请求
	 */
	public void sendRequest(HttpRequest request) {
		Logs.logV(TAG, "HTTP_REQUEST:\n\n" + request.toString());
		Facede.getInstance().sendHttpRequest(request, this);
	}

	/**
	 * This method is final, so subclasses can only change the parsing and the hooks. It returns
	 * the given page info on success and null on every failure path.
	 */
	@Override
	public final PageInfo onSuccess(HttpResponse response, PageInfo info) {
		Logs.logV(TAG, "HTTP_SUCCESS:\n\n" + response.getData() + "\n"
				+ response.getRequestUrl());
		try {
			Object[] result = analysisData(response.getData(), response.getRequestId(),
					info, response);
			// result[0] is the parse success flag and result[1] the parsed data. A non-Boolean result[0]
			// throws, and the catch below reports it as ERR_0000.
			if ((Boolean) result[0]) {// 解析成功
				sendCommandByPipData(response.getRequestId(),
						response.getPipeData());
				BaseApplication.getInstance().excuteDataFunction(
						response.getMeditorName(), result[1],
						response.getRequestId());
				return info;
			} else {
				onFailure(response);
			}
		} catch (Exception e) {
			Logs.logE(e);
			// Any exception during parsing or dispatch is reported with the fixed error code
			// ERR_0000 and the exception's message.
			response.setErrorCode("ERR_0000");
			response.setErrorMsg(e.getMessage());
			onFailure(response);
		}
		return null;
	}

	/**
	 * Empty hook that runs before the parsed data is dispatched; a subclass can override it to act
	 * on the response's pipe data.
	 */
	public void sendCommandByPipData(int requestId, Object obj) {

	};

	@Override
	public void onFailure(HttpResponse response) {
		Logs.logPrint(TAG, "HTTP_FAIL:\n\n"+response.getRequestUrl()+"\n"+response.getCode()+ "\n"+response.getData());
		BaseApplication.getInstance().excuteDataException(
				response.getMeditorName(),
				response.getRequestId(),
				response.getCode(),
				response.getErrorCode(),
				response.getErrorMsg(),
				codeError(response.getRequestId(), response.getCode(),
						response.getData()));
	}

	/**
	 * 根据状态码获取错误信息
	 * 
	 * @param taskId
	 * @param code
	 * @param data
	 * @return
	 */
	public String codeError(int taskId, int code, String data) {
		// A 408 status replaces the body with ERROR_TIME_OUT. Otherwise a null or empty body
		// becomes "", so the error text passed on is never null.
		if (REQUEST_TIME_OUT == code) {
			data = ERROR_TIME_OUT;
		} else {
			data = TextUtils.isEmpty(data) ? "" : data;
		}
		return data;
	}

	@Override
	public void onProgress(int fileSize, int downSize) {

	}

}
