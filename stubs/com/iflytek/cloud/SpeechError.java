/*
 * Stand-in for the iFlytek speech SDK (a cloud service that can't be had here): an error the
 * stand-in reports, with its code and description.
 */
package com.iflytek.cloud;

public class SpeechError {

	private final int mCode;
	private final String mDescription;

	public SpeechError(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	public int getErrorCode() {
		return mCode;
	}

	public String getErrorDescription() {
		return mDescription;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? mDescription + " (error " + mCode + ")" : mDescription;
	}
}
