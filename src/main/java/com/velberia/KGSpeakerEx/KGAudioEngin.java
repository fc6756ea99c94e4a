/*
 * The voice module's audio engine. KGAudioSpeex locks on this class while it creates its single
 * instance.
 */
package com.velberia.KGSpeakerEx;

public class KGAudioEngin {

}
