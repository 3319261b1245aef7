/*
 * Finds the resultStatus value in the SDK's answer: "resultStatus={9000};memo={}" split on ';' and
 * stripped of its braces gives "9000"; without that part the value stays null.
 */
package com.zalsalia.app.starlet.PayUtil;

/** The pay SDK's answer "resultStatus={…};memo={…};result={…}". */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		String prefix = "resultStatus={";
		for (String part : rawResult.split(";")) {
			if (part.startsWith(prefix)) {
				resultStatus = part.substring(prefix.length(), part.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
