/*
 * Wraps one Speex encoder and decoder as a lazily created singleton, both built from the rate and
 * compression level in KGAudioSetting at creation. EncodeEx collects samples into a frame-sized
 * holder, encodes only full frames and keeps leftovers for the next call. DecodeEx splits bytes
 * into fixed-size encoded frames and concatenates the decoded samples.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import com.velberia.KGSpeakerEx.KGAudioEngin;

import java.nio.ShortBuffer;

public class KGAudioSpeex {

	// 操作实例对象
	private static volatile KGAudioSpeex m_instance = null;

	private KGSpeexEncoder m_KGSpeexEncoder = null;
	private KGSpeexDecoder m_KGSpeexDecoder = null;
	/**
	 * Partial frame carried between EncodeEx calls. Only getInstance and ResetQuality allocate it,
	 * so it stays null on an instance built with the public constructor.
	 */
	private ShortBuffer rawFrameHolder;

	public KGAudioSpeex() {
		m_KGSpeexEncoder = new KGSpeexEncoder(KGAudioSetting.getSamplingRate(),
				KGAudioSetting.getSpeexCompression());
		m_KGSpeexDecoder = new KGSpeexDecoder(KGAudioSetting.getSamplingRate());
	}
	
	public static KGAudioSpeex getInstance() {

		if (m_instance == null) {
			synchronized (KGAudioEngin.class) { // 双重检查，只创建一个实例
				if (m_instance == null) {
					KGAudioSpeex instance = new KGAudioSpeex();

					// 帧大小
					instance.rawFrameHolder = ShortBuffer.allocate(instance.GetEncodeFrameSize());
					m_instance = instance;
				}
			}
		}
		return m_instance;
	}
	
	public short[] Decode(byte[] encoded) {		
		return m_KGSpeexDecoder.decode(encoded);
	}
	
	/**
	 * With compression 4 the frame size is 20, so a 50-byte input is decoded as chunks of 20, 20
	 * and 10 bytes. Each result is appended by copying into a new array.
	 */
	public short[] DecodeEx(byte[] encoded) {
		short[] ret = null;
		int nLen = encoded.length;
		int nFrameSize = GetDecodeFrameSize();
		int nReadLen = 0;
		int nLoop = 0;

		while(nReadLen < nLen) {
			byte[] byTemp = null;
			if (nReadLen + nFrameSize < nLen) {
				byTemp = new byte[nFrameSize];
				System.arraycopy(encoded, nLoop * nFrameSize, byTemp, 0, nFrameSize);
			} else {
				byTemp = new byte[nLen - nReadLen];
				System.arraycopy(encoded, nLoop * nFrameSize, byTemp, 0, nLen - nReadLen);
			}
			
			short[] sTemp = Decode(byTemp);
			if (sTemp != null) {
				if (ret == null) {
					ret = sTemp;
				} else {
					short[] sBufTemp = new short[ret.length];
					System.arraycopy(ret, 0, sBufTemp, 0, sBufTemp.length);
					
					ret = new short[sBufTemp.length + sTemp.length];
					System.arraycopy(sBufTemp, 0, ret, 0, sBufTemp.length);
					System.arraycopy(sTemp, 0, ret, sBufTemp.length, sTemp.length);
				}
				
			}
			nReadLen += byTemp.length;
			nLoop++;
		}
		
		return ret;
	}
	
	public int Encode(short[] sSrcAudioData) {
		return m_KGSpeexEncoder.encode(sSrcAudioData);
	}

	/**
	 * With a 160-sample frame, 400 input samples encode two frames and leave 80 in the holder. The
	 * result sums Encode's return values for this call's frames only.
	 */
	public int EncodeEx(short[] sSrcAudioData) {
		int nDataLen = 0;
		int nSrcLen = sSrcAudioData.length;
		int nReadLen = 0;
		int nRead = 0;
		
		// Fill up our raw frame.
		while (nRead < nSrcLen) {
		
			nReadLen = rawFrameHolder.remaining();
			
			if (nSrcLen - nRead < nReadLen) {
				nReadLen = nSrcLen - nRead;
			}
			
			rawFrameHolder.put(sSrcAudioData, nRead, nReadLen);
			nRead += nReadLen;
			
			if (rawFrameHolder.remaining() == 0) {
				
				int nDataTemp = Encode(rawFrameHolder.array());
				nDataLen += nDataTemp;
		
				// The limit stays at capacity, so the next put refills a full frame in the same
				// array.
				rawFrameHolder.position(0);
			}
		}
				
		return nDataLen;
	}
	
	public int GetDecodeFrameSize(){
		int nFrameSize = 0;
	  
		switch (KGAudioSetting.getSpeexCompression()) {
			case 4:
			  nFrameSize = 20;
			  break;
			case 6:
			  nFrameSize = 28;
			  break;
			case 8:
			  nFrameSize = 38;
			  break;
			default:
			  nFrameSize = GetEncodeFrameSize();
		}
	  
		return nFrameSize;
	}
	
	public int GetEncodeFrameSize() {
		return m_KGSpeexEncoder.getFrameSize();
	}
	
	public void ResetBuffer() {
		m_KGSpeexEncoder.ResetBuffer();
	}
	
	public void ResetQuality() {
		m_KGSpeexEncoder.ResetQuality();
		// Resizing from the new encode frame size drops any buffered partial frame.
		rawFrameHolder = ShortBuffer.allocate(m_instance.GetEncodeFrameSize());
	}

}
