// Stand-in for the iFlytek speech SDK: one recognition result as JSON, of the shape
// {"sn":1,"ws":[{"bg":0,"cw":[{"w":"words"}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {

	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
