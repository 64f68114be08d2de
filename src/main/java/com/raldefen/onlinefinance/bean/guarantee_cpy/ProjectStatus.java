/*
 * Holds a status, an amount and a count read as strings from JSON; null JSON leaves all three
 * null.
 */
package com.raldefen.onlinefinance.bean.guarantee_cpy;

import org.json.JSONObject;

public class ProjectStatus {

	public String Amount;
	public String Status;
	public String Count;

	public ProjectStatus(JSONObject json)
	{
		if(json!=null)
		{
			Status=json.optString("Status");
			Amount=json.optString("Amount");
			Count=json.optString("Count");
		}
	}
}
