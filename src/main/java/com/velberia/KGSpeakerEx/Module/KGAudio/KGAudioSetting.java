/*
 * Holds global audio settings shared by the recorder and the Speex codec. These cover AudioRecord
 * parameters, output file naming, the record and handler mode numbers, and a mutable sampling rate
 * and Speex compression level.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.media.AudioRecord;
import android.util.Log;

import com.velberia.KGSpeakerEx.KGXFAPI;

public class KGAudioSetting
{
  public static final int AUDIO_SOURCE = 1;
  public static final int STREAM_MUSIC = 3;
  public static final int CHANNEL_IN_CONFIG = 16; //单声道
  public static final int CHANNEL_OUT_CONFIG = 4;
  public static final int AUDIO_FORMAT = 2;
  private static int SAMPLING_RATE = 16000;
  /**
   * Computed once when the class loads, from the initial 16000 rate with CHANNEL_IN_CONFIG and
   * AUDIO_FORMAT. A later setSamplingRate changes the rate given to AudioRecord but not this size.
   */
  public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLING_RATE, CHANNEL_IN_CONFIG, AUDIO_FORMAT);
  private static int DEFAULT_COMPRESSION = 4;
  public static final int MODE_STREAM = 1;
  public static final String DATA_FORMAT = "yyyyMMdd_HHmmss";
  public static final String SOUND_PREFIX_NAME = "REC_";
  public static final String SOUND_FOLDER_NAME = "/SoundRecorder";
  public static final String SOUND_SUFFIX_NAME = ".pcm";
  public static final int RECORD_FILE = 1;
  public static final int RECORD_BUFFER = 2;
  public static final int RECORD_BUFFER_FILE = 3;
  public static final int RECORD_FILE_TO_MP3 = 4;
  public static final int DATA_HANDLER_FILE = 1;
  public static final int DATA_HANDLER_BUFFER = 2;
  public static final int DATA_HANDLER_FILE_BUFFER = 3;
  public static final int DEFAULT_LAME_MP3_QUALITY = 7;
  public static final int DEFAULT_LAME_MP3_BIT_RATE = 32;
  public static final int DEFAULT_LAME_IN_CHANNEL = 1;

  public static int getSamplingRate()
  {
    return SAMPLING_RATE;
  }

  public static void setSamplingRate(int samplingRate)
  {
    // No range check. The new rate reaches only recorders and codecs created afterwards, since
    // KGAudioSpeex reads it in its constructor.
    SAMPLING_RATE = samplingRate;
  }

  public static int getSpeexCompression()
  {
    Log.i(KGXFAPI.LOG_TAG, String.format("get : DEFAULT_COMPRESSION=%d", DEFAULT_COMPRESSION));

    return DEFAULT_COMPRESSION;
  }

  // 仅接受 4、6、8，其余值保持原设置
  public static void setSpeexCompression(int compression)
  {
    // Each accepted level has its own decode frame size in KGAudioSpeex.GetDecodeFrameSize.
    switch (compression)
    {
    case 4:
    case 6:
    case 8:
      DEFAULT_COMPRESSION = compression;
      break;
    default:
      break;
    }

    Log.i(KGXFAPI.LOG_TAG, String.format("set : DEFAULT_COMPRESSION=%d", DEFAULT_COMPRESSION));
  }
}
