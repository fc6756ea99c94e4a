package com.velberia.KGSpeakerEx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/** Shared setup of the voice tests: Unity as the game, and a microphone. */
class Voice {

	/** The game's setup: engine type, Unity object and function, Unity's activity. */
	static void unity(int engineType) {
		KGUserData data = KGUserData.getInstance();
		data.SetGameEnginTypes(engineType);
		data.SetUnityObj("Voice");
		data.SetUnityFunName("OnMsg");
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The messages Unity got so far, once posted work has run. */
	static List<String> sent() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			out.add(item.msg.substring(item.msg.indexOf(": ") + 2));
		}
		return out;
	}

	static boolean sent(String prefix) {
		return sent().stream().anyMatch(m -> m.startsWith(prefix));
	}

	/** A microphone giving a 10 ms read of a tone of this amplitude, or reads of nothing. */
	static void mic(int amplitude, boolean data) {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i + 1 < size; i += 2) {
					short s = (short) (amplitude * Math.sin(i * 0.05));
					buf[offset + i] = (byte) s;
					buf[offset + i + 1] = (byte) (s >> 8);
				}
				return data ? size : 0;
			}
		});
	}
}
