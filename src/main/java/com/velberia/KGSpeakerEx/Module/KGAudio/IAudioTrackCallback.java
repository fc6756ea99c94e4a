/*
 * Callback contract a player reports to: playback started and playback ended.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public interface IAudioTrackCallback {

	public abstract void OnStartPlaying();

	public abstract void OnEndPlaying();
}
