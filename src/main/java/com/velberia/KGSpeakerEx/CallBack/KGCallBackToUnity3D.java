/*
 * Forwards a text message from Java to a Unity3D script object, but only when the stored game
 * engine type is 1 and the message is non-null. Each call wraps the message in a new instance and
 * posts a Runnable to the UI thread of Unity's current activity. The target object and function
 * names are read from KGUserData when the Runnable runs, not when it is queued.
 */
package com.velberia.KGSpeakerEx.CallBack;

import com.velberia.KGSpeakerEx.KGSpeechEngin;
import com.velberia.KGSpeakerEx.KGUserData;
import com.velberia.KGSpeakerEx.log.Logger;
import com.unity3d.player.UnityPlayer;

public class KGCallBackToUnity3D {

	private String m_strMsg = null;

	/**
	 * 消息通知Unity3D层
	 * 
	 * @param strMsg 发送给Unity3D的消息
	 */
	public static void KGUnitySendMessage(String strMsg) {
		// 引擎类型 1 为 Unity3D
		if (KGUserData.getInstance().GetGameEnginTypes() == 1) {
			if (strMsg != null) {
				KGCallBackToUnity3D callBack = new KGCallBackToUnity3D(strMsg);
				callBack.NotifyUI();
			}
		}
	}

	private KGCallBackToUnity3D(String strMsg) {
		this.m_strMsg = strMsg;
	}

	private void NotifyUI() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){  

		public void run() {
			Logger.logInfo(KGSpeechEngin.LOG_TAG,"send message to Unity3D,messageObjName=" + KGUserData.getInstance().GetUnityObj()
					+ "FunName=" + KGUserData.getInstance().GetUnityFunName() + "MSG="
						+ KGCallBackToUnity3D.this.m_strMsg);
				UnityPlayer.UnitySendMessage(KGUserData.getInstance().GetUnityObj(), KGUserData.getInstance().GetUnityFunName(),
						KGCallBackToUnity3D.this.m_strMsg);
				}  
			});  
	}

}
