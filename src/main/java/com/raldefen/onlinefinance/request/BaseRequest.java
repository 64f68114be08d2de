/*
 * Turns request callbacks into Android Handler messages, so that results reach whoever owns the
 * handler. Subclasses pass the shared callback object to business-layer calls. Each callback
 * method builds a Message whose what field is either a request code or an error code, and sends it
 * only when a handler was supplied. onResultWithMessage parses the raw response text and decides
 * between a failure message and onResult, depending on which status key the text holds.
 */
package com.raldefen.onlinefinance.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.ui.activity.investigate.bean.GrabInvest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础请求控制器, 把请求的callback都串联起来
 *
 */
public class BaseRequest
{
	/**
	 * @Fields TASK_REQUEST_ERROR : 后台错误
	 */
	public static final int TASK_REQUEST_ERROR = 100;

	/**
	 * @Fields WHAT_FAILED : 返回了错误码
	 */
	public static final int WHAT_FAILED = 101;
	
	/**
	 * @Fields WHAT_STATUS_FAILED : 错误码为 STATUS_SPECIAL_ERROR
	 */
	public static final int WHAT_STATUS_FAILED = 102;
	
	/**
	 * 返回结果错误码
	 */
	public static final int STATUS_SPECIAL_ERROR = -1001;
	
	protected Context mContext;
	protected Handler mHandler;

	public BaseRequest(Context context, Handler handler)
	{
		super();
		mContext = context;
		mHandler = handler;
	}

	/**
	 * The single listener that subclasses hand to business calls. Every method posts to mHandler
	 * and quietly drops the message when mHandler is null.
	 */
	protected ResultListener callback = new ResultListener()
	{

		@Override
		public void onSuccess(int requestCode, Object object)
		{
			Message message = new Message();
			message.what = requestCode;
			message.obj = object;
			if (mHandler != null)
			{
				mHandler.sendMessage(message);
			}
		}

		@Override
		public void onDataReceived(int requestCode, int stage, Object result)
		{
			Message message = new Message();
			message.what = requestCode;
			message.arg1 = stage;
			message.obj = result;
			if (mHandler != null)
			{
				mHandler.sendMessage(message);
			}
		}

		@Override
		public void onFailure(int stage, String errorMsg)
		{
			Message message = new Message();
			message.what = TASK_REQUEST_ERROR;
			message.arg1 = stage;
			message.obj = errorMsg;
			if (mHandler != null)
			{
				mHandler.sendMessage(message);
			}
		}

		// Although it carries a result, this posts what TASK_REQUEST_ERROR, just as onFailure
		// does. A handler tells the two apart only by obj, which here is a ResultInfo rather than
		// a String.
		@Override
		public void onResult(int stage, ResultInfo resultInfo)
		{
			Message message = new Message();
			message.what = TASK_REQUEST_ERROR;
			message.arg1 = stage;
			message.obj = resultInfo;
			if (mHandler != null)
			{
				mHandler.sendMessage(message);
			}
		}

		@Override
		public void onResultWithMessage(int requestCode, ResultInfo resultInfo,
				String resultMessage)
		{
			int resultCode = -1;
			try
			{
				JSONObject object = new JSONObject(resultMessage);
				// Keys are checked in the order ErrorCode, Status, ErrorId, and the first one
				// present wins. For example, ErrorCode -1001 gives what WHAT_STATUS_FAILED, and
				// any other value gives WHAT_FAILED. arg1 carries the original request code.
				if (object.has("ErrorCode"))
				{
					resultCode = object.optInt("ErrorCode");
					resultInfo.setStatus(resultCode);
					Message message = new Message();
					message.what = (resultCode == STATUS_SPECIAL_ERROR ? WHAT_STATUS_FAILED : WHAT_FAILED);
					message.arg1 = requestCode;
					message.obj = resultInfo;
					if (mHandler != null)
					{
						mHandler.sendMessage(message);
					}
				}
				else if (object.has("Status"))
				{
					resultCode = object.optInt("Status");
					resultInfo.setStatus(resultCode);
					Message message = new Message();
					message.what = (resultCode == STATUS_SPECIAL_ERROR ? WHAT_STATUS_FAILED : WHAT_FAILED);
					// Only for the grab-invest request, the whole response is also parsed into
					// GrabInvest and attached as the data, so the handler receives those details
					// along with the status.
					if (requestCode==PaymentRequest.REQUEST_GRAB_INVEST){
						Gson gson = new Gson();
						Object grabInvest = gson.fromJson(resultMessage,GrabInvest.class);

						resultInfo.setData(grabInvest);
					}
					message.arg1 = requestCode;
					message.obj = resultInfo;
					if (mHandler != null)
					{
						mHandler.sendMessage(message);
					}
                }else if (object.has("ErrorId")){
                    resultCode = object.optInt("ErrorId");
                    resultInfo.setStatus(resultCode);
                    Message message = new Message();
                    message.what = (resultCode == STATUS_SPECIAL_ERROR ? WHAT_STATUS_FAILED : WHAT_FAILED);
                    message.arg1 = requestCode;
                    message.obj = resultInfo;
                    if (mHandler != null)
                    {
                        mHandler.sendMessage(message);
                    }
				}
				else
				{
					// With no status key, the parsed object becomes the data and goes through
					// onResult, which posts what TASK_REQUEST_ERROR with arg1 set to the request
					// code.
					resultInfo.setData(new JSONObject(resultMessage));
					onResult(requestCode, resultInfo);
				}
			}
			catch (JSONException ex)
			{
				// Text that is not a JSON object falls back to onResult with the ResultInfo left
				// as it was.
				onResult(requestCode, resultInfo);
			}
		}
	};

	/**
	 * Returns an empty string rather than null when no user is logged in; getMobile follows the
	 * same rule.
	 */
	public String getUserId(){
		if (OnLineApplication.getCurrentUser() != null){
			return OnLineApplication.getCurrentUser().getUserId();
		}else {
			return "";
		}
	}
	public String getMobile(){
		if (OnLineApplication.getCurrentUser() != null){
			return OnLineApplication.getCurrentUser().getMobileNo();
		}else {
			return "";
		}
	}
}
