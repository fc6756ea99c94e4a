package com.velberia.KGSpeakerEx.Module.XF;

/**
 * Receives the text recognised from one utterance.
 */
public interface IKGXFSdkCallback
{
	public abstract void OnGetText(String strText);
}
