/*
 * Builds signed POST requests for the investment endpoints and turns their JSON replies into typed
 * beans. Each public request method creates a SignedHttpRequest from the inherited mediatorName,
 * one of the integer ids below and a string resource for the URL, then hands it to sendRequest
 * from BaseController. analysisBelvoRiaData takes a reply text and that same id and switches on
 * the id to pick the parse, wrapping the result in a ResponseInfo. A new endpoint needs a distinct
 * id and a request method; it also needs a matching case if typed data is wanted, since ids
 * without a case yield the raw reply string.
 */
package com.raldefen.onlinefinance.controller_cg;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.invest.AutoInvestBean;
import com.raldefen.onlinefinance.bean_cg.invest.AutoUserConfigBean;
import com.raldefen.onlinefinance.bean_cg.invest.BatchUserConfigBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestBackDayBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestBackDayDetailBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestBackMonthBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestDetailBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestPrizeBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestSuccessInfoBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestingPageBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestingProjectByProjectIdBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestingSelectorBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestorStatisticsBean;
import com.raldefen.onlinefinance.bean_cg.invest.MyInvestOrderBean;
import com.raldefen.onlinefinance.bean_cg.invest.PreconditionBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

public class InvestController extends BaseController {
	/**
	 * Each id tags a request and selects its parser in analysisBelvoRiaData, so ids must stay
	 * distinct within this controller.
	 */
	public static final int SAVE_AUTO_INVEST = 13001;
	/**
	 * SAVE_BATCH_INVEST and CLOSE_AUTO_INVEST, like SAVE_AUTO_INVEST, have no case in
	 * analysisBelvoRiaData, so their replies come back as the unparsed string.
	 */
	public static final int SAVE_BATCH_INVEST = 13002;
	public static final int CLOSE_AUTO_INVEST = 13003;
	public static final int GET_AUTO_INVEST = 13004;
	public static final int GET_BATCH_INVEST = 13005;
	/**
	 * Ids are not contiguous, and PRECONDITION is out of numeric order; only the value matters,
	 * because the switch matches on it.
	 */
	public static final int INVEST_STATISTICS = 13007;
	public static final int PRECONDITION = 13038;
	public static final int INVEST_BACK_BY_DAY = 13011;
	public static final int INVEST_BACK_BY_MONTH = 13012;
	public static final int INVEST_BACK_DAY_DETAIL = 13013;
	public static final int MY_INVEST_ORDER = 13014;// 我的投资列表
	public static final int MY_INVEST_DETAIL = 13015;// 我的投资列表详情
	public static final int INVESTING_PAGE = 13051;// 获取投资页列表
	public static final int INVESTING_SELECTOR = 13052;//获取投资页搜索项
	public static final int RECOMMEND_PROJECT_LIST = 13054;//获取推荐项目列表
	public static final int INVESTING_PROJECT_BY_PROJECT_ID = 13055;//批量项目id获取项目
	public static final int INVEST_SUCCESS_INFO = 13058;// 获取投资成功页面信息
	public static final int USER_PRIZE_LIST = 13059;// 查询优惠券列列表信息
	
	
	/**
	 * mediatorName goes to BaseController, and every request method below reads it back to build
	 * its SignedHttpRequest.
	 */
	public InvestController(String mediatorName) {
		super(mediatorName);
	}

