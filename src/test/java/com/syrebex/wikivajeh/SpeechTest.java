package com.syrebex.wikivajeh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import standin.StandInServer;

/** Speaking an entry: the speech button, the online and device engines, the TTS broadcast, the voice data check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechTest {
	/**
	 * Started before and stopped after each test; its requests collection records each request as
	 * "GET host/path", which the tests search to see which engines and caches were used.
	 */
	private StandInServer servers;
	private WikiVajehActivity activity;

	@Before
	public void open() throws Exception {
		Host.newProcess();
		servers = StandInServer.start();
		// commit() writes synchronously, so the screen opened on the next line reads these values:
		// speech type 0 tries online first and falls back to the device engine, operation 0 speaks
		// only the term.
		App.preferences.edit().putInt("selectedTTSType", 0).putInt("selectedSpeechButtonOperation", 0)
				.putBoolean("isTTSEnabled", true).commit();
		activity = Host.openDictionaryScreen(new Intent());
		// The stream starts at its maximum, so the low-volume path stays out of tests that read
		// the latest toast; that path raises the volume and shows a toast, as
		// lowVolumeIsRaisedToAThird shows.
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
	}

	@After
	public void close() {
		// aFailedDownloadToastsAndFallsBackToTheDeviceEngine stops the servers and restarts them
		// before it ends, so there is always a running server here to stop.
		servers.stop();
	}

	private File clip(String text) {
		// Lower-cases with Locale.US so the name does not change with the default locale; "Court"
		// and "court" both map to md5("court") under the data directory.
		return new File(App.getDataDirectory(), CommonUtils.md5(text.toLowerCase(Locale.US)));
	}

	/** The device's player can play the clip saved for this text, lasting 100 ms. */
	private File playable(String text) {
		File clip = clip(text);
		// Registering by absolute path lets the host's player open the file even when it holds no
		// real audio; the 100 ms length ends within the 150 ms the tests idle for.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100, 0));
		return clip;
	}

	private void select(String term) {
		ListView list = activity.findViewById(R.id.dictionList);
		for (int i = 0; i < list.getCount(); i++)
			if (WikiVajehActivity.dictionary.getEntry(i).term.equals(ArabicText.shapeArabic(term))) {
				// Scrolling and then idling lays the row out; its child index is the adapter
				// position minus the first visible position, e.g. position 12 with 10 first
				// visible is child 2.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				activity.suggestionPanel.selectItem(list.getChildAt(i - list.getFirstVisiblePosition()));
				return;
			}
		// No entry matched, so the test fails, naming the missing term.
		throw new AssertionError(term);
	}

	private void pressSpeech() {
		activity.findViewById(R.id.speechToggleButton).performClick();
		// Idling runs the work the click posted to the main loop before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's player to play, leaving the main loop, where it reports the end, alone. */
	private static void awaitPlaying() throws InterruptedException {
		// Polls every 20 ms for up to 10 s on the test thread; idling the main loop here would let
		// the 100 ms clip end before it is seen playing.
		long end = System.currentTimeMillis() + 10000;
		while (!(SpeechManager.mediaPlayer != null && SpeechManager.mediaPlayer.isPlaying()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// Repeats the condition so a timeout fails with this message instead of returning
		// silently.
		assertTrue("the player is playing", SpeechManager.mediaPlayer != null && SpeechManager.mediaPlayer.isPlaying());
	}

	private void setNetwork(boolean up) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Passing null makes the host report no active network.
		shadowOf(manager).setActiveNetworkInfo(up ? manager.getActiveNetworkInfo() : null);
	}

	private static TextToSpeech deviceEngine() throws Exception {
		// SpeechManager's private static "tts" field holds the device engine; null means no device
		// engine has been created yet.
		java.lang.reflect.Field f = SpeechManager.class.getDeclaredField("tts");
		f.setAccessible(true);
		return (TextToSpeech) f.get(null);
	}

	@Test
	public void speechButtonPlaysTheOnlineClipAndTheGlowFollowsIt() throws Exception {
		File clip = playable("court");
		select("court");
		// Clicked without idling, so the glow is checked as the click leaves it, before playback
		// starts.
		activity.findViewById(R.id.speechToggleButton).performClick();
		assertEquals(View.VISIBLE, activity.speechGlowFrame.getVisibility());
		awaitPlaying();
		// More than 44 bytes means downloaded content was written to the clip file.
		assertTrue(clip.length() > 44);
		assertTrue(servers.requests.contains("GET tokens.example:8084/gt/tk.php"));
		assertTrue(servers.requests.contains("GET translate.google.com/translate_tts"));
		assertTrue(activity.speechToggleButton.isChecked());
		// The static field is cleared when the clip ends, so the player is held here to check its
		// final state.
		android.media.MediaPlayer player = SpeechManager.mediaPlayer;
		// 150 ms passes the clip's 100 ms end, so the completion handling runs: the player is
		// released, the glow hidden and the speech thread cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertNull(SpeechManager.mediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(View.INVISIBLE, activity.speechGlowFrame.getVisibility());
		assertFalse(activity.speechPlayer.speaking);
		assertNull(activity.speechPlayer.speechThread);
	}

	@Test
	public void theNextChunkFollowsAndTheEndIsReportedOnce() throws Exception {
		int[] ends = new int[1];
		// The callback counts how many times the end of all speech is reported; its id is ignored.
		SpeechManager speaker = new SpeechManager(id -> ends[0]++);
		for (String chunk : new String[] { "First part.", " Second part." })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(App.getDataDirectory(), CommonUtils.md5(chunk)).getAbsolutePath()),
					new ShadowMediaPlayer.MediaInfo(100, 0));
		speaker.speak("First part. Second part.");
		awaitPlaying();
		// Both chunks sit in the queue while the first plays.
		Host.waitFor("both clips", () -> speaker.pendingQueue.size() == 2, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// When the first clip ends, it leaves the queue and the second starts.
		assertEquals(java.util.Collections.singletonList(" Second part."), speaker.pendingQueue);
		awaitPlaying();
		// No end is reported between chunks, only one after the last.
		assertEquals(0, ends[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(1, ends[0]);
		assertTrue(speaker.pendingQueue.isEmpty());
	}

	@Test
	public void aCachedClipPlaysWithoutTheNetworkAndASecondTapStopsIt() throws Exception {
		File clip = playable("defendant");
		// Any bytes make the clip exist as a cached file; playback relies on the media info
		// registered by its path.
		new FileOutputStream(clip).write(StandInServer.class.getName().getBytes());
		select("defendant");
		activity.findViewById(R.id.speechToggleButton).performClick();
		awaitPlaying();
		// The cached file is played as it is, with no request for new speech.
		assertFalse(servers.requests.contains("GET translate.google.com/translate_tts"));
		activity.findViewById(R.id.speechToggleButton).performClick();
		// The second click stops at once, with no idling: the player is cleared and the queue
		// emptied.
		assertNull(SpeechManager.mediaPlayer);
		assertTrue(activity.speechPlayer.pendingQueue.isEmpty());
	}

	@Test
	public void aFailedDownloadToastsAndFallsBackToTheDeviceEngine() throws Exception {
		// With no server answering, the download fails.
		servers.stop();
		select("testimony");
		pressSpeech();
		// The failure toast comes after the failed request, so the test waits up to 10 s for it.
		Host.waitFor("the fallback", () -> ShadowToast.getLatestToast() != null, 10000);
		assertEquals(ArabicText.shapeArabic("دسترسی به موتور گفتار آنلاین میسر نیست!"), ShadowToast.getTextOfLatestToast());
		// Once the device engine is ready it has spoken the term in US English.
		TextToSpeech engine = Host.engineReady();
		assertEquals("testimony", shadowOf(engine).getLastSpokenText());
		assertEquals(Locale.US, shadowOf(engine).getCurrentLanguage());
		// Restarted so close() has a running server to stop.
		servers = StandInServer.start();
	}

	@Test
	public void theSpeechModeChoosesTheEngine() throws Exception {
		// Type 2 uses only the online engine; with the network down it shows a toast, creates no
		// device engine and leaves the button unchecked.
		App.preferences.edit().putInt("selectedTTSType", 2).commit();
		setNetwork(false);
		select("affidavit");
		pressSpeech();
		assertEquals(ArabicText.shapeArabic(activity.getString(R.string.onlineTTSNotAvailable)), ShadowToast.getTextOfLatestToast());
		assertNull(deviceEngine());
		assertFalse(activity.speechToggleButton.isChecked());

		// Type 0 with the device engine disabled and the network still down has no engine to use.
		App.preferences.edit().putInt("selectedTTSType", 0).putBoolean("isTTSEnabled", false).commit();
		pressSpeech();
		assertEquals(ArabicText.shapeArabic(activity.getString(R.string.offlineTTSNotAvailable)), ShadowToast.getTextOfLatestToast());
		assertNull(deviceEngine());

		setNetwork(true);
		// Type 1 goes straight to the device engine, and no online speech request is made.
		App.preferences.edit().putInt("selectedTTSType", 1).putBoolean("isTTSEnabled", true).commit();
		pressSpeech();
		assertEquals("affidavit", shadowOf(Host.engineReady()).getLastSpokenText());
		assertFalse(servers.requests.contains("GET translate.google.com/translate_tts"));
	}

	@Test
	public void withItsStorageFolderBlockedTheClipIsKeptInTheAppsOwnFiles() throws Exception {
		// A plain file is created where the app's external data folder would go, so no folder can
		// be made there; the new process then has to choose where clips are stored.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		File data = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data");
		data.mkdirs();
		new File(data, activity.getPackageName()).createNewFile();
		Host.newProcess();
		// The clip is expected in the app's internal files directory, named by md5("court").
		File clip = new File(activity.getFilesDir(), CommonUtils.md5("court"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100, 0));
		select("court");
		activity.findViewById(R.id.speechToggleButton).performClick();
		awaitPlaying();
		assertTrue(clip.length() > 44);
	}

	@Test
	public void theButtonSpeaksTheTermTheMeaningOrBothAndPersianTermsAsPhonemes() throws Exception {
		// A Persian term spoken by the device engine is sent as SSML, with its sound as an X-SAMPA
		// phoneme and its characters written as numeric entities.
		App.preferences.edit().putInt("selectedTTSType", 1).commit();
		select("\u0642\u0627\u0646\u0648\u0646");
		pressSpeech();
		TextToSpeech engine = Host.engineReady();
		assertEquals("<speak xml:lang=\"en-US\"> <phoneme alphabet=\"xsampa\" ph=\"&#71;&#86;nu&#58;n\"/>.</speak>",
				shadowOf(engine).getLastSpokenText());
		assertEquals(Locale.US, shadowOf(engine).getCurrentLanguage());
		// Idling lets the current utterance finish, so the next speechText call starts new speech
		// instead of stopping this one.
		shadowOf(Looper.getMainLooper()).idle();

		// Operation 2 speaks the term, then "... ", then the meaning.
		App.preferences.edit().putInt("selectedSpeechButtonOperation", 2).commit();
		activity.speechText(null);
		assertEquals(ArabicText.shapeArabic("\u0642\u0627\u0646\u0648\u0646") + "... law; statute", shadowOf(engine).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idle();

		// Operation 1 speaks only the definition, with the engine set to Locale.ROOT instead of US
		// English.
		App.preferences.edit().putInt("selectedSpeechButtonOperation", 1).commit();
		select("arbitration");
		activity.speechText(null);
		assertEquals(WikiVajehActivity.dictionary.getEntry(4).definition, shadowOf(engine).getLastSpokenText());
		assertEquals(Locale.ROOT, shadowOf(engine).getCurrentLanguage());

		shadowOf(engine).clearLastSpokenText();
		// Called again while the engine is speaking, speechText stops the engine and speaks
		// nothing, like a second tap.
		activity.speechText(null);
		assertTrue(shadowOf(engine).isStopped());
		assertNull(shadowOf(engine).getLastSpokenText());
	}

	@Test
	public void lowVolumeIsRaisedToAThird() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		App.preferences.edit().putBoolean("isTTSEnabled", false).putInt("selectedTTSType", 1).commit();
		// Speaking with the music volume at zero raises it to a third of the maximum, using
		// integer division: a maximum of 15 gives 5.
		new SpeechManager(null).speak("court");
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(ShadowToast.showedToast(ArabicText.shapeArabic("میزان صدا رسانه کم است!\n"
				+ "با کلیدهای ولوم، صدا را زیاد کنید")));
	}

	@Test
	public void theTtsBroadcastSpeaksItsWordOrTheLastResult() throws Exception {
		App.preferences.edit().putInt("selectedTTSType", 1).commit();
		// A word in the WORD_FOR_TTS extra is spoken as it is.
		activity.sendBroadcast(new Intent("TTS_SERVICE").setClass(activity, TTSReceiver.class).putExtra("WORD_FOR_TTS", "plaintiff"));
		assertEquals("plaintiff", shadowOf(Host.engineReady()).getLastSpokenText());
		shadowOf(Looper.getMainLooper()).idle();
		App.setSearchResult(WikiVajehActivity.dictionary.getEntry(9));
		// With no extra, the term of the app's last search result is spoken, here entry 9.
		activity.sendBroadcast(new Intent("TTS_SERVICE").setClass(activity, TTSReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("jurisdiction", shadowOf(deviceEngine()).getLastSpokenText());
	}

	@Test
	public void theVoiceDataCheckAsksPicoAndRecordsTheFirstAnswer() throws Exception {
		// On setup the installer asks for the voice data check activity for a result, using
		// request code 42.
		InstallerActivity installer = Robolectric.buildActivity(InstallerActivity.class).setup().get();
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(installer).getNextStartedActivityForResult();
		assertEquals("com.svox.pico.CheckVoiceData", asked.intent.getComponent().getClassName());
		assertEquals(42, asked.requestCode);
		// Result code 1 with a data root is the first answer, which sets the installer's static
		// resultReceived flag.
		shadowOf(installer).receiveResult(asked.intent, 1, new Intent().putExtra("dataRoot", "/sdcard/svox"));
		java.lang.reflect.Field received = InstallerActivity.class.getDeclaredField("resultReceived");
		received.setAccessible(true);
		assertTrue((Boolean) received.get(null));
		// backing out of the check returns no intent
		shadowOf(installer).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
	}

	@Test
	public void splitSentencesBreaksAtPeriodsButNotDecimalsAndAt99Characters() {
		// A period splits the text only when it ends a sentence, not inside "3.5"; a newline also
		// splits; each later part keeps its leading space.
		assertEquals(Arrays.asList("One.", " Two 3.5 three.", "Four"), SpeechManager.splitSentences("One. Two 3.5 three.\nFour"));
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < 30; i++)
			words.append("word ");
		// Thirty "word " units make 150 characters; the first of the two parts is 20 whole words,
		// 100 characters.
		ArrayList parts = SpeechManager.splitSentences(words.toString());
		assertEquals(2, parts.size());
		assertEquals(100, ((String) parts.get(0)).length());
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < 120; i++)
			letters.append('x');
		// A 120-letter run with no spaces is cut at 99 characters, leaving 21.
		parts = SpeechManager.splitSentences(letters.toString());
		assertEquals(99, ((String) parts.get(0)).length());
		assertEquals(21, ((String) parts.get(1)).length());
	}

	@Test
	public void trimCacheKeepsTheTwoNewestAndEveryQueuedClip() throws Exception {
		SpeechManager speaker = new SpeechManager(null);
		File[] clips = new File[4];
		for (int i = 0; i < 4; i++) {
			clips[i] = clip("clip " + i);
			clips[i].createNewFile();
			// Times of 1e6, 2e6, 3e6 and 4e6 ms make clip 3 the newest and clip 0 the oldest.
			clips[i].setLastModified(1000000L * (i + 1));
		}
		// The queue holds text, not file names; its clip must survive even though it is the
		// oldest.
		speaker.pendingQueue.add("clip 0");
		SpeechManager.trimCache(speaker);
		assertTrue(clips[0].exists());
		assertFalse(clips[1].exists());
		// Only clip 1 goes: it is neither queued nor one of the two newest.
		assertTrue(clips[2].exists() && clips[3].exists());
	}
}
