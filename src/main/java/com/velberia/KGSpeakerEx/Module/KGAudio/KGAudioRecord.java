/*
 * Captures microphone audio with android.media.AudioRecord and passes it to a data handler chosen
 * by the record model. startRecording picks or generates the output path, starts the recorder,
 * fires OnStartRecording, then launches a worker thread. The worker reads fixed-size chunks into
 * one shared buffer, broadcasts volume, and pushes each chunk to the handler until the recording
 * flag is cleared. stopRecording clears that flag, waits for the worker, releases the recorder and
 * reports the elapsed time. Only one recording runs at a time: a held recorder or a set flag
 * blocks the next start.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.IDataHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGAudioHandler;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGMp3Handler;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KGAudioRecord {

	private final static String TAG = KGAudioRecord.class.getSimpleName();

	private Thread m_RecordingThread = null;
	private AudioRecord m_AudioRecord = null;
	private volatile boolean m_IsRecording = false;
	private byte[] m_AudioData = null;
	private int m_RecordModel = 0;
	private IAudioRecordCallback m_AudioRecordCallback = null;
	private String m_FilePath = null;
	private Context m_context = null;
	private long m_lLastElapsedTime = 0; // 录音时长
	
	/**
	 * Only record models 1 to 4 are accepted. On a null context or any other model no field is
	 * set, so m_context stays null and every later startRecording returns false. A null callback
	 * is logged but still accepted, and every use below checks for it.
	 */
	public KGAudioRecord(Context context, int nRecordModel, 
			IAudioRecordCallback audioRecordCallback) {
		if (context == null) {
			Log.e(TAG, "context is null!");
		} else if ((nRecordModel > 0) && (nRecordModel <= 4)) {
			if (audioRecordCallback == null) {
				Log.e(TAG, "audioRecordCallback is null!");
			}

			m_AudioRecordCallback = audioRecordCallback;
			m_RecordModel = nRecordModel;
			m_context = context;
		} else {
			Log.e(TAG, "RecordModel error!");
		}
	}
	
	protected void finalize() {
	}
	
	/**
	 * RECORD_FILE and RECORD_FILE_TO_MP3 (through KGMp3Handler) use DATA_HANDLER_FILE, and
	 * RECORD_BUFFER uses DATA_HANDLER_BUFFER. Any other model, such as RECORD_BUFFER_FILE (3),
	 * gets DATA_HANDLER_FILE_BUFFER. m_FilePath must already be set by startRecording. A failed
	 * Init yields null, which makes the worker quit without reading.
	 */
	private IDataHandler CreateDataHandler(int nRecordModel) {
		IDataHandler ret = null;
		boolean bRet = false;
		
		if (nRecordModel == KGAudioSetting.RECORD_FILE) {
		//m_RecordModel RECORD_FILE=1
			ret = new KGAudioHandler();
			bRet = ret.Init(KGAudioSetting.DATA_HANDLER_FILE, m_AudioRecordCallback, m_FilePath);
		} else if(nRecordModel == KGAudioSetting.RECORD_FILE_TO_MP3) {
		//m_RecordModel RECORD_FILE_TO_MP3=4
			ret = new KGMp3Handler();
			bRet = ret.Init(KGAudioSetting.DATA_HANDLER_FILE, m_AudioRecordCallback, m_FilePath);
		} else if(nRecordModel == KGAudioSetting.RECORD_BUFFER) {
		//m_RecordModel RECORD_BUFFER=2
			ret = new KGAudioHandler();
			bRet = ret.Init(KGAudioSetting.DATA_HANDLER_BUFFER, m_AudioRecordCallback, m_FilePath);
					
		}else {
			ret = new KGAudioHandler();
			bRet = ret.Init(KGAudioSetting.DATA_HANDLER_FILE_BUFFER, m_AudioRecordCallback, m_FilePath);
		}
		
		if (!bRet) {
			ret = null;
		}

		return ret;
	}
	
	private void DestroyDataHandler(IDataHandler dataHandler) {

		if (dataHandler != null) {
			dataHandler.UnInit();
		}
	}
	
	private void createRecordingThread() {

		m_RecordingThread = new Thread(new Runnable() {

			// The handler is always torn down in the finally block, even on an early return.
			// Elapsed time is set only after the try block completes, so a return on a handler or
			// read error leaves m_lLastElapsedTime at 0.
			private void ThreadRun() {

				IDataHandler dataHandler = null;
				int nWriteLen = 0;
				
		    	m_lLastElapsedTime = 0;
		    	
		    	// 录音时间
		    	long startTime = System.currentTimeMillis(); 
		    	
				try {
					
					dataHandler = CreateDataHandler(m_RecordModel);
		    		if (dataHandler == null) {
		    			Log.e(TAG, "Error By CreateDataHandler Call!");
		    			return;
		    		}		    			    		
		    		
					// stopRecording clears m_IsRecording from another thread, so the loop exits
					// only after the read in progress returns.
					while (m_IsRecording) {
						int numberRead = m_AudioRecord.read(m_AudioData, 0,
								KGAudioSetting.BUFFER_SIZE); //每次要读进来的音频长度
						
						// A read error is reported as the permission error and ends the thread.
						// m_IsRecording stays true, so the caller must still call stopRecording.
						if ((numberRead == AudioRecord.ERROR_INVALID_OPERATION)
								|| (numberRead == AudioRecord.ERROR_BAD_VALUE)) {
							Log.e(TAG, "Error reading audio data!");
							if (m_AudioRecordCallback != null) {
								m_AudioRecordCallback
										.OnError(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO);
							}
							
							return;
						}
						// m_AudioData is reused on every read and only its first numberRead bytes
						// are valid, so that count goes to both the volume calculation and
						// PushData.
						if (numberRead > 0) {

							nWriteLen += numberRead; //总字节数

							Log.e(TAG, String.format("read len : %d", numberRead));
							
							// 计算音量并通知
							int nVolumePict = KGVolumeUtil
									.computeVolume(m_AudioData, numberRead);
							if (nVolumePict > 0) {
								KGCallBack.KGSendMessage("MODULE_ON_RECORD_CHANGED_VOLUME", String.valueOf(nVolumePict));
							}
							
			        		dataHandler.PushData(m_AudioData, numberRead);
						}
					}
					
					// 无效录音
					if (nWriteLen < 1) {
						
		    			// Reading zero bytes over the whole loop is also reported as the
		    			// permission error.
		    			if (m_AudioRecordCallback != null) {
		    				m_AudioRecordCallback.OnError(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO);
		    			}
					}
					
				} catch (Exception e) {
					Log.e(TAG, "createRecordingThread() ", e);
				} finally {
					if (dataHandler != null) {
		    			DestroyDataHandler(dataHandler);
		    			dataHandler = null;
		    		}
				}
				
				long endTime = System.currentTimeMillis(); // 获取结束时间
				// 录音时长
				m_lLastElapsedTime = endTime - startTime;
			}

			public void run() {
				ThreadRun();
			}
		});
	}
	
	// 生成文件
	private File generateAudioFile(String strFolder, String strFileName) {

		// Only the folder is created here. The returned File is just a path, which is why
		// stopRecording later checks whether it exists.
		File ret = null;
		String strRealFolder = strFolder;
		
		if (m_context == null) {
			Log.e(TAG, "m_context is null!");
			return ret;
		}
		
		// 未指定目录时保存在应用内部目录
		if (strRealFolder  == null) {
			strRealFolder = m_context.getFilesDir().getAbsolutePath();
			if (strRealFolder != null) {
				strRealFolder += KGAudioSetting.SOUND_FOLDER_NAME;
			}
		}
		
		//文件路径，创建目录与文件
		File folder = new File(strRealFolder);
		if (!(folder.exists() || folder.mkdirs())) { //目录不存在且创建失败
			Log.e(TAG, "Error failed to create_dir");
		} else {
			if (strFileName != null) {
				ret = new File(folder, strFileName);
				// An explicit name that already exists is rejected with null rather than
				// overwritten.
				if (ret.exists()) { // 文件已经存在
					ret = null;
					Log.e(TAG, "file [" + strFileName
							+ "] already exists!");
				}
			} else {
				// 生成文件
				String strData = new SimpleDateFormat(
						KGAudioSetting.DATA_FORMAT, Locale.ENGLISH)
						.format(new Date());
				// Auto names use the current time in DATA_FORMAT: REC_<time>.pcm first, then
				// REC_<time>_1.pcm, _2 and so on until a free name is found.
				ret = new File(folder, KGAudioSetting.SOUND_PREFIX_NAME
						+ strData + KGAudioSetting.SOUND_SUFFIX_NAME);

				int nNum = 1;
				while (ret.exists()) {
					ret = new File(folder, KGAudioSetting.SOUND_PREFIX_NAME
							+ strData + "_" + nNum + KGAudioSetting.SOUND_SUFFIX_NAME);
					nNum++;
				}
			}
		}
		
		return ret;
	}
	
	public boolean isRecording(){
		return m_IsRecording;
	}
	
	//开始录音
	public boolean startRecording(String folderPath, String strFileName) {
		boolean ret = false;
			
		if (m_AudioRecord != null) {
			Log.e(TAG, "Recording! Plase call stopRecording function!");
			return ret;
		}
		
		if (m_IsRecording) {
			Log.e(TAG, "m_IsRecording! Plase call stopRecording function!");
			return ret;
		}
		
		if (m_context == null) {
			Log.e(TAG, "m_context is null!");
			return ret;
		}
		
		//开始录音时记录录音数据文件名称
		String strRealFileName = strFileName;
		// Buffer mode always gets a generated name, so a caller-supplied name is used only in the
		// other models.
		if (m_RecordModel == KGAudioSetting.RECORD_BUFFER || strRealFileName == null) {
			strRealFileName = null;
		}
		
		File file;
		try {
			//生成文件
			file = generateAudioFile(folderPath, strRealFileName);
			if (file == null) {
				return ret;
			}
		} catch (Exception e) {
			Log.e(TAG, "generateAudioFile() error", e);
			return ret;
		}
		
		//路径
		m_FilePath = file.getAbsolutePath();
		Log.e(TAG, String.format("record : %s", m_FilePath));
				
		//声音采集类：android.media.AudioRecord类
		m_AudioRecord = new AudioRecord(KGAudioSetting.AUDIO_SOURCE,
				KGAudioSetting.getSamplingRate(), KGAudioSetting.CHANNEL_IN_CONFIG,
				KGAudioSetting.AUDIO_FORMAT, KGAudioSetting.BUFFER_SIZE * 2);
		m_AudioData = new byte[KGAudioSetting.BUFFER_SIZE];
		
		// A start failure is reported as ERR_NO_PERMISSION_RECORD_AUDIO, releases the recorder and
		// leaves m_AudioRecord null, so a later start is not blocked.
		try {
			m_AudioRecord.startRecording();
		} catch (Exception e) {
			m_AudioRecord.release();
			m_AudioRecord = null;
			Log.e(TAG, "startRecording : error.");
			
			if (m_AudioRecordCallback != null) {
				m_AudioRecordCallback.OnError(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO);
			}
			
			return ret;
		}
		
		// The flag must be set before the thread starts, otherwise the worker loop would exit at
		// once and report no data.
		m_IsRecording = true;
		ret = true;
		
		if (m_AudioRecordCallback != null) {
			m_AudioRecordCallback.OnStartRecording();
		}
		
		createRecordingThread();	//创建线程，读音频数据
		m_RecordingThread.start();
				
		return ret;
	}
	
	//停止录音
	public void stopRecording() {
		if (m_AudioRecord != null) {
			m_IsRecording = false;
			if (m_RecordingThread != null) {
				// Blocks the caller, polling every 100 ms, until the worker ends. The handler is
				// therefore torn down before the recorder is released and before OnEndRecording
				// fires.
				while (m_RecordingThread.isAlive()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						Log.e(TAG, "Error : ", e);
					}
				}
			}
			
			//释放资源
			if (m_AudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				m_AudioRecord.stop();
				m_AudioRecord.release();
				m_AudioRecord = null;
			}
			
			m_RecordingThread = null;
			
			// 录音结束通知
			if (m_AudioRecordCallback != null) {
				m_AudioRecordCallback.OnEndRecording(m_lLastElapsedTime);
			}
		}
		
		//文件不存在时清除路径
		if (m_FilePath != null) {
			// Clearing a path that has no file makes getRecordFileName return null for a recording
			// that produced no file.
			File file = new File(m_FilePath);
			if (!file.exists()){
				m_FilePath = null;
			}
		}
	}
	
	public String getRecordFileName() {
		return m_FilePath;
	}
}
