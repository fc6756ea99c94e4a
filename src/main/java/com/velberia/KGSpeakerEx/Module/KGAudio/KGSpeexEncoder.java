/*
 * Narrowband Speex encoder on the pure-Java codec (org.xiph.speex): 160-sample mono frames,
 * 20, 28 or 38 bytes each at compression 4, 6 or 8. Only the encoded size is handed back.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import org.xiph.speex.SpeexEncoder;

public class KGSpeexEncoder {

	// 窄带模式
	private static final int MODE_NARROWBAND = 0;

	private SpeexEncoder m_SpeexEncoder = null;
	private int m_nSampleRate = 0;
	private int m_nCompression = 0;
	private byte[] m_byEncoded = new byte[256];

	public KGSpeexEncoder(int sampleRate, int compression) {
		m_nSampleRate = sampleRate;
		m_nCompression = compression;
		Restart();
	}

	private void Restart() {
		m_SpeexEncoder = new SpeexEncoder();
		m_SpeexEncoder.init(MODE_NARROWBAND, m_nCompression, m_nSampleRate, 1);
	}

	// frame holds getFrameSize() samples; returns the encoded size in bytes
	public int encode(short[] frame) {
		if (!m_SpeexEncoder.processData(frame, 0, frame.length)) {
			return 0;
		}
		return m_SpeexEncoder.getProcessedData(m_byEncoded, 0);
	}

	public int getFrameSize() {
		return m_SpeexEncoder.getFrameSize();
	}

	// 丢弃编码器的历史状态，新的录音从头编码
	public void ResetBuffer() {
		Restart();
	}

	// 使用 KGAudioSetting 当前的压缩等级
	public void ResetQuality() {
		m_nCompression = KGAudioSetting.getSpeexCompression();
		Restart();
	}
}
