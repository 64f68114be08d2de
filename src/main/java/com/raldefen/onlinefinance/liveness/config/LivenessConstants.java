/*
 * Holds the strings shared by the liveness code: action names, JSON keys for the request and its
 * per-action sequence entries, extra keys and a few fixed values.
 */
package com.raldefen.onlinefinance.liveness.config;

/**
 * 
 * 存储活体检测的参数key
 * 
 */
public class LivenessConstants {

	// ---------------检测action------------------------------

	public static final String BLINK = "BLINK";
	public static final String MOUTH = "MOUTH";
	public static final String NOD = "NOD";
	public static final String YAW = "YAW";

	// --------------检测的基本key与location-------------------

	public static final String ACTION = "action";
	/**
	 * ACTION, THRESHOLD and LOST are the three keys of each sequence entry built by
	 * LivenessUtils2, and ACTION is also a top-level request key.
	 */
	public static final String THRESHOLD = "threshold";
	public static final String LOST = "lost";

	/**
	 * These are the top-level request keys, which LivenessUtils2 parses back into a string map.
	 */
	public static final String UUID = "uuid";
	public static final String USER_ID = "userid";
	public static final String PLAN = "plan";
	public static final String OUTTYPE = "outType";
	public static final String NUM = "num";
	public static final String SEQUENCE = "sequence";

	// -----------------extras常用------------------------------

	public static final String TYPE = "type";
	public static final String VERSION = "version";

	// -----------键-------------------------------------------
	public static final String PORTRAIT_WAY = "PortraitWay";
	/**
	 * This is the same text as the extra name both launchers use for the serialized config.
	 */
	public static final String PORTRAIT_CONFIG_INFO = "portraitConfigInfo";
	/** 活体检测动作序列 */
	public static final String BIOASSAY_ACTION = "bioassayAction";
	/** 活体检测精度 */
	public static final String BIOASSAY_DIFFICULTY = "bioassayDifficulty";

	// -----------值-------------------------------------------

	public static final String NORMAL = "normal";
	/**
	 * MULTIIMG is the outType request value, and NORMAL is the complexity value put in the
	 * liveness bundle.
	 */
	public static final String MULTIIMG = "multiImg";
	
	public static final String RESULT_OK = "OK";
	
	public static final int RELATIVE_TO_SELF = 1;



}
