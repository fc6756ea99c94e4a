/*
 * Stand-in for the iFlytek speech SDK (a cloud service that can't be had here): the events of
 * speaking one text.
 */
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {

	void onBufferProgress(int percent, int beginPos, int endPos, String info);

	void onCompleted(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onSpeakBegin();

	void onSpeakPaused();

	void onSpeakProgress(int percent, int beginPos, int endPos);

	void onSpeakResumed();
}
