/*
 * Stand-in for the iFlytek speech SDK (a cloud service that can't be had here): told how a
 * lexicon update ended, error null on success.
 */
package com.iflytek.cloud;

public interface LexiconListener {

	void onLexiconUpdated(String lexiconId, SpeechError error);
}
