/*
 * The iFlytek side of the voice module: its log tag, used by the audio settings.
 */
package com.velberia.KGSpeakerEx;

public class KGXFAPI {

	public static final String LOG_TAG = "KGXFAPI";
}