	/**
	 * A fresh ResponseInfo is made per call; if a case's JSON parse yields null, its data stays
	 * unset rather than holding an empty list.
	 */
	@Override
	protected Object analysisBelvoRiaData(String requestResult, int pid) {
		ResponseInfo responseInfo = new ResponseInfo();
		switch (pid) {
		// GET_AUTO_INVEST and GET_BATCH_INVEST share one reply shape, so both parse into
		// AutoInvestBean.
		case GET_AUTO_INVEST:
			AutoInvestBean autoInvestBean = JSON.parseObject(requestResult, AutoInvestBean.class);
			responseInfo.setData(autoInvestBean);
			break;
		case GET_BATCH_INVEST:
			AutoInvestBean autoInvestBean1 = JSON.parseObject(requestResult, AutoInvestBean.class);
			responseInfo.setData(autoInvestBean1);
			break;
		case INVEST_STATISTICS: {
			InvestorStatisticsBean investorStatistics = JSON.parseObject(requestResult, InvestorStatisticsBean.class);
			responseInfo.setData(investorStatistics);
		} break;
		// The paged replies wrap their rows in an object; the "items" field is re-serialized and
		// parsed as a list. For example, {"items":[{...},{...}]} gives a two-element list of
		// InvestBackDayBean. Such replies are expected to carry an items field.
		case INVEST_BACK_BY_DAY: {
			JSONObject jsonObject = JSON.parseObject(requestResult);
			if (jsonObject != null) {
				List<InvestBackDayBean> daily = JSON.parseArray(jsonObject.get(("items")).toString(), InvestBackDayBean.class);
				responseInfo.setData(daily);
			}
		} break;
		// Same items-wrapper handling as the daily case, with InvestBackMonthBean rows.
		case INVEST_BACK_BY_MONTH: {
			JSONObject jsonObject = JSON.parseObject(requestResult);
			if (jsonObject != null) {
				List<InvestBackMonthBean> daily = JSON.parseArray(jsonObject.get(("items")).toString(), InvestBackMonthBean.class);
				responseInfo.setData(daily);
			}
		} break;
		
		// Rows of a single day's detail, parsed from the items wrapper like the other paged
		// replies.
		case INVEST_BACK_DAY_DETAIL: {
			JSONObject jsonObject = JSON.parseObject(requestResult);
			if (jsonObject != null) {
				List<InvestBackDayDetailBean> daily = JSON.parseArray(jsonObject.get(("items")).toString(), InvestBackDayDetailBean.class);
				responseInfo.setData(daily);
			}
		} break;
		// My-orders replies use the same items wrapper, unlike the detail reply below, which is a
		// single object.
		case MY_INVEST_ORDER:{
			JSONObject jsonObject = JSON.parseObject(requestResult);
			if(jsonObject != null){
				List<MyInvestOrderBean> myInvestOrderBeans = JSON.parseArray(jsonObject.get(("items")).toString(), MyInvestOrderBean.class);
				responseInfo.setData(myInvestOrderBeans);
			}
		}break;
		
		case MY_INVEST_DETAIL: {
			InvestDetailBean investDetailBean = JSONObject.parseObject(requestResult, InvestDetailBean.class);
			responseInfo.setData(investDetailBean);
		} break;
		// INVESTING_PAGE and RECOMMEND_PROJECT_LIST share InvestingPageBean, so both endpoints
		// must return the same page shape.
		case INVESTING_PAGE:{
			InvestingPageBean pageBean = JSON.parseObject(requestResult, InvestingPageBean.class);
			responseInfo.setData(pageBean);
		}break;
		case RECOMMEND_PROJECT_LIST:{
			InvestingPageBean pageBean = JSON.parseObject(requestResult, InvestingPageBean.class);
			responseInfo.setData(pageBean);
		}break;
		// This reply, like the selector and prize replies, is a bare JSON array at top level and
		// has no items wrapper.
		case INVESTING_PROJECT_BY_PROJECT_ID:{
			List<InvestingProjectByProjectIdBean> projects = JSONArray.parseArray(requestResult, InvestingProjectByProjectIdBean.class);
			responseInfo.setData(projects);
		}break;
		case INVESTING_SELECTOR:{
			List<InvestingSelectorBean> projects = JSONArray.parseArray(requestResult, InvestingSelectorBean.class);
			responseInfo.setData(projects);	
		}break;
		case INVEST_SUCCESS_INFO:{
			InvestSuccessInfoBean bean = JSON.parseObject(requestResult,InvestSuccessInfoBean.class);
			responseInfo.setData(bean);
		}break;
		case PRECONDITION:{
			PreconditionBean preconditionBean = JSONObject.parseObject(requestResult, PreconditionBean.class);
			responseInfo.setData(preconditionBean);
		}break;
		case USER_PRIZE_LIST:{
			List<InvestPrizeBean> investPrizeBeans = JSONArray.parseArray(requestResult, InvestPrizeBean.class);
			responseInfo.setData(investPrizeBeans);
		}break;

		// Covers the save and close ids and any id without a case; callers then receive the raw
		// reply text as data.
		default:
			responseInfo.setData(requestResult);
			break;
		}

		return responseInfo;
	}

	/**
	 * 保存自动投标
	 */
	public void saveAutoInvest(final AutoUserConfigBean autoUserConfigBean) {
		// The whole AutoUserConfigBean is serialized by fastjson as the JSON body, so its fields
		// decide the keys sent.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, SAVE_AUTO_INVEST, R.string.url_save_auto_invest);
		request.setRequestType(HTTP_TYPE.POST);
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(JSON.toJSONString(autoUserConfigBean));
		request.setRequestBody(requestBody);
		sendRequest(request);
	}

