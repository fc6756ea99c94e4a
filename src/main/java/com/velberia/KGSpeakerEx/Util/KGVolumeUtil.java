package com.velberia.KGSpeakerEx.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Volume level of 16-bit samples on the recognizer's 0-30 scale: a third of 10 * log10 of their
 * mean square, so 0 for silence and 30 at full scale. Ranges stop at the array's end.
 */
public class KGVolumeUtil {

	// length is in bytes; an odd last byte is left out
	public static int computeVolume(byte[] pcm16le, int length) {
		int nSamples = Math.min(length, pcm16le.length) / 2;
		short[] samples = new short[nSamples];
		ByteBuffer.wrap(pcm16le, 0, nSamples * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return computeVolume(samples, 0, nSamples);
	}

	public static int computeVolume(short[] samples, int offset, int length) {
		int nEnd = Math.min(offset + length, samples.length);
		if (offset < 0 || offset >= nEnd) {
			return 0;
		}
		double dSum = 0;
		for (int i = offset; i < nEnd; i++) {
			dSum += samples[i] * samples[i];
		}
		double dMean = dSum / (nEnd - offset);
		return dMean < 1 ? 0 : (int) (10 * Math.log10(dMean) / 3);
	}
}
