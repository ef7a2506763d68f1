/*
 * Drives ListenLessonActivity on bundled or hand-built lessons and checks what the testo view
 * shows and what the shadow text-to-speech engine has spoken. It covers stepping, spelling,
 * locales, listen-all, the writing, speaking and translate exercises, settings, and state restore.
 * The player reads its lesson from the static ListenLessonActivity.lesson. player() sets that
 * field by tapping a lesson on the home screen, and playerOn() sets it directly. Static Main
 * settings such as spelling carry over between steps within a test, so StartApp.reset() runs
 * before each one.
 */
package pn.EnglishEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListenLessonActivityTest {

	@Before
	public void setUp() {
		StartApp.reset();
	}

	/** Opens a bundled lesson from the home screen, as a user does. */
	static ListenLessonActivity player(String lessonName) {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, lessonName);
		// The tap has already set the static lesson, and the player is launched with the intent
		// the home screen started.
		return StartApp.launch(ListenLessonActivity.class, shadowOf(home).getNextStartedActivity());
	}

	static String testo(Activity player) {
		return ((TextView) player.findViewById(R.id.testo)).getText().toString();
	}

	static List<String> spoken() {
		// Reads the engine created last, so after recreation it reads the new player's engine.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	static int spokenCount() {
		return spoken().size();
	}

	static List<String> spokenSince(int count) {
		// Only the items spoken after the first count items.
		return spoken().subList(count, spokenCount());
	}

	@Test
	public void nextAndBackShowAndSpeakEachElementWithItsSpellingRule() {
		ListenLessonActivity player = player("Greetings");
		assertEquals(ListenLessonActivity.PRESS_NEXT, testo(player));
		StartApp.tap(player, "imageButtonNext");
		assertEquals("Hello, my name is Anna.", testo(player));
		// With spelling on, the sentence is spoken, then each word padded with spaces, then the
		// sentence again, which makes seven items.
		assertEquals(Arrays.asList("Hello, my name is Anna.", " Hello, ", " my ", " name ", " is ", " Anna. ", "Hello, my name is Anna."), spoken());
		Main.spelling = false;
		StartApp.tap(player, "imageButtonNext");
		// With spelling off, only the sentence is spoken.
		assertEquals(Arrays.asList("Good morning, how are you today?"), spokenSince(7));
		for (int i = 0; i < 3; i++) {
			StartApp.tap(player, "imageButtonNext");
		}
		assertEquals("I am fine, thank you.", testo(player));
		StartApp.tap(player, "imageButtonNext");
		assertEquals(ListenLessonActivity.LESSON_COMPLETE, testo(player));
		StartApp.tap(player, "imageButtonBack");
		// Back from the completion text shows "See you tomorrow.", which the forward steps did not
		// display.
		assertEquals("See you tomorrow.", testo(player));
	}

	/** The player on a lesson of one English element. */
	static ListenLessonActivity playerOn(String text) {
		SpeakElement element = new SpeakElement();
		element.setElement(text);
		element.setLen(SpeakElement.LEN_EN);
		// The player reads this static field, so launching it with a null intent is enough.
		ListenLessonActivity.lesson = new Lesson();
		ListenLessonActivity.lesson.speakList.add(element);
		return StartApp.launch(ListenLessonActivity.class, null);
	}

	@Test
	public void singleWordsAreSpelledLetterByLetter() {
		ListenLessonActivity player = playerOn("cat");
		StartApp.tap(player, "imageButtonNext");
		// The stored text gains a period. A single word is spelled letter by letter, each letter
		// with a leading space and a trailing period.
		assertEquals(Arrays.asList("cat.", "cat..", " c.", " a.", " t.", " ..", "cat.."), spoken());
	}

	@Test
	public void anAddressElementOpensTheBrowser() {
		ListenLessonActivity player = playerOn("http://www.example.com/page");
		StartApp.tap(player, "imageButtonNext");
		Intent browser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://www.example.com/page"));
		// The address goes to the browser, and the text stays on the start prompt.
		assertEquals(ListenLessonActivity.PRESS_NEXT, testo(player));
	}

	@Test
	@Config(qualifiers = "it-rIT")
	public void italianModePlaysTheItalianLines() {
		// The it-rIT qualifier makes Italy the default locale, which makes the player include the
		// Italian lines.
		assertEquals(Locale.ITALY, Locale.getDefault());
		ListenLessonActivity player = player("Greetings");
		StartApp.tap(player, "imageButtonNext");
		StartApp.tap(player, "imageButtonNext");
		assertEquals("Ciao, mi chiamo Anna.", testo(player));
		// The Italian line sets the engine to Italian, and the next English element switches it
		// back to Locale.UK.
		assertEquals(Locale.ITALIAN, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
		StartApp.tap(player, "imageButtonNext");
		assertEquals(Locale.UK, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
	}

	@Test
	public void listenAllStopRepeatAndJumpTo() {
		ListenLessonActivity player = player("Numbers");
		StartApp.tap(player, "imageButtonSpeak");
		assertEquals(ListenLessonActivity.LISTENING_MODE, testo(player));
		List<String> all = spoken();
		// Listen-all speaks its announcement first, then the lesson's sentences, and the
		// completion text last.
		assertEquals(ListenLessonActivity.AUTOMATIC_SPEECH, all.get(0));
		assertTrue(all.containsAll(Arrays.asList("I have two brothers and one sister.", "She has three cats.", "There are seven days in a week.")));
		assertEquals(ListenLessonActivity.LESSON_COMPLETE, all.get(all.size() - 1));

		StartApp.tap(player, "imageButtonStop");
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());

		StartApp.tap(player, "imageButtonRepeat");
		assertEquals(ListenLessonActivity.LISTENING_MODE, testo(player));
		StartApp.tap(player, "ImageViewLessonExplore");
		// The explore list jumps straight to the tapped sentence.
		StartApp.tap(player, "She has three cats.");
		assertEquals("She has three cats.", testo(player));
		Main.spelling = false;
		int count = spokenCount();
		StartApp.tap(player, "imageButtonRepeat");
		// Repeat with spelling off speaks only the current sentence, once.
		assertEquals(Arrays.asList("She has three cats."), spokenSince(count));
		StartApp.tap(player, "imageButtonNext");
		assertEquals("There are seven days in a week.", testo(player));
	}

	private static void answer(String typed, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(button).performClick();
		// Runs the main looper so the button's handler has finished before the test reads the
		// result.
		StartApp.idle();
	}

	@Test
	public void writingExerciseMarksEachWrongWordAndPraisesARightAnswer() {
		ListenLessonActivity player = player("Greetings");
		StartApp.tap(player, "ImageButtonPenna");
		assertEquals(ListenLessonActivity.WRITING_MODE, testo(player));
		assertTrue(spoken().contains(" meet "));
		// The negative button cancels. The next tap asks for the same sentence, as the marked
		// answer below shows.
		answer("nice to meat", AlertDialog.BUTTON_NEGATIVE);
		StartApp.tap(player, "ImageButtonPenna");
		answer("nice to meat", AlertDialog.BUTTON_POSITIVE);
		// Right words keep the lesson's capitals, and each wrong or missing word becomes xxx. Here
		// "meat" is wrong and "you" is missing, which gives two xxx, and no praise follows.
		assertEquals(" Nice to xxx xxx", testo(player));
		assertTrue(!spoken().contains(ListenLessonActivity.EXCELLENT));

		StartApp.tap(player, "ImageButtonPenna");
		answer("See you tomorrow", AlertDialog.BUTTON_POSITIVE);
		// Case and the final period are ignored, and a right answer is praised with EXCELLENT.
		assertEquals(" See you tomorrow.", testo(player));
		assertEquals(ListenLessonActivity.EXCELLENT, spoken().get(spokenCount() - 1));

		StartApp.tap(player, "ImageButtonPenna");
		assertEquals(ListenLessonActivity.LESSON_WRITE_COMPLETE, testo(player));
	}

	@Test
	public void speakingExerciseAsksForEachShortSentenceAndShowsWhatWasHeard() {
		ListenLessonActivity player = player("Greetings");
		StartApp.tap(player, "ImageButtonMicrofono");
		Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		// The prompt is the lesson's short sentence, and the language follows the default EN
		// locale as en-GB.
		assertEquals("Nice to meet you.", ask.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		assertEquals("en-GB", ask.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		shadowOf(player).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("nice to meet you"))));
		// The recognizer's list of results is shown as the list's text.
		assertEquals("[nice to meet you]", testo(player));

		StartApp.tap(player, "ImageButtonMicrofono");
		ask = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals("See you tomorrow.", ask.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		shadowOf(player).receiveResult(ask, Activity.RESULT_CANCELED, null);
		// A cancelled result shows a toast and does not move on: the next tap is answered, and
		// only the tap after that reaches completion.
		assertEquals("Recognizer failed", ShadowToast.getTextOfLatestToast());
		StartApp.tap(player, "ImageButtonMicrofono");
		ask = shadowOf(player).getNextStartedActivityForResult().intent;
		shadowOf(player).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("see you tomorrow"))));

		StartApp.tap(player, "ImageButtonMicrofono");
		assertEquals(ListenLessonActivity.LESSON_VOICE_COMPLETE, testo(player));

		shadowOf((ConnectivityManager) player.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the microphone only shows the connection toast.
		StartApp.tap(player, "ImageButtonMicrofono");
		assertEquals(player.getString(R.string.connection_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void translateSendsThePickedWordToTranslateOrItsStorePage() {
		ListenLessonActivity player = player("Greetings");
		StartApp.tap(player, "ImageViewTransalte");
		assertEquals("Press on the right arrow to begin!", ShadowToast.getTextOfLatestToast());

		StartApp.tap(player, "imageButtonNext");
		StartApp.tap(player, "ImageViewTransalte");
		// The word list drops the punctuation, but the translate intent carries the word as it
		// stands in the sentence, period included.
		assertEquals(Arrays.asList("Hello", "my", "name", "is", "Anna"), StartApp.items(ShadowAlertDialog.getLatestAlertDialog()));
		StartApp.tap(player, "Anna");
		Intent translate = shadowOf(player).getNextStartedActivity();
		assertEquals("com.google.android.apps.translate", translate.getComponent().getPackageName());
		assertEquals("Anna.", translate.getStringExtra(Intent.EXTRA_TEXT));

		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, browser);
		// Now only the store page resolves, so the translate intent cannot start; picking a word
		// opens the store page and shows an install toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		StartApp.tap(player, "ImageViewTransalte");
		StartApp.tap(player, "name");
		assertEquals(store.getData(), shadowOf(player).getNextStartedActivity().getData());
		assertEquals("Install Google Translate, please.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void spellingModeLocaleToggleAndMenuPicks() {
		ListenLessonActivity player = player("Greetings");
		StartApp.tap(player, "ImageViewConfig");
		StartApp.tap(player, "No Spelling");
		// "No Spelling" clears both flags; "Complete Sentence" sets both.
		assertEquals(Arrays.asList(false, false), Arrays.asList(Main.spelling, Main.spelling_vocabulary));
		StartApp.tap(player, "ImageViewConfig");
		StartApp.tap(player, "Complete Sentence");
		assertEquals(Arrays.asList(true, true), Arrays.asList(Main.spelling, Main.spelling_vocabulary));

		StartApp.tap(player, "ImageViewChangeLocaleEnglish");
		assertEquals("US", Main.localeSelected);
		// The locale image switches EN to US and shows a toast, and the next element is spoken in
		// US English; a second tap switches back to EN.
		assertEquals(player.getString(R.string.select_locale_en_us), ShadowToast.getTextOfLatestToast());
		StartApp.tap(player, "imageButtonNext");
		assertEquals(Locale.US, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
		StartApp.tap(player, "ImageViewChangeLocaleEnglish");
		assertEquals("EN", Main.localeSelected);

		Vibrator vibrator = (Vibrator) player.getSystemService(Context.VIBRATOR_SERVICE);
		StartApp.tap(player, "imageButtonNext");
		// Vibration is off at the start; after the menu item, each Next vibrates for 30 ms.
		assertEquals(false, shadowOf(vibrator).isVibrating());
		shadowOf(player).clickMenuItem(R.id.vibration_on);
		StartApp.tap(player, "imageButtonNext");
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void lessonAndPlaceSurviveRecreationAndTheOldEngineIsShutDown() {
		ListenLessonActivity player = player("At the Shop");
		StartApp.tap(player, "imageButtonNext");
		StartApp.tap(player, "imageButtonNext");
		Bundle saved = new Bundle();
		StartApp.controller.saveInstanceState(saved).pause().stop().destroy();
		// Destroying the player shuts its engine down.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		// Cleared so the restored player must rebuild the lesson from the saved bundle.
		ListenLessonActivity.lesson = null;
		ListenLessonActivity restored = Robolectric.buildActivity(ListenLessonActivity.class).setup(saved).get();
		assertEquals("At the Shop", ListenLessonActivity.lesson.getName());
		// The index is zero-based: two Next taps leave it at 1, on the second element.
		assertEquals(1, ListenLessonActivity.index);
		assertEquals("I would like a loaf of bread, please.", testo(restored));
	}
}
