/*
 * Stand-in for the iFlytek speech SDK (a cloud service that can't be had here): the listener
 * told when a recognizer or synthesizer is ready.
 */
package com.iflytek.cloud;

public interface InitListener {

	void onInit(int code);
}
