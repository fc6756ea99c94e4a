/*
 * Plays Speex-encoded audio through an Android AudioTrack on a background thread. A playAudio call
 * creates a mono 16-bit streaming track at the configured sampling rate, starts it, sets
 * m_IsPlaying and starts a thread from createPlayingThreadEx. That thread reads length-prefixed
 * frames with KGSpeexFrameReader, decodes each one, reports a volume level through KGCallBack at
 * most every 200 ms, and writes the samples to the track. The thread, not stopAudio, stops and
 * releases the track, sets m_AudioTrack to null, clears m_IsPlaying and calls OnEndPlaying;
 * stopAudio only clears the flag and waits for the thread. A new playAudio is refused while
 * m_IsPlaying is set or m_AudioTrack is not yet null.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class KGAudioTrack{

    private static final String TAG = KGAudioTrack.class.getSimpleName();
    private AudioTrack m_AudioTrack = null;
    /**
     * Volatile because stopAudio writes it on the caller's thread while the playing thread reads
     * it on each loop.
     */
    private volatile boolean m_IsPlaying = false;

    private Thread m_PlayingThread = null;
    /**
     * Copy of the last buffer passed to playAudio(byte[]). It is kept after playback ends so
     * playAudio() can play it again.
     */
    private byte[] m_audioData = null;
    private IAudioTrackCallback m_AudioTrackCallback = null;

    /**
     * A null callback is allowed; start and end notifications are then skipped.
     */
    public KGAudioTrack(IAudioTrackCallback cb) {
        if(cb != null) {
            m_AudioTrackCallback = cb;
        }
    }

    /**
     * Decodes the whole buffer at once with DecodeEx, then writes it in chunks of BUFFER_SIZE
     * samples. The loop ends on stop, at the end of the data, or on the first exception; a
     * buffer that fails to decode plays nothing.
     */
    private void createPlayingThread() {
        m_PlayingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] audioData = null;
                try {
                    audioData = KGAudioSpeex.getInstance().DecodeEx(m_audioData);
                } catch (Exception e) {
                    Log.e(TAG, "Error decoding ", e);
                }

                int i=0;
                while (m_IsPlaying && audioData != null) {
                    try {
                        // 逐帧读取
                        Thread.sleep(0);
                        int nCurrOffset = i * KGAudioSetting.BUFFER_SIZE;
                        if(nCurrOffset >= audioData.length) {
                            break;
                        }
                        // The level is reported for each chunk just before that chunk is queued
                        // for output.
                        // The last chunk is cut to the samples that are left.
                        int nSize = Math.min(KGAudioSetting.BUFFER_SIZE, audioData.length - nCurrOffset);
                        int v = KGVolumeUtil.computeVolume(audioData, nCurrOffset, nSize);
                        Log.d(TAG, "onVolumeChanged:v1=" + v);
                        KGCallBack.KGSendMessage("MODULE_ON_PLAY_CHANGED_VOLUME",String.valueOf(v));
                        playAudioTrack(audioData, nCurrOffset, nSize);
                        i++;
                    } catch (Exception e) {
                        Log.e(TAG, "Error playing ", e);
                        break;
                    }
                }
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
                m_IsPlaying = false;

                if(m_AudioTrackCallback != null) {
                    m_AudioTrackCallback.OnEndPlaying();
                }
            }
        });
    }

    private void createPlayingThreadEx() {
        Log.e(TAG, "createPlayingThreadEx is working!");
        m_PlayingThread = new Thread(new Runnable() {
            // Starts at 0 for each new thread, so the first decoded frame always reports a level.
            private long mLastVolumeChanged = 0;
            @Override
            public void run() {
                IKGFrameReader reader = KGSpeexFrameReader.wrap(m_audioData);
                while (m_IsPlaying) {
                    byte[] frame = reader.nextFrame();
                    // Null comes at the end of the data or when the rest is too short for a full
                    // frame; either one ends playback.
                    if(frame == null) {
                        break;
                    }

                    short[] audioData = KGAudioSpeex.getInstance().Decode(frame);
                    if(audioData == null) {
                        // A frame that fails to decode is skipped, and the next one is read.
                        continue;
                    }

                    long cur = new Date().getTime();
                    // Throttles level messages: after a report at 1000 ms, frames decoded at 1100
                    // and 1180 ms send none, and one at 1210 ms sends the next.
                    if (cur - mLastVolumeChanged >= 200) {
                        mLastVolumeChanged = cur;
                        int v = KGVolumeUtil.computeVolume(audioData, 0, audioData.length);
                        KGCallBack.KGSendMessage("MODULE_ON_PLAY_CHANGED_VOLUME",String.valueOf(v));
                    }

                    // In stream mode this write blocks until the track takes the data, which paces
                    // the loop to playback speed.
                    playAudioTrack(audioData, 0, audioData.length);
                }
                // Clean-up runs here on the playing thread. Setting m_AudioTrack to null is what
                // lets the next playAudio pass its checks.
                m_AudioTrack.stop();
                m_AudioTrack.release();
                m_AudioTrack = null;
                m_IsPlaying = false;

                if(m_AudioTrackCallback != null) {
                    m_AudioTrackCallback.OnEndPlaying();
                }
            }
        });
    }

    /**
     * Skips an empty buffer. An exception from write is only logged, so playback goes on with the
     * next chunk.
     */
    private void playAudioTrack(short[] audioData, int offset, int size) {
        if (audioData == null || audioData.length == 0) {
            return;
        }

        try
        {
            m_AudioTrack.write(audioData, offset, size);
        }
        catch(Exception e)
        {
            Log.i("MyAudioTrack", "catch exception...");
        }
    }

    /**
     * Plays again whatever m_audioData holds from an earlier byte[] call, frame by frame like that
     * overload, and returns false when there is none. Unlike the byte[] overload, it does not call
     * OnStartPlaying.
     */
    public boolean playAudio() {
        // 播放之前判断是否已经在播放中了
        if (m_IsPlaying) {
            Log.e(TAG, "m_IsPlaying! Plase call stop function!");
            return false;
        } else if(m_AudioTrack != null) {
            Log.e(TAG, "m_AudioTrack! Plase call stop function!");
            return false;
        } else if (m_audioData == null) {
            Log.e(TAG, "m_audioData is null!");
            return false;
        } else {
            // 根据采样率，采样精度，单双声道创建 AudioTrack
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    KGAudioSetting.getSamplingRate(),               // 采样率
                    AudioFormat.CHANNEL_OUT_MONO,                   // 单声道
                    AudioFormat.ENCODING_PCM_16BIT,                 // 16bit
                    KGAudioSetting.BUFFER_SIZE,                     // 缓冲区大小
                    AudioTrack.MODE_STREAM);                        // STREAM模式，按照流的方式持续加载入要播放的音频数据
            m_AudioTrack.play();                              // AudioTrack准备完毕，开始播放
            // Set before the thread starts so its loop condition holds on the first check.
            m_IsPlaying = true;

            //创建读线程
            createPlayingThreadEx();
            m_PlayingThread.start();                    //启动读线程
        }
        return true;
    }

    /**
     * Reads the whole file into memory, closes it, and plays it through the byte[] overload.
     * Returns false if the file is missing, cannot be opened or fails to read.
     */
    public boolean playAudio(String file) {
        File speexFile = new File(file);
        if(! speexFile.exists()) {
            Log.e(TAG, "file:" + file + " is not exist!");
            return false;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(speexFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        byte[] byteSpeexData = null;
        if (is != null) {
            // The array is sized to the file's full length, so the file is read as a single
            // buffer.
            byteSpeexData = new byte[(int) speexFile.length()];
            try {
                is.read(byteSpeexData);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return false;
            }
        }
        if(is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return playAudio(byteSpeexData);
    }

    public boolean playAudio(byte[] audioData) {
        // 播放之前判断是否已经在播放中了
        if (m_IsPlaying) {
            Log.e(TAG, "m_IsPlaying! Plase call stop function!");
            return false;
        } else if(m_AudioTrack != null) {
            Log.e(TAG, "m_AudioTrack! Plase call stop function!");
            return false;
        } else if (audioData == null) {
            Log.e(TAG, "byte[] audioData is null!");
            return false;
        } else {
            // 根据采样率，采样精度，单双声道创建 AudioTrack
            m_audioData = audioData.clone();
            Log.e(TAG,"m_audioData = " + m_audioData.length);
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    KGAudioSetting.getSamplingRate(),               // 采样率
                    AudioFormat.CHANNEL_OUT_MONO,                   // 单声道
                    AudioFormat.ENCODING_PCM_16BIT,                 // 16bit
                    KGAudioSetting.BUFFER_SIZE,                     // 缓冲区大小
                    AudioTrack.MODE_STREAM);                        // STREAM模式，按照流的方式持续加载入要播放的音频数据
            m_AudioTrack.play();                              // AudioTrack准备完毕，开始播放
            m_IsPlaying = true;

            //创建读线程
            createPlayingThreadEx();
            m_PlayingThread.start();                    //启动读线程

            // OnStartPlaying is sent after the thread has started, so it can arrive after playback
            // has begun.
            if(m_AudioTrackCallback != null) {
                m_AudioTrackCallback.OnStartPlaying();
            }
        }
        return true;
    }

    /**
     * Blocks the caller: it clears the flag, then checks every 100 ms until the playing thread has
     * ended. By then that thread has released the track and sent OnEndPlaying. If playback already
     * ended on its own, m_AudioTrack is null and nothing happens.
     */
    public void stopAudio() {
        if (m_AudioTrack != null) {
            m_IsPlaying = false;
            while (m_PlayingThread.isAlive()) {
                try {
                    // 每100ms检查一下
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG, "Error : ", e);
                }
            }
            m_PlayingThread = null;
        }
    }
}
