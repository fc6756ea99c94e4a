/*
 * Stand-in for the ad service's conversion reporter, which can't be had here. A report is only
 * logged.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

	public static final String TAG = "AdWordsConversion";

	public static void reportWithConversionId(Context context, String conversionId, String label,
			String value, boolean isRepeatable) {
		Log.i(TAG, "report conversion " + conversionId + "/" + label + " value " + value
				+ " repeatable " + isRepeatable + " from " + context.getPackageName());
	}
}
