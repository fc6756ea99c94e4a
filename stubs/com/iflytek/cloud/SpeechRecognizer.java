/*
 * Stand-in for the iFlytek speech recognizer (a cloud service that can't be had here). It takes
 * 16-bit mono PCM through writeAudio and, having no speech model, answers with a plain
 * description of what it heard: its length, the part loud enough for speech and its peak
 * level, as words in the service's
 * ws/cw/w JSON. Each write reports its volume (0-30); after vad_eos ms of silence following
 * speech it reports the end of speech. Every callback is posted to the main looper, never run
 * inside the caller.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechRecognizer {

	public static final int ERROR_NOT_LISTENING = 1;
	public static final int ERROR_NO_SPEECH = 2;
	public static final int ERROR_EMPTY_LEXICON = 3;
	public static final int ERROR_SPEECH_ENDED = 4;

	// writes at or above this level (0-30) count as speech
	private static final int SPEECH_LEVEL = 10;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<>();

	private RecognizerListener mListener;
	private long mSamples;
	private long mSpeechSamples;
	private long mSilentSamples;
	private int mPeakLevel;
	private boolean mEnded;

	private SpeechRecognizer() {
	}

	// null until SpeechUtility.createUtility has run
	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (SpeechUtility.getUtility() == null) {
			return null;
		}
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.mHandler.post(() -> listener.onInit(0));
		}
		return recognizer;
	}

	public synchronized boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	private int intParameter(String key, int defaultValue) {
		try {
			return Integer.parseInt(mParams.get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	// The stand-in recognises no words, so it only checks that some were given.
	public synchronized int updateLexicon(final String name, String content, final LexiconListener listener) {
		final SpeechError error = content == null || content.trim().isEmpty()
				? new SpeechError(ERROR_EMPTY_LEXICON, "lexicon has no words") : null;
		mHandler.post(() -> listener.onLexiconUpdated(name, error));
		return error == null ? 0 : error.getErrorCode();
	}

	public synchronized int startListening(RecognizerListener listener) {
		mListener = listener;
		mSamples = 0;
		mSpeechSamples = 0;
		mSilentSamples = 0;
		mPeakLevel = 0;
		mEnded = false;
		return 0;
	}

	public synchronized int writeAudio(byte[] buffer, int offset, int length) {
		if (mListener == null) {
			return ERROR_NOT_LISTENING;
		}
		if (mEnded) {
			return ERROR_SPEECH_ENDED;
		}
		final RecognizerListener listener = mListener;
		int samples = length / 2;
		double sum = 0;
		for (int i = 0; i < samples; i++) {
			int s = (short) ((buffer[offset + 2 * i] & 0xff) | (buffer[offset + 2 * i + 1] << 8));
			sum += (double) s * s;
		}
		double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
		// 20 * log10(rms) spans 0-90 dB; a third of it gives 0-30
		final int volume = rms < 1 ? 0 : (int) (20 * Math.log10(rms) / 3);
		final byte[] data = Arrays.copyOfRange(buffer, offset, offset + length);
		mHandler.post(() -> listener.onVolumeChanged(volume, data));

		mSamples += samples;
		mPeakLevel = Math.max(mPeakLevel, volume);
		if (volume >= SPEECH_LEVEL) {
			if (mSpeechSamples == 0) {
				mHandler.post(listener::onBeginOfSpeech);
			}
			mSpeechSamples += samples;
			mSilentSamples = 0;
		} else if (mSpeechSamples > 0) {
			mSilentSamples += samples;
			long silentMs = mSilentSamples * 1000 / intParameter("sample_rate", 16000);
			if (silentMs >= intParameter("vad_eos", 2000)) {
				mEnded = true;
				mHandler.post(listener::onEndOfSpeech);
			}
		}
		return 0;
	}

	// Ends the session with its result, or an error when no speech was heard.
	public synchronized void stopListening() {
		final RecognizerListener listener = mListener;
		if (listener == null) {
			return;
		}
		mListener = null;
		if (mSpeechSamples == 0) {
			final SpeechError error = new SpeechError(ERROR_NO_SPEECH, "no speech heard");
			mHandler.post(() -> listener.onError(error));
			return;
		}
		int rate = intParameter("sample_rate", 16000);
		final String result = String.format(Locale.US,
				"{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"%d ms of audio\"}]},"
						+ "{\"cw\":[{\"w\":\", %d ms of speech\"}]},{\"cw\":[{\"w\":\", peak level %d\"}]}]}",
				mSamples * 1000 / rate, mSpeechSamples * 1000 / rate, mPeakLevel);
		mHandler.post(() -> listener.onResult(new RecognizerResult(result), true));
	}
}
