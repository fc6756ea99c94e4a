/*
 * Bridges an app-side audio recorder and the iFlytek cloud SDK for speech-to-text, and plays
 * text-to-speech through the same SDK. Init creates the SDK utility, synthesizer and recognizer,
 * then uploads a user lexicon. DoSpeechRecognize resets state, starts listening in written-audio
 * mode and starts the recorder. Recorder buffers come back through OnRecordingBuffer and are
 * pushed in by write2xf, while recognizer results are parsed and accumulated until the last one
 * goes to IKGXFSdkCallback. Events leave as named messages through KGCallBack, and m_bFoundErr,
 * set by the recorder's first error, mutes later reporting until the next session.
 */
package com.velberia.KGSpeakerEx.Module.XF;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.Util.AntiEmulator;

import java.io.File;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KGXF  implements IAudioRecordCallback
{
	private Context m_oContext										=	null;
	public static final String TAG = "KXFSdk";
	private SpeechUtility m_oSpeechUtility							=	null;										//讯飞SDK的工具组件
	private IKGXFSdkCallback m_IXFSdkCallback						=	null;										//内部回调接口
	private String m_strMsg											=	"";											//准备文本，需要发送内容的文本
	private boolean m_IsPhysicsOS									=	true;										//是否物理机
	private boolean m_bRecognize									=	true;										//是否识别
	/**
	 * Set to true only in OnError and cleared at the start of each DoSpeechRecognize on a physical
	 * device, so it gates one recording session.
	 */
	public boolean m_bFoundErr										=	false;										//标记是否有异常发生
	
	SpeechRecognizer m_oSpeechRecognizer							=	null;										//语音识别对象
	RecognizerListener m_oRecoListener								=	null;										//语音识别监听器
	private KGAudioRecord m_KGAudioRecord							= 	null;										//录音器
	/**
	 * Starts non-zero, so write2xf refuses audio until a startListening call has returned 0; when
	 * recognition is switched off it keeps its previous value.
	 */
	private int m_nListeningResult									=	10100;										//语音监听的结果代码
	private SpeechSynthesizer m_oTts								= 	null;										//语音合成对象
	private SynthesizerListener m_oSynListener						=	null;										//语音合成监听器

	
	public KGXF()
	{
		
	}
	
	/**
	 * Only logs synthesis progress and completion; nothing is forwarded to KGCallBack.
	 */
	private	class SynthesizerListenerEx  implements SynthesizerListener												//语音合成监听器实现类
	{

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) 
		{
			Log.d(TAG, "onBufferProgress:"+Integer.toString(percent)+","+Integer.toString(beginPos)+","+Integer.toString(endPos)+","+info);
		}

		@Override
		public void onCompleted(SpeechError error) 
		{
			if( null == error )
			{
				Log.d(TAG, "onCompleted:");
			}
			else
			{
				Log.d(TAG, "onCompleted:"+error.getErrorDescription());
			}
			
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) 
		{
			Log.d(TAG, "onEvent");
		}

		@Override
		public void onSpeakBegin() 
		{
			Log.d(TAG, "onSpeakBegin");
		}

		@Override
		public void onSpeakPaused() 
		{
			Log.d(TAG, "onSpeakPaused");
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) 
		{
			Log.d(TAG, "onSpeakProgress");
		}

		@Override
		public void onSpeakResumed() 
		{
			Log.d(TAG, "onSpeakResumed");
		}
		
	}
	
	/**
	 * Reports the lexicon upload as "code:description", with 0 meaning success.
	 */
	private class LexiconListenerImp implements LexiconListener
	{

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) 
		{
			if( null == error )
			{
				KGCallBack.KGSendMessage("MODULE_ON_LEXICON_UPDATE_RESULT","0:更新词条成功");
			}
			else
			{
				KGCallBack.KGSendMessage("MODULE_ON_LEXICON_UPDATE_RESULT", String.format("%d:%s", error.getErrorCode() , error.getErrorDescription()));
			}
		}
	
	}
	
	private class RecognizerListenerEx  implements RecognizerListener											//语音识别监听器实现类
	{
		/**
		 * Starts at 0, so the first volume change of the object's life is always sent.
		 */
		private long mLastVolumeChanged										=	0;

		@Override
		public void onBeginOfSpeech() 
		{
			Log.d(TAG, "onBeginOfSpeech");
		}

		@Override
		public void onEndOfSpeech() 
		{
			Log.d(TAG, "onEndOfSpeech");
			// Ends both the recorder and the recognizer once the SDK's end-of-speech detection
			// fires, including after the vad_eos silence set in DoSpeechRecognize.
			SpeechFinish();
		}

		@Override
		public void onError(SpeechError error)
		{
			if( m_bFoundErr )																					//如果发生异常的话，则不再往下执行了
			{
				return;
			}
			
			Log.d(TAG, "onError : "+error.getPlainDescription(true));
        	KGCallBack.KGSendMessage("MODULE_XF_ON_ERROR",String.format("XunFei Audio->Text:errorcode=%d,%s",error.getErrorCode(),error.getErrorDescription()));	//再次提示用户发生异常
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) 
		{
			Log.d(TAG, "onEvent");
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) 
		{
			Log.d("Result:", result.getResultString());
			// Results are appended across callbacks and cleared only in DoSpeechRecognize, so the
			// callback receives the whole utterance.
			m_strMsg += getString(result.getResultString());
			if( isLast )																							//如果是最后语音点（停顿），则发送消息，否则只积累语音文本。
			{
				m_IXFSdkCallback.OnGetText(m_strMsg);
			}			
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) 													//音量变化
		{
			if( m_bFoundErr )
			{
				return;
			}
			
			long lNow			=	(new Date()).getTime();
			// Throttles volume messages to at most one per 200 ms; for example, changes 150 ms and
			// 250 ms after a sent one are dropped and sent, respectively.
			if( lNow - mLastVolumeChanged >= 200 )
			{
				mLastVolumeChanged				=	lNow;
			
				KGCallBack.KGSendMessage("MODULE_ON_RECORD_CHANGED_VOLUME", String.valueOf(volume));
			}
		}
	}
	
	/**
	 * Destroys the SDK utility created in Init; does nothing if Init never ran.
	 */
	public void Unit()																							//对讯飞SDK的资源进行释放的相关操作
	{
		if(null != m_oSpeechUtility)
		{
			m_oSpeechUtility.destroy();
		}
	}
	
	
	/**
	 * Always returns true; the lexicon upload result arrives later through LexiconListenerImp, not
	 * through this return value.
	 */
	public boolean Init(Context context , int nAudioSource, IKGXFSdkCallback iSdkCallback ,String strAppID , String strWord)							//初始化
	{
		m_IsPhysicsOS	=	!AntiEmulator.IsVirtualOS(context);																					//获取到当前设备是否物理机
		Log.i(TAG, String.format("是物理机？%s", m_IsPhysicsOS?"Yes":"No"));


		m_oContext = context;
		m_IXFSdkCallback = iSdkCallback;
		m_KGAudioRecord = new KGAudioRecord(context,nAudioSource,this);
		
		StringBuffer param = new StringBuffer();

 
        // Builds the comma-separated key=value string that createUtility takes, with the caller's
        // app id first.
        param.append("appid="+strAppID);
        param.append(",");
        param.append("engine_type=cloud,");
        param.append("voice_name=xiaoyan,");
        param.append("speed=50,");
        param.append("pitch=50,");
        param.append("volume=100,");
        param.append("domain=iat,");
        param.append("language=zh_cn,");
        param.append("accent=mandarin,");
        param.append("text_encoding=utf-8");

        m_oSpeechUtility = SpeechUtility.createUtility(m_oContext, param.toString());

        m_oTts = SpeechSynthesizer.createSynthesizer(m_oContext,null);
        m_oSynListener = new SynthesizerListenerEx();
        
        m_oSpeechRecognizer = SpeechRecognizer.createRecognizer(m_oContext, null);
        m_oRecoListener = new RecognizerListenerEx();

        m_oSpeechRecognizer.setParameter("text_encoding", "utf-8");
		m_oSpeechRecognizer.setParameter("engine_type", "cloud");
		m_oSpeechRecognizer.updateLexicon("userword", strWord, new LexiconListenerImp());					//更新词条

        Log.d(TAG, "Init : OK");
		return true;
	}
	
	public void DoSpeechRecognize()
	{
		// Text and speex buffers are reset even on an emulator, before the early return below.
		m_strMsg	=	"";
		KGAudioSpeex.getInstance().ResetBuffer();
		KGAudioSpeex.getInstance().ResetQuality();

		
		// On an emulator the session stops here without clearing m_bFoundErr or touching the
		// recorder.
		if( !m_IsPhysicsOS )																				//只有在物理机上才倒回SO的语音进来
		{
			Log.i(TAG, String.format("是物理机？%s", m_IsPhysicsOS?"Yes":"No"));
			return ;
		}
		
		m_bFoundErr		=	false;
		if(null == m_oSpeechRecognizer)
		{
			Log.e(TAG, "startListening fail. m_oSpeechRecognizer is null.");
			return;
		}
		
		
		// An audio source of -1 makes the recognizer take audio only from writeAudio, which is fed
		// by write2xf; vad_eos sets the trailing silence in milliseconds that ends speech.
		m_oSpeechRecognizer.setParameter( "audio_source" , "-1");
		m_oSpeechRecognizer.setParameter("vad_eos","10000");
		m_oSpeechRecognizer.setParameter("sample_rate",Integer.toString(KGAudioSetting.getSamplingRate()));
		
		// With recognition off the recorder still runs, and its buffers are only reported, not
		// written to the SDK.
		if(m_bRecognize)
		{
			m_nListeningResult = m_oSpeechRecognizer.startListening(m_oRecoListener);			//让讯飞启动
		}
		// Recording starts after listening, so the first buffers already find a session in which
		// to be written.
		m_KGAudioRecord.startRecording(null,null);
        Log.d(TAG, "startListening");
	}
	
	private void write2xf( byte[] data)
	{
		if( null == m_oSpeechRecognizer )
		{
			Log.e(TAG, "write audio to XF engine fail : null == m_oSpeechRecognizer"); 
			return;
		}
		
		// Audio is written only when the last startListening returned 0, so a failed start drops
		// every buffer of that session.
		if( 0 != m_nListeningResult )
		{
			Log.e(TAG, "write audio to XF engine fail : ErrorCode.SUCCESS != m_nListeningResult"); 
			return;
		}
		
		// The whole buffer is written; a non-zero result is only logged and the next buffer is
		// still tried.
		int nResult		=	m_oSpeechRecognizer.writeAudio( data , 0 , data.length);
		if( 0 != nResult )
		{
			Log.e(TAG, String.format("nResult = %d", nResult));
		}
		else
		{
			Log.e(TAG, "write audio to XF engine OK.");
		}
	}
	
	/**
	 * The result of delete is ignored, so the caller cannot tell whether removal succeeded.
	 */
	public void DeleteFile(String strFileName)												//删除本地路径strFileName下对应的文件
	{
		if( FileExist(strFileName) )
		{
			try
			{
				File file			=	new File(strFileName);
				file.delete();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false when the File check throws, the same as for a missing file.
	 */
	public boolean FileExist( String strFileName )											//描述：判断文件是否存在，strFileName是文件的路径（全路径）
	{
		boolean lResult			=	false;
		
		try
		{
			File file				=	new File(strFileName);
			return file.exists();
		}
		catch( Exception e)
		{
			e.printStackTrace();
		}	
		
		return lResult;
	}
	
	public void pause(  )											//暂停播放
	{
		if(null == m_oTts)
		{
			Log.d(TAG, "pauseSpeaking fail. m_oTts is null.");
			return;
		}
		m_oTts.pauseSpeaking();
		Log.d(TAG, "pauseSpeaking OK");
	}
	
	public void resume()
	{
        if(null == m_oTts)
		{
			Log.d(TAG, "resumeSpeaking fail. m_oTts is null.");
			return;
		}
		m_oTts.resumeSpeaking();
		Log.d(TAG, "resumeSpeaking OK");
	}
	
	public void Cancel() 													//取消转换	
	{
		if(null == m_oTts)
		{
			Log.d(TAG, "stopSpeaking fail. m_oTts is null.");
			return;
		}
		m_oTts.stopSpeaking();
		Log.d(TAG, "stopSpeaking OK");
	}
	/**
	 * The recorder is stopped before the recognizer, so no new buffers arrive while listening
	 * ends; each half only logs if its object is null.
	 */
	public void SpeechFinish()
	{
		Log.d(TAG, "SpeechFinish : stopRecording");
		if( m_KGAudioRecord == null )
		{
			Log.e(TAG, "stopListening fail. m_KGAudioRecord is null.");
		}
		else
		{
			m_KGAudioRecord.stopRecording();
		}
		Log.d(TAG, "SpeechFinish : stopListening");
		if(null == m_oSpeechRecognizer)
		{
			Log.e(TAG, "stopListening fail. m_oSpeechRecognizer is null.");
		}
		else
		{
			m_oSpeechRecognizer.stopListening();
			Log.d(TAG, "stopListening");
		}		
	}
	
	/**
	 * Progress and errors of playback reach only the log through m_oSynListener.
	 */
	public void Play( String strText ) 																//播放，strText：需要转换的字符串
	{
		if(null == m_oTts)
		{
			Log.d(TAG, "startSpeaking fail. m_oTts is null.");
			return;
		}
		m_oTts.startSpeaking(strText, m_oSynListener);
		Log.d(TAG, "startSpeaking OK");
	}
	
	@Override
	public void OnStartRecording() 
	{
		KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_START", "1");
	}

	@Override
	public void OnEndRecording(long nTime) 
	{
		if( m_bFoundErr )																					//如果发生异常的话，则不再往下执行了
		{
			return;
		}
		KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_END", Long.toString(nTime));
	}

	@Override
	public void OnError(int nResult) 
	{
		if( m_bFoundErr )																					//如果错误了，就不再往下执行
		{
			return;
		}
		m_bFoundErr		=	true;
		KGCallBack.KGSendMessage("MODULE_RECORD_AUDIO_ERROR", nResult+"");
	}

	@Override
	public void OnRecordingBuffer(byte[] pBuffer) 
	{
		if( m_bFoundErr )																					//如果发生异常的话，则不再往下执行了
		{
			return;
		}
		if( m_bRecognize )
		{
			write2xf(pBuffer);			
		}
	}

	@Override
	public void OnRecordingBuffer(String pBuffer) 
	{
		
	}
	
	/**
	 * Joins every "w" of every "cw" entry inside "ws"; for
	 * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} it returns "你好", and if several candidates
	 * share one "cw" they are all concatenated.
	 */
	private String getString(String s)										//解析JSON串，出错时返回已解析的部分
	{
		String rt			=	"";
		try
		{
			JSONObject result	=	new JSONObject(s);
			JSONArray itemList	=	result.getJSONArray("ws");
			
			for (int i = 0; i < itemList.length(); i++) 
			{
				JSONObject item	=	(JSONObject) itemList.opt(i);
				JSONArray itemC	=	item.getJSONArray("cw");

				for (int j = 0; j < itemC.length(); j++)
				{
					JSONObject ww	=	(JSONObject) itemC.opt(j);
					rt				+=	ww.getString("w");
				}
			}
			return rt;
		}
		catch(JSONException e)
		{
			// On malformed JSON the words gathered before the error are returned, so a bad result
			// shortens the text instead of stopping accumulation.
			Log.e(TAG, "json:"+s);
			return rt;
		}
	}
	
	/**
	 * Takes effect for the next DoSpeechRecognize and for any later recorder buffers, since both
	 * read the field each time.
	 */
	public void SetRecognize(boolean bRecognize)
	{
		m_bRecognize		=	bRecognize;
	}

}
