package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;

/**
 * Takes a recording's PCM: Init with a handler mode and the output file, PushData for each chunk
 * read, UnInit when the recording ends.
 */
public interface IDataHandler
{
    public abstract boolean Init(int nModel, IAudioRecordCallback callback, String fileFullName);

    public abstract void PushData(byte[] audioRawData, int readSize);

    public abstract void UnInit();
}
