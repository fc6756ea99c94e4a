/*
 * MP3 encoder on the pure-Java LAME port (de.sciss.jump3r), kept as one shared instance: init
 * opens it for 16-bit PCM, encode and flush hand back MP3 bytes, close ends it.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class KGLameMp3 {

	private static KGLameMp3 m_instance = null;

	private LameEncoder m_LameEncoder = null;
	private int m_nInChannel = 1;
	private byte[] m_byPcm = new byte[0];

	public static synchronized KGLameMp3 getInstance() {
		if (m_instance == null) {
			m_instance = new KGLameMp3();
		}
		return m_instance;
	}

	// bitrate in kbit/s; quality 0 (best) to 9 (fastest)
	public void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(LameEncoder.P_BITRATE, outBitrate);
		props.put(LameEncoder.P_QUALITY, quality);
		AudioFormat inFormat = new AudioFormat(inSampleRate, 16, inChannel, true, false);
		AudioFormat outFormat = new AudioFormat(outSampleRate >= 32000 ? LameEncoder.MPEG1L3 : LameEncoder.MPEG2L3,
				outSampleRate, AudioSystem.NOT_SPECIFIED, inChannel, AudioSystem.NOT_SPECIFIED,
				AudioSystem.NOT_SPECIFIED, false, props);
		m_LameEncoder = new LameEncoder(inFormat, outFormat);
		m_nInChannel = inChannel;
	}

	// Mono input reads only left. Returns the MP3 bytes written to mp3buf.
	public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
		int nBytes = samples * 2 * m_nInChannel;
		if (m_byPcm.length < nBytes) {
			m_byPcm = new byte[nBytes];
		}
		ByteBuffer pcm = ByteBuffer.wrap(m_byPcm).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < samples; i++) {
			pcm.putShort(left[i]);
			if (m_nInChannel == 2) {
				pcm.putShort(right[i]);
			}
		}
		return m_LameEncoder.encodeBuffer(m_byPcm, 0, nBytes, mp3buf);
	}

	// the last MP3 frames
	public int flush(byte[] mp3buf) {
		return m_LameEncoder.encodeFinish(mp3buf);
	}

	public void close() {
		m_LameEncoder.close();
		m_LameEncoder = null;
	}
}
