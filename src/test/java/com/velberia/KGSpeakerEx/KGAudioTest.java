/*
 * Tests the KGAudio module under Robolectric: KGAudioRecord in each record model, KGAudioTrack
 * playing length-prefixed Speex frames from memory, from a file and from its stored frames,
 * KGAudioSpeex frame sizes per compression, and KGVolumeUtil. frames() builds input with the
 * JSpeex encoder, and the Track shadow slows and counts AudioTrack writes. The compression setting
 * and the KGAudioSpeex instance are shared static state, so resetCompression puts compression 4
 * back after each test.
 */
package com.velberia.KGSpeakerEx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioTrackCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioTrack;
import com.velberia.KGSpeakerEx.Util.KGVolumeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.xiph.speex.SpeexEncoder;

@RunWith(RobolectricTestRunner.class)
public class KGAudioTest {

	/** What a recorder reported. */
	static class Events implements IAudioRecordCallback {
		/**
		 * Error codes in arrival order, the number of buffer callbacks, and the elapsed time,
		 * which stays -1 until recording ends.
		 */
		final List<Integer> errors = new ArrayList<>();
		int buffers;
		long elapsed = -1;

		public void OnStartRecording() {}
		public void OnRecordingBuffer(byte[] buffer) { buffers++; }
		public void OnRecordingBuffer(String filePath) {}
		public void OnEndRecording(long lUseTimes) { elapsed = lUseTimes; }
		public void OnError(int nErrorCode) { errors.add(nErrorCode); }
	}

	private final File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec");

	@After
	public void resetCompression() {
		KGAudioSetting.setSpeexCompression(4);
		KGAudioSpeex.getInstance().ResetQuality();
	}

	/**
	 * startRecording must succeed, and the 60 ms pause gives the recorder time to deliver at least
	 * one buffer before stopping.
	 */
	private KGAudioRecord record(int model, Events events, String name) throws Exception {
		KGAudioRecord rec = new KGAudioRecord(RuntimeEnvironment.getApplication(), model, events);
		assertTrue(rec.startRecording(folder.getPath(), name));
		Thread.sleep(60);
		rec.stopRecording();
		return rec;
	}

