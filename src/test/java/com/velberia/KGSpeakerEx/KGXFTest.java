/*
 * Tests KGXF, which connects the recorder to the speech recognizer and the speech engine and
 * reports to Unity as NAME:payload messages. init turns on engine type 1 so the messages can be
 * read back with Voice.sent(), and it passes texts::add so final recognition results land in
 * texts. The tests check the recognize path, speech callbacks logged under KGXF.TAG, lexicon
 * updates, file helpers, and the error paths for an emulator model and a denied microphone.
 */
package com.velberia.KGSpeakerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.CallBack.KGCallBackToUnity3D;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.XF.KGXF;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KGXFTest {

	private final List<String> texts = new ArrayList<>();

	private KGXF init(String words) {
		Voice.unity(1);
		KGXF xf = new KGXF();
		// Buffer recording model, app id app1, and the words sent as the lexicon.
		xf.Init(UnityPlayer.currentActivity, KGAudioSetting.RECORD_BUFFER, texts::add, "app1", words);
		return xf;
	}

	private static List<String> xfLogs() {
		return ShadowLog.getLogsForTag(KGXF.TAG).stream().map(i -> i.msg).collect(Collectors.toList());
	}

	@Test
	public void recognizeFeedsRecorderToRecognizerAndReportsToUnity() throws Exception {
		Voice.mic(8000, true);
		KGXF xf = init("hello");
		xf.DoSpeechRecognize();
		Thread.sleep(150);
		// After 150 ms of recording, finishing yields start, volume and end messages and exactly
		// one joined result.
		xf.SpeechFinish();
		List<String> sent = Voice.sent();
		assertTrue(sent.contains("MODULE_RECORD_AUDIO_START:1"));
		assertTrue(Voice.sent("MODULE_ON_RECORD_CHANGED_VOLUME:"));
		assertTrue(Voice.sent("MODULE_RECORD_AUDIO_END:"));
		// the final result's words, joined
		assertEquals(1, texts.size());
		assertTrue(texts.get(0), texts.get(0).matches("\\d+ ms of audio, \\d+ ms of speech, peak level \\d+"));
	}

	@Test
	public void speaksUpdatesLexiconHandlesFilesAndRecordsWithoutSending() throws Exception {
		KGXF xf = init("hello");
		// Idling the main looper between calls delivers the speak callbacks that are logged.
		xf.Play("hi");
		shadowOf(Looper.getMainLooper()).idle();
		xf.pause();
		shadowOf(Looper.getMainLooper()).idle();
		xf.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		xf.Play("again");
		xf.Cancel();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> logs = xfLogs();
		assertTrue(logs.containsAll(List.of("onSpeakBegin", "onSpeakPaused", "onSpeakResumed", "onSpeakProgress", "onCompleted:")));
		// Cancel during the second Play ends the log with an onCompleted carrying text after the
		// colon.
		assertTrue(logs.get(logs.size() - 1).startsWith("onCompleted:") && !logs.get(logs.size() - 1).equals("onCompleted:"));
		// Updating the lexicon with hello reports code 0.
		assertTrue(Voice.sent().contains("MODULE_ON_LEXICON_UPDATE_RESULT:0:更新词条成功"));

		File file = File.createTempFile("kgxf", ".spx");
		assertTrue(xf.FileExist(file.getPath()));
		xf.DeleteFile(file.getPath());
		assertFalse(xf.FileExist(file.getPath()));

		Voice.mic(8000, true);
		// With recognition off, the audio is recorded and reported but never written to the
		// engine, so no text arrives.
		xf.SetRecognize(false);
		xf.DoSpeechRecognize();
		Thread.sleep(100);
		xf.SpeechFinish();
		assertTrue(Voice.sent("MODULE_RECORD_AUDIO_START:1") && Voice.sent("MODULE_RECORD_AUDIO_END:"));
		assertFalse(xfLogs().contains("write audio to XF engine OK."));
		assertTrue(texts.isEmpty());
	}

	@Test
	public void emulatorRecordsNothingAndErrorsAreReportedOnce() throws Exception {
		// On the VPhone model nothing is recorded, and an empty word list gets a nonzero lexicon
		// error code.
		ShadowBuild.setModel("VPhone");
		KGXF xf = init("");
		xf.DoSpeechRecognize();
		xf.SpeechFinish();
		assertFalse(Voice.sent("MODULE_RECORD"));
		// the lexicon error comes as code:description
		assertTrue(Voice.sent().stream().anyMatch(m -> m.matches("MODULE_ON_LEXICON_UPDATE_RESULT:[1-9]\\d*:.+")));

		ShadowBuild.reset();
		Voice.mic(8000, false);
		xf = init("hello");
		xf.DoSpeechRecognize();
		Thread.sleep(100);
		xf.SpeechFinish();
		List<String> sent = Voice.sent();
		// A denied microphone gives exactly one 1001 record error and neither an end message nor
		// an engine error.
		assertEquals(1, sent.stream().filter(m -> m.startsWith("MODULE_RECORD_AUDIO_ERROR:1001")).count());
		assertFalse(Voice.sent("MODULE_RECORD_AUDIO_END:") || Voice.sent("MODULE_XF_ON_ERROR:"));
	}

	@Test
	public void unityGetsMessagesOnlyForEngineType1() {
		// With engine type 0 messages are dropped; with type 1 the name and payload are joined by
		// a colon and logged under the Unity tag.
		Voice.unity(0);
		KGCallBackToUnity3D.KGUnitySendMessage("hidden");
		assertTrue(Voice.sent().isEmpty());
		Voice.unity(1);
		KGCallBack.KGSendMessage("MODULE_XF_ON_ERROR", "a:b");
		assertEquals(List.of("MODULE_XF_ON_ERROR:a:b"), Voice.sent());
		assertTrue(ShadowLog.getLogsForTag("Unity").get(0).msg.startsWith("UnitySendMessage Voice.OnMsg: "));
	}
}
