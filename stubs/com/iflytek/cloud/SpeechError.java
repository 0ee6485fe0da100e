// Stand-in for the iFlytek speech SDK: a failed recognition.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	public SpeechError(String description) {
		super(description);
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
