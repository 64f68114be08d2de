/*
 * Holds a coordinate pair as two strings and converts it to and from a ":::"-joined text form for
 * persistence.
 */
package com.raldefen.onlinefinance.data_point.bean;

import com.raldefen.onlinefinance.data_point.util.CommonUtil;
import com.raldefen.onlinefinance.data_point.util.PointingLogger;

public class LocationInfo2{
	private static final String TAG = LocationInfo2.class.getSimpleName();

	private static final String DELIMITER = ":::";
	
	private String locationX;
	private String locationY;

	public LocationInfo2(String x, String y) {
		this.locationX = x;
		this.locationY = y;
	}

	public String getLocationX() {
		return locationX;
	}

	public String getLocationY() {
		return locationY;
	}
	 
	public boolean isComplete(){
		if (CommonUtil.isEmpty(locationX) || CommonUtil.isEmpty(locationY)) {
			return false;
		}
		return true;
	}
	
	/**
	 * A null coordinate is appended as the text "null", so it comes back from parse as "null",
	 * which isComplete treats as empty.
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		sb.append(locationX);
		sb.append(DELIMITER);
		sb.append(locationY);
		return sb.toString();
	}
	
	/**
	 * 解析持久化的经纬度数据
	 * @param body 持久化的经纬度字符串
	 * @return 经纬度信息,格式不对时为null
	 */
	public static LocationInfo2 parse(String body){
		LocationInfo2 locationInfo = null;
		if (!CommonUtil.isEmpty(body)) {
			// Example: "12.5:::45.25" gives x "12.5" and y "45.25". An empty or "null" body
			// returns null without logging, and any other part count logs and returns null.
			String[] strs = body.split(DELIMITER);
			if (strs.length == 2) {
				locationInfo = new LocationInfo2(strs[0], strs[1]);
			}else {
				PointingLogger.logError(TAG, "parserLocationFromXml  解析数据的时候发现格式不对,被篡改了？  body:" + body);
			}
		}
		return locationInfo;
	}
	
}
