/*
 * Narrowband Speex decoder on the pure-Java codec (org.xiph.speex): one encoded frame in, its 160
 * samples out, or null for a frame that fails to decode.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import org.xiph.speex.SpeexDecoder;

public class KGSpeexDecoder {

	private static final int MODE_NARROWBAND = 0;
	private static final int FRAME_SIZE = 160;

	private SpeexDecoder m_SpeexDecoder = null;
	private short[] m_sDecoded = new short[FRAME_SIZE];

	public KGSpeexDecoder(int sampleRate) {
		m_SpeexDecoder = new SpeexDecoder();
		m_SpeexDecoder.init(MODE_NARROWBAND, sampleRate, 1, false);
	}

	public short[] decode(byte[] frame) {
		int nLen;
		try {
			m_SpeexDecoder.processData(frame, 0, frame.length);
			nLen = m_SpeexDecoder.getProcessedData(m_sDecoded, 0);
		} catch (Exception e) {
			return null;
		}
		short[] ret = new short[nLen];
		System.arraycopy(m_sDecoded, 0, ret, 0, nLen);
		return ret;
	}
}
