/*
 * Turns a liveness configuration into the Bundle that starts detection, and clears the output
 * folder. createLivenessBundle builds a request JSON whose sequence array holds one action object
 * per item. It parses that JSON back into a string map and copies the output type and a
 * space-separated action list into the Bundle. getDifficultyThreshold turns a difficulty level
 * into the threshold used in every sequence entry, and deleteFiles empties the folder named by
 * livenessDir.
 */
package com.raldefen.onlinefinance.liveness.config;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivenessUtils2 {
	
	 /**
	  * This is resolved once when the class loads, and it ends with a separator so a file name can
	  * be added directly.
	  */
	 public static String livenessDir = 
				Environment.getExternalStorageDirectory().getAbsolutePath() 
		        + File.separator + "liveness" + File.separator;
	
	 /**
	  * 
	  * 换算threshold
	  * 
	  * @param fro
	  * @return
	  * 
	  * @return float
	  */
	public static float getDifficultyThreshold(int fro){
		// Levels 1, 3 and 4 map to 0.2, 0.6 and 0.8; any other level, including 2, keeps this 0.4
		// default.
		float threshold = 0.4f;//默认
		switch (fro) {
		case 1:
			threshold = 0.2f;
			break;
		case 3:
			threshold = 0.6f;
			break;
		case 4:
			threshold = 0.8f;
			break;
		}
		return threshold;
	}
	
	/**
	 * 
	 * 删除文件
	 * 
	 * @param strPath
	 * 
	 * @return void
	 */
	public static void deleteFiles(String strPath) {
		
		// Does nothing when the path is missing or is not a directory. Only plain files at the top
		// level are deleted, so subfolders and their contents stay, and a failed delete is
		// ignored.
		File f = new File(strPath);
		if(f != null && f.exists() && f.isDirectory() && f.listFiles() != null){
			
			for (File file : f.listFiles()) {
				if (file.isFile()) {
					file.delete();
				} 
			}
		}
	}
	
	/**
	 * Adds fixed identity fields and the sequence array. A JSONException returns null, while a
	 * NumberFormatException from a sequence item that can't be parsed passes on to the caller.
	 */
	private static String buildRequestJson(String sequence,float threshold) {
		// JSONObject to String
		try {
			JSONObject request = new JSONObject();
			request.put(LivenessConstants.UUID, "YOUR_UUID");
			request.put(LivenessConstants.USER_ID, "YOUR_USER_ID");
			request.put(LivenessConstants.PLAN, "liveface");
			request.put(LivenessConstants.OUTTYPE, LivenessConstants.MULTIIMG);
			request.put(LivenessConstants.NUM, "55885875");
			request.put(LivenessConstants.ACTION, "8");
			request.put(LivenessConstants.SEQUENCE,
					buildSequenceJson(sequence,threshold));

			return request.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static JSONArray buildSequenceJson(String sequence,float threshold)
			throws JSONException {

		// A null or blank sequence falls back to all four actions in order.
		if (sequence == null || sequence.trim().equals("")) {
			sequence = "1,2,3,4";
		}

		JSONArray sequenceArray = new JSONArray();
		// Items must be bare integers: with "1, 3" the item " 3" makes parseInt throw.
		String[] sequenceStr = sequence.split(",");
		for (int i = 0; i < sequenceStr.length; i++) {
			sequenceArray.put(i,
					buildActionJson(Integer.parseInt(sequenceStr[i]),
							threshold));

		}

		return sequenceArray;
	}
	
	private static JSONObject buildActionJson(int position, float threshold)
			throws JSONException {

		JSONObject sequence = new JSONObject();
		
		//添加完的效果是：action,threshold,lost
		
		// 1眨眼 2张嘴 3点头 4摇头
		switch (position) {
		case 1:
			sequence.put(LivenessConstants.ACTION, LivenessConstants.BLINK);
			break;
		case 2:
			sequence.put(LivenessConstants.ACTION, LivenessConstants.MOUTH);
			break;
		case 3:
			sequence.put(LivenessConstants.ACTION, LivenessConstants.NOD);
			break;
		case 4:
			sequence.put(LivenessConstants.ACTION, LivenessConstants.YAW);
			break;
		}
		// Every entry gets the same threshold and lost=false; a position outside 1 to 4 adds no
		// action key, only these two.
		sequence.put(LivenessConstants.THRESHOLD, (threshold));
		sequence.put(LivenessConstants.LOST, false);

		return sequence;
	}
	
	/**
	 * 
	 * 创建检测的参数set
	 * 
	 * @param sequence 动作组合
	 * @param threshold 严格度
	 * @return
	 * 
	 * @return Bundle
	 */
	public static Bundle createLivenessBundle(String sequence,float threshold){
	
		Bundle extras = new Bundle();
	
		// Example: sequence "1,3" with 0.6f gives the entries BLINK and NOD, so the motion
		// sequence extra becomes "BLINK NOD " with a trailing space, and outType becomes
		// "multiImg".
		String request = buildRequestJson(sequence, threshold);
		HashMap<String, String> params = null;
		try {
			params = parseResultMap(request);

		} catch (Exception e) {
			e.printStackTrace();
		}

		extras.putString(LivenessConstants.OUTTYPE,
				params.get(LivenessConstants.OUTTYPE));
		extras.putString("com.linkface.liveness.motionSequence",
				params.get(LivenessConstants.ACTION));
		extras.putString("complexity", LivenessConstants.NORMAL);
		extras.putBoolean("soundNotice", true);
		return extras;
	}
	
	private static HashMap<String, String> parseResultMap(String requestJson)
			throws Exception {

		HashMap<String, String> map = new HashMap<String, String>();

		try {
			JSONObject request = new JSONObject(requestJson);
			map.put(LivenessConstants.UUID,
					request.getString(LivenessConstants.UUID));
			map.put(LivenessConstants.USER_ID,
					request.getString(LivenessConstants.USER_ID));
			map.put(LivenessConstants.PLAN,
					request.getString(LivenessConstants.PLAN));
			map.put(LivenessConstants.NUM,
					request.getString(LivenessConstants.NUM));
			map.put(LivenessConstants.OUTTYPE,
					request.getString(LivenessConstants.OUTTYPE));

			JSONArray sequenceArray = new JSONArray();

			StringBuffer action = new StringBuffer();
			StringBuffer threshold = new StringBuffer();
			StringBuffer lost = new StringBuffer();
			sequenceArray = request.getJSONArray(LivenessConstants.SEQUENCE);

			for (int i = 0; i < sequenceArray.length(); i++) {
				JSONObject sequence = (JSONObject) sequenceArray.get(i);
				// Each value is followed by one space, so each joined string keeps a trailing
				// space.
				action.append(sequence.get(LivenessConstants.ACTION) + " ");
				threshold
						.append(sequence.get(LivenessConstants.THRESHOLD) + " ");
				lost.append(sequence.get(LivenessConstants.LOST) + " ");
			}
			map.put(LivenessConstants.ACTION, action.toString());
			map.put(LivenessConstants.THRESHOLD, threshold.toString());
			map.put(LivenessConstants.LOST, lost.toString());

			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new Exception("JSONException " + e.getMessage());
		}
	}
}
