package com.zalsalia.app.starlet.model;

import org.json.JSONObject;

/** A JSON response read in full: the parsed body, its raw text and its type and encoding. */
public class JsonResponseData {
	private JSONObject json;
	private String mimeType;
	private String encoding;
	/**
	 * The setter and getter pass the same builder, so appending to it after setting shows through
	 * getResponseBuilder().
	 */
	private StringBuilder responseBuilder;

	public JSONObject getJson() {
		return json;
	}

	public void setJson(JSONObject json) {
		this.json = json;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public StringBuilder getResponseBuilder() {
		return responseBuilder;
	}

	public void setResponseBuilder(StringBuilder responseBuilder) {
		this.responseBuilder = responseBuilder;
	}
}