	/** Speex frames of a tone at compression 4, each led by its 2-byte little-endian length when prefixed. */
	static byte[] frames(int count, boolean prefixed) {
		// Narrowband mode 0 at quality 4 and 16000 Hz with one channel, encoding 160 samples per
		// frame.
		SpeexEncoder enc = new SpeexEncoder();
		enc.init(0, 4, 16000, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] frame = new byte[64];
		for (int f = 0; f < count; f++) {
			short[] pcm = new short[160];
			for (int i = 0; i < 160; i++) pcm[i] = (short) (8000 * Math.sin((f * 160 + i) * 0.05));
			enc.processData(pcm, 0, 160);
			int n = enc.getProcessedData(frame, 0);
			// The length is written as its low byte followed by 0, which holds because a frame
			// fits in the 64-byte buffer; a 20-byte frame is led by 20, 0.
			if (prefixed) { out.write(n); out.write(0); }
			out.write(frame, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void recordsInEachModel() throws Exception {
		Voice.mic(8000, true);
		folder.mkdirs();
		// the generated name takes the first free of REC_<time>.pcm, _1, _2 (times around now taken)
		long now = System.currentTimeMillis();
		// Occupies the base and _1 names for now, now plus 1 s and now plus 2 s, so whichever of
		// those seconds the recording starts in, the free name ends in _2.
		for (int s = 0; s < 3; s++) {
			String t = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(now + s * 1000));
			new File(folder, "REC_" + t + ".pcm").createNewFile();
			new File(folder, "REC_" + t + "_1.pcm").createNewFile();
		}
		Events events = new Events();
		KGAudioRecord rec = record(KGAudioSetting.RECORD_FILE, events, null);
		assertTrue(new File(rec.getRecordFileName()).getName().matches("REC_\\d{8}_\\d{6}_2\\.pcm"));
		// The recorder reports at least 50 ms, matching the 60 ms pause.
		assertTrue(events.elapsed >= 50);
		// Starting again with an existing file name is refused.
		assertFalse(rec.startRecording(folder.getPath(), new File(rec.getRecordFileName()).getName()));

		events = new Events();
		// In buffer-only mode the given name is ignored and data arrives through the callbacks.
		rec = record(KGAudioSetting.RECORD_BUFFER, events, "ignored.pcm");
		assertTrue(events.buffers > 0);

		events = new Events();
		rec = record(KGAudioSetting.RECORD_BUFFER_FILE, events, "both.pcm");
		assertTrue(events.buffers > 0 && new File(folder, "both.pcm").exists());

		rec = record(KGAudioSetting.RECORD_FILE_TO_MP3, new Events(), "voice.mp3");
		byte[] mp3 = Files.readAllBytes(new File(rec.getRecordFileName()).toPath());
		// An MP3 file starts with a frame sync of eleven set bits: all of byte 0 and the top three
		// bits of byte 1.
		assertTrue(mp3.length > 100 && (mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);

		// With the microphone denied, the recorder reports only the no-permission error.
		Voice.mic(8000, false);
		events = new Events();
		record(KGAudioSetting.RECORD_BUFFER, events, null);
		assertEquals(List.of(IAudioRecordCallback.ERR_NO_PERMISSION_RECORD_AUDIO), events.errors);
	}

	/** A track whose writes take 5 ms, like a device playing, and count the samples. */
	@Implements(AudioTrack.class)
	public static class Track extends ShadowAudioTrack {
		/**
		 * Static because Robolectric creates the shadow instances; holds the sum of samples
		 * written.
		 */
		static final AtomicInteger written = new AtomicInteger();

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) throws InterruptedException {
			Thread.sleep(5);
			written.addAndGet(size);
			return size;
		}
	}

	@Test
	@Config(shadows = Track.class)
	public void trackPlaysFramesFileAndBuffer() throws Exception {
		Voice.unity(1);
		AtomicInteger starts = new AtomicInteger();
		Semaphore ends = new Semaphore(0);
		KGAudioTrack track = new KGAudioTrack(new IAudioTrackCallback() {
			public void OnStartPlaying() { starts.incrementAndGet(); }
			public void OnEndPlaying() { ends.release(); }
		});
		// With no frames stored yet, playAudio() has nothing to play.
		assertFalse(track.playAudio());
		byte[] speex = frames(40, true);
		assertTrue(track.playAudio(speex));
		// A second start while playing is refused; stopAudio then ends playback, which releases
		// ends.
		assertFalse(track.playAudio(speex));
		track.stopAudio();
		assertTrue(ends.tryAcquire(2, TimeUnit.SECONDS));

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "play.spx");
		Files.write(file.toPath(), speex);
		Track.written.set(0);
		assertTrue(track.playAudio(file.getPath()));
		assertTrue(ends.tryAcquire(2, TimeUnit.SECONDS));
		// A missing file is refused without an OnStartPlaying, so starts counts only the two real
		// plays.
		assertFalse(track.playAudio(file.getPath() + ".missing"));
		assertEquals(2, starts.get());
		// 40 frames of 160 samples each give 6400 samples written.
		assertEquals(40 * 160, Track.written.getAndSet(0));

		// played again, the stored frames give the same samples
		assertTrue(track.playAudio());
		assertTrue(ends.tryAcquire(2, TimeUnit.SECONDS));
		assertEquals(40 * 160, Track.written.get());
		// a length past 32767 ends playback like a short tail
		assertTrue(track.playAudio(new byte[] { -1, -1, 1 }));
		assertTrue(ends.tryAcquire(2, TimeUnit.SECONDS));
		// At least one play-volume message carried a nonzero level.
		assertTrue(Voice.sent().stream().anyMatch(m -> m.matches("MODULE_ON_PLAY_CHANGED_VOLUME:[1-9]\\d*")));
	}

	@Test
	public void speexKeepsPartialFramesAndTakesCompression468() {
		KGAudioSpeex speex = KGAudioSpeex.getInstance();
		speex.ResetQuality();
		short[] tone = new short[400];
		for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(i * 0.05));
		// 400 samples make two full 160-sample frames of 20 bytes each, with 80 samples held back.
		assertEquals(40, speex.EncodeEx(tone));
		// 80 more samples complete the held 80 into a third frame of 20 bytes.
		assertEquals(20, speex.EncodeEx(new short[80]));

		byte[] two = frames(2, false);
		// The first 20 bytes are one frame and decode to 160 samples; DecodeEx decodes both
		// frames, 320 samples.
		assertEquals(160, speex.Decode(java.util.Arrays.copyOf(two, 20)).length);
		assertEquals(320, speex.DecodeEx(two).length);

		KGAudioSetting.setSpeexCompression(5);
		// Compression 5 is rejected and 4 stays.
		assertEquals(4, KGAudioSetting.getSpeexCompression());
		// Compression 6 gives 28-byte frames and 8 gives 38, both for encoding and for the
		// decoder's frame size.
		int[][] sizes = { { 6, 28 }, { 8, 38 } };
		for (int[] size : sizes) {
			KGAudioSetting.setSpeexCompression(size[0]);
			speex.ResetQuality();
			assertEquals(size[1], speex.GetDecodeFrameSize());
			assertEquals(size[1], speex.EncodeEx(new short[160]));
		}
	}

	@Test
	public void volumeIsZeroForSilenceAndStaysInsideTheArray() {
		assertEquals(0, KGVolumeUtil.computeVolume(new byte[100], 100));
		assertEquals(0, KGVolumeUtil.computeVolume(new short[100], 0, 100));
		short[] loud = { 1000, -1000, 1000 };
		// A length past the array's end gives the same volume as the three real samples.
		assertEquals(KGVolumeUtil.computeVolume(loud, 0, 3), KGVolumeUtil.computeVolume(loud, 0, 8000));
		// The five bytes hold the little-endian samples 1000 and -1000 plus an odd trailing byte,
		// and the expected volume is 20.
		assertEquals(20, KGVolumeUtil.computeVolume(new byte[] { (byte) 0xe8, 0x03, 0x18, (byte) 0xfc, 7 }, 5));
	}
}
