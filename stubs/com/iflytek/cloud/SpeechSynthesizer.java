/*
 * Stand-in for the iFlytek speech synthesizer (a cloud service that can't be had here). It makes
 * no sound: it walks through the text at a fixed pace per character on the main looper,
 * reporting begin, progress per character and completion; pause, resume and stop report
 * through the same listener.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

	public static final int ERROR_EMPTY_TEXT = 1;
	public static final int ERROR_STOPPED = 2;

	private static final long CHAR_MS = 150;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mStep = this::step;

	private SynthesizerListener mListener;
	private String mText;
	private int mPos;
	private boolean mPaused;

	private SpeechSynthesizer() {
	}

	// null until SpeechUtility.createUtility has run
	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		if (SpeechUtility.getUtility() == null) {
			return null;
		}
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.mHandler.post(() -> listener.onInit(0));
		}
		return synthesizer;
	}

	// A new text replaces one still being spoken.
	public synchronized int startSpeaking(final String text, final SynthesizerListener listener) {
		if (text == null || text.isEmpty()) {
			return ERROR_EMPTY_TEXT;
		}
		mHandler.removeCallbacks(mStep);
		mListener = listener;
		mText = text;
		mPos = 0;
		mPaused = false;
		mHandler.post(() -> {
			listener.onBufferProgress(100, 0, text.length(), null);
			listener.onSpeakBegin();
		});
		mHandler.postDelayed(mStep, CHAR_MS);
		return 0;
	}

	private synchronized void step() {
		if (mListener == null) {
			return;
		}
		mPos++;
		mListener.onSpeakProgress(mPos * 100 / mText.length(), mPos - 1, mPos);
		if (mPos < mText.length()) {
			mHandler.postDelayed(mStep, CHAR_MS);
		} else {
			SynthesizerListener listener = mListener;
			mListener = null;
			listener.onCompleted(null);
		}
	}

	public synchronized void pauseSpeaking() {
		final SynthesizerListener listener = mListener;
		if (listener == null || mPaused) {
			return;
		}
		mPaused = true;
		mHandler.removeCallbacks(mStep);
		mHandler.post(listener::onSpeakPaused);
	}

	public synchronized void resumeSpeaking() {
		final SynthesizerListener listener = mListener;
		if (listener == null || !mPaused) {
			return;
		}
		mPaused = false;
		mHandler.post(listener::onSpeakResumed);
		mHandler.postDelayed(mStep, CHAR_MS);
	}

	public synchronized void stopSpeaking() {
		final SynthesizerListener listener = mListener;
		if (listener == null) {
			return;
		}
		mListener = null;
		mHandler.removeCallbacks(mStep);
		final SpeechError error = new SpeechError(ERROR_STOPPED, "speaking stopped");
		mHandler.post(() -> listener.onCompleted(error));
	}
}
