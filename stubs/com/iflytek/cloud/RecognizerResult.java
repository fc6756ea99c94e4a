/*
 * Stand-in for the iFlytek speech SDK (a cloud service that can't be had here): one recognition
 * result as JSON text.
 */
package com.iflytek.cloud;

public class RecognizerResult {

	private final String mResult;

	public RecognizerResult(String result) {
		mResult = result;
	}

	public String getResultString() {
		return mResult;
	}
}
