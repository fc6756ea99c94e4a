/*
 * Records 16-bit PCM to an MP3 file through the shared KGLameMp3 encoder. Its fields have the same
 * names as KGAudioHandler's and hide them; because it overrides all three methods, only these
 * copies are used. Init repeats the parent's checks, then allocates one scratch output buffer and
 * starts the encoder. PushData encodes and writes only in DATA_HANDLER_FILE mode and does nothing
 * in the other two. UnInit flushes what the encoder still holds into the file, closes the file,
 * then closes the encoder, in that order so the last frames reach the file before it is closed.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import android.util.Log;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGLameMp3;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGMp3Handler extends KGAudioHandler{
    private static final String TAG = KGAudioRecord.class.getSimpleName();
    protected FileOutputStream m_outBuffer = null;
    protected IAudioRecordCallback m_audioRecordCallback = null;
    protected int m_Module = -1;
    /**
     * True only once the encoder has started; it gates the flush and the encoder close in UnInit.
     */
    private boolean m_bInitLameMp3 = false;

    /**
     * Reused for every encode call and for the final flush.
     */
    byte[] m_byMp3Buffer = null;

    @Override
    public boolean Init(int nModel, IAudioRecordCallback callback, String fileFullName)
    {
        if(callback == null)
        {
            Log.e(TAG,"audioRecordCallback is null!");
            return false;
        }
        else if(nModel != KGAudioSetting.DATA_HANDLER_BUFFER
                && nModel != KGAudioSetting.DATA_HANDLER_FILE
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

            m_Module = nModel;
            m_audioRecordCallback = callback;

            // Output room for one chunk: for example, if BUFFER_SIZE were 4096 this gives 7200 +
            // 5120 = 12320 bytes; the cast drops any fraction.
            int mp3Buffer_size = (int)(7200 + KGAudioSetting.BUFFER_SIZE * 1.25);
            m_byMp3Buffer = new byte[mp3Buffer_size];
            try {
                KGLameMp3.getInstance().init(KGAudioSetting.getSamplingRate()
                        ,KGAudioSetting.DEFAULT_LAME_IN_CHANNEL
                        ,KGAudioSetting.getSamplingRate()
                        ,KGAudioSetting.DEFAULT_LAME_MP3_BIT_RATE
                        ,KGAudioSetting.DEFAULT_LAME_MP3_QUALITY);
            } catch (Exception e) {
                // By now the mode, callback and any file stream are already set, and
                // m_bInitLameMp3 is still false. UnInit will then close the file but skip the
                // flush and the encoder close.
                return false;
            }
            m_bInitLameMp3 = true;

        }
        return true;
    }

    @Override
    public void PushData(byte[] audioRawData, int readSize)
    {
        if(audioRawData == null || readSize <= 0 || m_outBuffer == null || m_Module == -1) return;

        try
        {
            if(m_Module == KGAudioSetting.DATA_HANDLER_FILE)// 处理成mp3
            {
                short[] sData = new short[readSize/2];
                ByteBuffer.wrap(audioRawData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sData);
                // The same mono samples go in as both channels, readSize / 2 of them. A result of
                // zero or less is only logged, and nothing is written.
                int encodedSize = KGLameMp3.getInstance().encode(sData, sData, readSize / 2, m_byMp3Buffer);
                if (encodedSize > 0) {
                    // write mp3 buffer to file
                    m_outBuffer.write(m_byMp3Buffer, 0, encodedSize);
                } else {
                    Log.e(TAG, "Lame encoded size: " + encodedSize);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void UnInit()
    {
        if (m_outBuffer != null && m_bInitLameMp3) {
            int flushResult = KGLameMp3.getInstance().flush(m_byMp3Buffer);
            if (flushResult > 0) {
                try {
                    m_outBuffer.write(m_byMp3Buffer, 0, flushResult);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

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
        // Cleared so a second UnInit does not close the encoder again.
        if(m_bInitLameMp3) {
            KGLameMp3.getInstance().close();
            m_bInitLameMp3 = false;
        }
    }
}
