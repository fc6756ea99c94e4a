/*
 * The voice module's engine: its log tag, under which module-wide messages (such as those sent
 * to Unity3D) are logged.
 */
package com.velberia.KGSpeakerEx;

public class KGSpeechEngin {

	public static final String LOG_TAG = "KGSpeechEngin";
}
