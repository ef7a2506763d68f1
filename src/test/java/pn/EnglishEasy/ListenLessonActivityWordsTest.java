/*
 * Robolectric tests of the word-lesson player, each starting from cleared static state and
 * reaching the player the way a user does, by tapping ImageEasyEnglish on the lesson list and
 * launching the intent it started. Tests drive the screen only through StartApp.tap on id names or
 * item texts, read the shown word through ListenLessonActivityTest.testo and check outcomes in the
 * stored star words, the static ListenLessonActivityWords.lesson, the latest toast and the intents
 * the player started. Because the lesson and Main settings are static, they outlive a test unless
 * setUp resets them first.
 */
package pn.EnglishEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListenLessonActivityWordsTest {

	/**
	 * A new player for every test, created in setUp.
	 */
	ListenLessonActivityWords player;

	@Before
	public void setUp() {
		// Must run before launch: otherwise the static lesson and Main settings left by an earlier
		// test would shape the new player.
		StartApp.reset();
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImageEasyEnglish");
		// The list's started intent is passed on so the player receives whatever extras the list
		// put in it.
		player = StartApp.launch(ListenLessonActivityWords.class, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Reads back every stored star word in the order getAllWords gives, opening the data source on
	 * the player and closing it again.
	 */
	private List<String> starred() {
		WordDataSource words = new WordDataSource(player);
		words.open();
		List<String> list = new ArrayList<String>();
		for (Word word : words.getAllWords()) {
			list.add(word.getWord());
		}
		words.close();
		return list;
	}

	/** Next until the shown word is not the one given. */
	private String nextWordOtherThan(String word) {
		// Taps at least once before comparing, so the word returned is never the one given.
		do {
			StartApp.tap(player, "imageButtonNext");
		} while (ListenLessonActivityTest.testo(player).equals(word));
		return ListenLessonActivityTest.testo(player);
	}

	@Test
	public void starsAndUnstarsTheShownWord() {
		String word = nextWordOtherThan("");
		StartApp.tap(player, "ImageStarPlus");
		// A second star of the same word must not add a second entry.
		StartApp.tap(player, "ImageStarPlus");
		assertEquals(Arrays.asList(word), starred());
		StartApp.tap(player, "ImageStarDelete");
		assertEquals(Arrays.asList(), starred());
		// Deleting a word that is no longer starred only shows a toast.
		StartApp.tap(player, "ImageStarDelete");
		assertEquals("Not a Star word: " + word, ShadowToast.getTextOfLatestToast());

		// After the last element the player shows LESSON_COMPLETE, and a star then still goes to
		// the element at index 19, the twentieth of the lesson.
		while (!ListenLessonActivityTest.testo(player).equals(ListenLessonActivityWords.LESSON_COMPLETE)) {
			StartApp.tap(player, "imageButtonNext");
		}
		StartApp.tap(player, "ImageStarPlus");
		assertEquals(Arrays.asList(ListenLessonActivityWords.lesson.speakList.get(19).getElement()), starred());
	}

	@Test
	public void starWordsLessonHoldsEveryStarredWord() {
		StartApp.tap(player, "ImageEasyEnglishWords");
		// With no star words the star lesson refuses to start and only shows this toast.
		assertEquals("There aren't enough Star Words", ShadowToast.getTextOfLatestToast());

		String first = nextWordOtherThan("");
		StartApp.tap(player, "ImageStarPlus");
		String second = nextWordOtherThan(first);
		StartApp.tap(player, "ImageStarPlus");
		StartApp.tap(player, "ImageEasyEnglishWords");
		List<String> lesson = new ArrayList<String>();
		for (SpeakElement element : ListenLessonActivityWords.lesson.speakList) {
			lesson.add(element.getElement());
		}
		// The star lesson lists the most recently starred word first.
		assertEquals(Arrays.asList(second, first), lesson);
		// A new lesson first shows PRESS_NEXT, and one Next brings up its first element.
		assertEquals(ListenLessonActivityWords.PRESS_NEXT, ListenLessonActivityTest.testo(player));
		StartApp.tap(player, "imageButtonNext");
		assertEquals(second, ListenLessonActivityTest.testo(player));
	}

	@Test
	public void aNewLessonStartsTheVoiceExercisesAgainAndClosingShutsTheEngineDown() {
		String first = nextWordOtherThan("");
		StartApp.tap(player, "ImageStarPlus");
		String second = nextWordOtherThan(first);
		StartApp.tap(player, "ImageStarPlus");
		// The microphone starts the recogniser for a result, and feeding back "heard" moves the
		// voice exercise past the first word.
		StartApp.tap(player, "ImageButtonMicrofono");
		Intent ask = shadowOf(player).getNextStartedActivityForResult().intent;
		shadowOf(player).receiveResult(ask, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("heard"))));
		StartApp.tap(player, "ImageEasyEnglishWords");
		// After a new lesson, the prompt is the first word of the new lesson, showing the exercise
		// position was reset.
		StartApp.tap(player, "ImageButtonMicrofono");
		assertEquals(second, shadowOf(player).getNextStartedActivityForResult().intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		// controller holds the player, the screen launched last, so this destroys it.
		StartApp.controller.pause().stop().destroy();
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void newRandomLessonAndTranslatingAWordStarsIt() {
		// Kept to check by identity that the tap builds a new lesson object.
		Lesson before = ListenLessonActivityWords.lesson;
		StartApp.tap(player, "ImageEasyEnglish");
		assertNotSame(before, ListenLessonActivityWords.lesson);
		assertEquals(20, ListenLessonActivityWords.lesson.speakList.size());

		String word = nextWordOtherThan("");
		StartApp.tap(player, "ImageViewTransalte");
		// The item to tap is the shown text without its last character, while the translate intent
		// carries the full shown text.
		StartApp.tap(player, word.substring(0, word.length() - 1));
		Intent translate = shadowOf(player).getNextStartedActivity();
		assertEquals("com.google.android.apps.translate", translate.getComponent().getPackageName());
		assertEquals(word, translate.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Arrays.asList(word), starred());
	}
}
