/*
 * Callback contract a recorder reports to: start, each chunk of data as bytes or as a file path,
 * end with the elapsed time, and failures as integer error codes.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public interface IAudioRecordCallback {
	
	// 未知错误
	public static final int ERR_UNKOWN = 1000;
	// 没有录音权限
	public static final int ERR_NO_PERMISSION_RECORD_AUDIO = 1001;
	
	public abstract void OnStartRecording();
	  
	public abstract void OnRecordingBuffer(byte[] buffer);
	  
	public abstract void OnRecordingBuffer(String filePath);
	  
	public abstract void OnEndRecording(long lUseTimes);

	public abstract void OnError(int nErrorCode);
	  
	public static class ErrorCodeTransform {

		/**
		 * Every code other than ERR_NO_PERMISSION_RECORD_AUDIO, including ERR_UNKOWN, gets the
		 * generic unknown-error text.
		 */
		public static String getDescript(int errorCode) {
			switch(errorCode) {
				case ERR_NO_PERMISSION_RECORD_AUDIO:
				return "没有说话或请检查是否开启录音权限";
				default:
				return "未知错误";
			}
		}
	}
}