	/**
	 * 保存批量投资设置
	 */
	public void saveBatchInvest(final BatchUserConfigBean batchUserConfigBean) {
		// Same flow as saveAutoInvest, with the batch settings bean serialized as the body.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, SAVE_BATCH_INVEST, R.string.url_save_batch_invest);
		request.setRequestType(HTTP_TYPE.POST);
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(JSON.toJSONString(batchUserConfigBean));
		request.setRequestBody(requestBody);
		sendRequest(request);
	}

	/**
	 * 关闭自动投标
	 */
	public void closeAutoInvest() {
		// Sent with no body; the reply reaches the caller raw through the default case.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, CLOSE_AUTO_INVEST, R.string.url_close_auto_invest);
		request.setRequestType(HTTP_TYPE.POST);
		sendRequest(request);
	}

	/**
	 * 获取自动投标信息
	 */
	public void getAutoInvest() {
		// Bodyless; the reply is parsed into AutoInvestBean by the GET_AUTO_INVEST case.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, GET_AUTO_INVEST, R.string.url_get_auto_invest);
		request.setRequestType(HTTP_TYPE.POST);
		sendRequest(request);
	}

	/**
	 * 获取批量投资信息
	 */
	public void getBatchInvest() {
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, GET_BATCH_INVEST, R.string.url_get_batch_invest);
		request.setRequestType(HTTP_TYPE.POST);
		sendRequest(request);
	}

	public void getInvestStatistics() {
		// Bodyless, but pinned to API version 1.0.0 like the later methods; the five methods above
		// set no version.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVEST_STATISTICS, R.string.url_get_invest_statistics);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
	}
	
	/**
	 * Builds the filtered, paged project-list query; null period or rate drops that filter, and
	 * the reply becomes an InvestingPageBean.
	 */
	public void getInvestingPage(int pageNum, int pageSize,int projectType,int sort, String sortType, InvestingSelectorBean period, InvestingSelectorBean rate){
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVESTING_PAGE, R.string.url_investing_page);
		try {
			JSONObject params = new JSONObject();
			// channelCode "APP" and isSoldOut 1 are sent on every call, whatever the arguments.
			params.put("channelCode", "APP");
			params.put("isSoldOut", 1);
			params.put("pageNumber", pageNum);
			params.put("pageSize", pageSize);
			params.put("projectType", projectType);
			params.put("sort", sort);
			// sortType is sent only when sort is non-zero; with sort 0 the body carries sort alone
			// and sortType is ignored.
			if(sort != 0){
				params.put("sortType", sortType);
			}
			
			// The period selector becomes a nested object with start, end and unit taken from its
			// period fields.
			if(period != null){
				JSONObject p = new JSONObject();
				p.put("start", period.periodBegin);
				p.put("end", period.periodEnd);
				p.put("unit", period.periodUnit);
				params.put("projectPeriod", p);
			}
			// The rate filter carries only start and end; unlike the period filter it has no unit.
			if(rate != null){
				JSONObject p = new JSONObject();
				p.put("start", rate.rateBegin);
				p.put("end", rate.rateEnd);
				params.put("projectRatePeriod", p);
			}
			
			String json = params.toJSONString();
			RequestBody requestBody = RequestBody.build().addJSONBody(json);
			request.setRequestBody(requestBody);
		}
		catch (Exception e) {
			
		}
		// These settings sit after the try, so the request is still sent if body building throws,
		// with a body only if it had already been set.
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
		
	}
	
	public void getInvestingSelector(){
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVESTING_SELECTOR, R.string.url_investing_selector);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
	}
	
	/**
	 * 获取投资成功页面信息
	 */
	public void getInvestSuccessInfo(long investOrderId){
		// Body is {"investOrderId": id}; the reply is parsed into InvestSuccessInfoBean.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVEST_SUCCESS_INFO, R.string.url_get_invest_success_info);
		try{
			JSONObject param = new JSONObject();
			param.put("investOrderId", investOrderId);
			RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
			request.setRequestBody(requestBody);
		}catch(Exception e){
			
		}
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
	}
	
	public void getRecommendProjectList(String borrowerUserId, long projectId){
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, RECOMMEND_PROJECT_LIST, R.string.url_get_recomend_project_list);
		try{
			JSONObject param = new JSONObject();
			param.put("channelCode", "APP");
			// The borrowerUserId argument is sent under the key "borrowUserId", which is the key
			// the body carries.
			param.put("borrowUserId", borrowerUserId);
			param.put("projectId", projectId);
			RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
			request.setRequestBody(requestBody);
		}catch(Exception e){
			
		}
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
	}

	public void getInvestingProjectByProjectId(JSONArray ids){
		// The given array is embedded unchanged; ids [101,102] give {"projectIdList":[101,102]},
		// and the reply is a top-level array of projects.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVESTING_PROJECT_BY_PROJECT_ID, R.string.url_get_investing_project_by_projectid);
		try{
			JSONObject param = new JSONObject();
			param.put("projectIdList", ids);
			RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
			request.setRequestBody(requestBody);
		}catch(Exception e){
			
		}
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
	}
	
	/**
	 * 获取投资前置条件
	 */
	public void getPrecondition(){
		// Bodyless; the reply is parsed into PreconditionBean.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, PRECONDITION, R.string.url_precondition);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		sendRequest(request);
	}
	
	public void getUserPrizeList(Integer... prizeTypeIds) {
		String paramMainItem = "prizeTypeIds";
		JSONObject jsonObject = new JSONObject();
		// fastjson writes the Integer varargs array as a JSON array, so getUserPrizeList(1,3)
		// sends {"prizeTypeIds":[1,3]} and a call with no arguments sends an empty array.
		jsonObject.put(paramMainItem, prizeTypeIds);

		// This request uses a four-argument constructor with true, unlike the others; the reply is
		// parsed as a list of InvestPrizeBean.
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, USER_PRIZE_LIST, R.string.url_get_user_prize_list, true);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(jsonObject.toJSONString());
		request.setRequestBody(requestBody);
		sendRequest(request);
		
	}
	
	public void getInvestBackByDay(int pageNum) {

		JSONObject param = new JSONObject();
		// The page size is fixed at 10 and sent as the string "10", while pageNumber stays
		// numeric; page 2 sends pageNumber 2 and pageSize "10".
		param.put("pageNumber", pageNum);
		param.put("pageSize", String.valueOf(10));

		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVEST_BACK_BY_DAY, R.string.url_invest_back_by_day);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
		request.setRequestBody(requestBody);
		sendRequest(request);
	}
	
	public void getInvestBackByMonth(int pageNum) {

		// Same fixed page size of 10 as the daily query; the reply's items become
		// InvestBackMonthBean rows.
		JSONObject param = new JSONObject();
		param.put("pageNumber", pageNum);
		param.put("pageSize", String.valueOf(10));

		SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVEST_BACK_BY_MONTH, R.string.url_invest_back_by_month);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
		request.setRequestBody(requestBody);
		sendRequest(request);
	}
	
	public void getInvestBackDayDetail(int pageNum,long receivedDate){
		 JSONObject param = new JSONObject();
		 param.put("pageNumber", pageNum);
		 // receivedDate is passed through as the given long and is not converted here; pageSize is
		 // again the string "10".
		 param.put("receivedDate", receivedDate);
		 param.put("pageSize", String.valueOf(10));
		 
		 SignedHttpRequest request = new SignedHttpRequest(mediatorName, INVEST_BACK_DAY_DETAIL, R.string.url_invest_back_day_detail);
		 request.setRequestType(HTTP_TYPE.POST);
		 request.setApiVersion("1.0.0");
		 request.setMediaType(MediaType.TYPE_JSON);
		 RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
		 request.setRequestBody(requestBody);
		 sendRequest(request);
	 }
	
	public void getMyInvestOrder(int orderStatus, int pageNum){
		JSONObject param = new JSONObject();
		// orderStatus is forwarded unchanged, with no range check, next to the same fixed page
		// size of 10.
		param.put("orderStatus", orderStatus);
		param.put("pageNumber", pageNum);
		param.put("pageSize", String.valueOf(10));
		
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, MY_INVEST_ORDER, R.string.url_get_my_invest_order);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
		request.setRequestBody(requestBody);
		sendRequest(request);
	}
	
	public void getMyInvestDetail(long investOrderId){
		JSONObject param = new JSONObject();
		// Single-order lookup; the reply is one object parsed into InvestDetailBean and has no
		// items wrapper.
		param.put("investOrderId", investOrderId);
		
		SignedHttpRequest request = new SignedHttpRequest(mediatorName, MY_INVEST_DETAIL, R.string.url_get_my_invest_detail);
		request.setRequestType(HTTP_TYPE.POST);
		request.setApiVersion("1.0.0");
		request.setMediaType(MediaType.TYPE_JSON);
		RequestBody requestBody = RequestBody.build().addJSONBody(param.toJSONString());
		request.setRequestBody(requestBody);
		sendRequest(request);
	}
}
