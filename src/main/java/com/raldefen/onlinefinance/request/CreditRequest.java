/*
 * Sends two POST requests, one for a user's loan information and one for a paged list of user
 * comments, and decodes their replies. Each method tags its request with a literal code.
 * analysisBelvoRiaData switches on that code and wraps the decoded data with the page info in a
 * ResponseInfo.
 */
package com.raldefen.onlinefinance.request;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.bean.CommentEntity;
import com.raldefen.onlinefinance.bean.UserCreditInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.PageInfo;

/**
 * Request codes here are bare literals, 8309 and 8310. Each appears both in a request method and
 * in analysisBelvoRiaData, and the two places must stay in step.
 */
public class CreditRequest extends BaseResponseHandler{

	public CreditRequest(String flagName) {
		super(flagName);
	}

	@Override
	public Object analysisBelvoRiaData(String json, int requestCode, PageInfo pageInfo, boolean isOld) throws Exception {
		// It stays null when requestCode matches neither case, so callers receive null for any
		// other code.
		ResponseInfo info = null;
		switch (requestCode) {
		// 用户借款信息
		case 8309:
			info = new ResponseInfo();
			info.setData(UserCreditInfo.decode(json));
			info.setPageInfo(pageInfo);
			break; 
			
		// 用户评论列表
		case 8310:
			info = new ResponseInfo();
			info.setData(CommentEntity.decode(json));
			info.setPageInfo(pageInfo);
			break;
		}
		
		return info;

	}
	

	/**
	 * 获取用户借款信息
	 */
	public void getUserLoanInfo(String userId) {
		SignedHttpRequest request = new SignedHttpRequest(this.mediatorName,
				8309, R.string.url_query_user_loan_info);
		request.setApiVersion("3.1");
		// The POST type is set explicitly on both requests in this class.
		request.setRequestType(HTTP_TYPE.POST);
		request.addParams("UserId", userId);
		sendRequest(request);
	}
	
	
	/**
	 * 获取评论列表
	 */
	public void getUserCommentList(String userId,int pageIndex,int pageSize) {
		SignedHttpRequest request = new SignedHttpRequest(this.mediatorName, 8310,R.string.url_post_usercommentlist);
		request.setApiVersion("3.1");
		request.setRequestType(HTTP_TYPE.POST);
		request.addParams("UserId", userId);
		request.addParams("PageIndex", pageIndex);
		request.addParams("PageSize", pageSize);
		// The page index doubles as pipe data, so the reply for page 2 carries 2 back.
		request.setPipeData(pageIndex);
		sendRequest(request);
	}
}
