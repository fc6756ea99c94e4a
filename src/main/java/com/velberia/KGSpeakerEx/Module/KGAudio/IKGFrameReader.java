package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * Hands out encoded frames one at a time; null when no whole frame is left.
 */
public interface IKGFrameReader {

	public abstract byte[] nextFrame();
}
