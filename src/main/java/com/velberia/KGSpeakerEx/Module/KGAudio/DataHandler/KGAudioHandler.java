/*
 * Takes chunks of recorded 16-bit PCM, reads them as little-endian samples and passes them to the
 * shared KGAudioSpeex encoder. In the DATA_HANDLER_BUFFER and DATA_HANDLER_FILE_BUFFER modes it
 * also hands the raw bytes to the recording callback. Init checks the callback and mode, opens the
 * output file for the two file modes, and only then stores mode and callback. Until Init succeeds,
 * m_Module stays -1 and PushData ignores every chunk. UnInit closes the file stream if Init opened
 * one.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGAudioHandler implements IDataHandler
{
    /**
     * The tag is taken from KGAudioRecord, so this handler logs under the recorder's name.
     */
    private static final String TAG = KGAudioRecord.class.getSimpleName();
    protected FileOutputStream m_outBuffer = null;
    protected IAudioRecordCallback m_audioRecordCallback = null;
    /**
     * -1 marks the handler as not initialised; any other value is one of the three DATA_HANDLER
     * modes accepted by Init.
     */
    protected int m_Module = -1;

    public KGAudioHandler()
    {

    }

    /**
     * Returns false on a null callback or an unknown mode. In a file mode it also returns false on
     * a null or empty name or a file that cannot be opened. The name is ignored in
     * DATA_HANDLER_BUFFER mode.
     */
    @Override
    public boolean Init(int nModel, IAudioRecordCallback callback, String fileFullName)
    {
        if(callback == null)
        {
            Log.e(TAG,"audioRecordCallback is null!");
            return false;
        }
        else if(nModel != KGAudioSetting.DATA_HANDLER_BUFFER
                &&  nModel != KGAudioSetting.DATA_HANDLER_FILE
                && nModel != KGAudioSetting.DATA_HANDLER_FILE_BUFFER)
        {
            Log.e(TAG,"nModel is illegal!");
            return false;
        }
        else
        {
            // every mode except DATA_HANDLER_BUFFER needs an output file
            if (nModel != KGAudioSetting.DATA_HANDLER_BUFFER)
            {
                if(fileFullName == null || fileFullName.equals(""))
                {
                    Log.e(TAG,"fileFullName is null or empty!");
                    return false;
                }
                try
                {
                    m_outBuffer = new FileOutputStream(fileFullName);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            // Stored only after every check has passed, so a failed Init leaves mode and callback
            // as they were.
            m_Module = nModel;
            m_audioRecordCallback = callback;
        }

        return true;
    }

    @Override
    public void PushData(byte[] audioRawData, int readSize)
    {
        if(audioRawData == null || readSize <= 0 || m_Module == -1) return;

        Log.d("KGAudioHandler", String.format("in KGAudioHandler. m_Module = %d", m_Module));

        // 处理成speex数据
        if(m_Module == KGAudioSetting.DATA_HANDLER_BUFFER)
        {
            // Each sample is two bytes, low byte first: readSize 640 gives 320 samples, and an odd
            // last byte is dropped. audioRawData must hold at least readSize bytes or get throws.
            short[] sData = new short[readSize/2];
            ByteBuffer.wrap(audioRawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sData);
            KGAudioSpeex.getInstance().EncodeEx(sData);
            // The callback gets the array exactly as passed, not a copy cut to readSize.
            m_audioRecordCallback.OnRecordingBuffer(audioRawData);
        }

        // 编码成speex
        if(m_Module == KGAudioSetting.DATA_HANDLER_FILE && m_outBuffer != null)
        {
            short[] sData = new short[readSize/2];
            ByteBuffer.wrap(audioRawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sData);
            KGAudioSpeex.getInstance().EncodeEx(sData);
        }

        // 编码成speex并回调原始数据
        if(m_Module == KGAudioSetting.DATA_HANDLER_FILE_BUFFER && m_outBuffer != null)
        {
            short[] sData = new short[readSize/2];
            ByteBuffer.wrap(audioRawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sData);
            KGAudioSpeex.getInstance().EncodeEx(sData);
            m_audioRecordCallback.OnRecordingBuffer(audioRawData);
        }
    }

    @Override
    public void UnInit()
    {
        if(m_outBuffer != null)
        {
            try
            {
                m_outBuffer.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
