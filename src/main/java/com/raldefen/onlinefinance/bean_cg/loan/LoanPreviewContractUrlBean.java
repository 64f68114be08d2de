/*
 * Wraps one contract-preview entry read from a JSONObject, exposing its name inside title brackets
 * and its URL unchanged.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

import org.json.JSONObject;

public class LoanPreviewContractUrlBean implements Serializable {

	/**
	 * 合同Title
	 */
	private String contractName;

	/**
	 * 预览合同URL
	 */
	private String contractUrl;

	/**
	 * optString gives an empty string rather than null when a key is absent, so a missing field
	 * leaves "" in place.
	 */
	public LoanPreviewContractUrlBean(JSONObject json) {
		contractName = json.optString("contractName");
		contractUrl = json.optString("contractUrl");
	}

	/**
	 * The brackets are added on every read, so setTitle takes the bare name; an empty name yields
	 * just the two bracket marks.
	 */
	public String getTitle() {
		return "《" + contractName + "》";
	}

	public void setTitle(String contractName) {
		this.contractName = contractName;
	}

	public String getUrl() {
		return contractUrl;
	}

	public void setUrl(String contractUrl) {
		this.contractUrl = contractUrl;
	}
}
