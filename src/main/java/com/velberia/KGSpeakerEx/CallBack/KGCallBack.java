/*
 * Sends the module's events (record start, end and error, record and play volume, lexicon
 * result, XF error) to the game as one string "type:message". Types hold no ':', so the game
 * splits at the first ':' and the message keeps any ':' of its own.
 */
package com.velberia.KGSpeakerEx.CallBack;

public class KGCallBack {

	public static void KGSendMessage(String strType, String strMsg) {
		KGCallBackToUnity3D.KGUnitySendMessage(strType + ":" + strMsg);
	}
}
