/*
 * Checks the EasyEnglish screen: the sorted level one lesson tab, a network lesson whose text is
 * an address, the options menu that sets the static Main flags, and MyAdapter's two-line rows.
 * This class has no tearDown, so the one test that serves lessons stops its server in a finally
 * block.
 */
package pn.EnglishEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyEnglishTest {

	@Before
	public void setUp() {
		StartApp.reset();
	}

	@Test
	public void levelOneListsLessonNamesSortedAndOpensThem() {
		EasyEnglish screen = StartApp.launch(EasyEnglish.class, null);
		// Level 1 shows the six bundled lesson names in alphabetical order, not in group order.
		assertEquals("Asking the Way\nAt the Airport\nAt the Shop\nDaily Routine\nGreetings\nNumbers\n",
				StartApp.texts(screen.findViewById(R.id.tab1)));
		StartApp.tap(screen, "Greetings");
		assertEquals(ListenLessonActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Greetings", ListenLessonActivity.lesson.getName());
	}

	@Test
	public void aLessonStartingWithAnAddressOpensTheBrowser() throws Exception {
		// Set before the screen is built, so its DataContainer fetches the served lesson, whose
		// only line is an address.
		Main.caricaLezioniRete = true;
		HttpServer server = StartApp.serve(Collections.singletonMap("http://lessons.example/lessons.txt",
				"****\nOnline\n***\nBBC Learning English\nhttps://www.bbc.co.uk/learningenglish\n***\n**\n"));
		try {
			EasyEnglish screen = StartApp.launch(EasyEnglish.class, null);
			StartApp.tap(screen, "BBC Learning English");
			assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://www.bbc.co.uk/learningenglish"));
		} finally {
			StartApp.stop(server);
		}
	}

	@Test
	public void optionsMenuSetsSpellingLocaleAndVibration() {
		EasyEnglish screen = StartApp.launch(EasyEnglish.class, null);
		shadowOf(screen).clickMenuItem(R.id.en_spelling_off);
		shadowOf(screen).clickMenuItem(R.id.en_spelling_off_vocabulary);
		shadowOf(screen).clickMenuItem(R.id.select_locale_enUS);
		shadowOf(screen).clickMenuItem(R.id.vibration_on);
		// The off items clear both spelling flags, the US item sets the locale to US, and
		// vibration on stores 1.
		assertEquals(Arrays.asList(false, false, "US", 1), Arrays.asList(Main.spelling, Main.spelling_vocabulary, Main.localeSelected, Main.vibration));
		shadowOf(screen).clickMenuItem(R.id.en_spelling_on);
		shadowOf(screen).clickMenuItem(R.id.en_spelling_on_vocabulary);
		shadowOf(screen).clickMenuItem(R.id.select_locale_enGB);
		shadowOf(screen).clickMenuItem(R.id.vibration_off);
		// The GB item stores EN, and vibration off stores 0.
		assertEquals(Arrays.asList(true, true, "EN", 0), Arrays.asList(Main.spelling, Main.spelling_vocabulary, Main.localeSelected, Main.vibration));
	}

	@Test
	public void myAdapterSplitsBracketedNamesIntoTwoLines() {
		EasyEnglish screen = StartApp.launch(EasyEnglish.class, null);
		EasyEnglish.MyAdapter adapter = screen.new MyAdapter();
		adapter.setItemList(Arrays.asList("Verbs [b1] - irregular", "Plain name"));
		FrameLayout parent = new FrameLayout(screen);
		View row = adapter.getView(0, null, parent);
		// The text before the bracket, trailing space kept, goes on the upper line. The bracketed
		// part is dropped, and the rest, with its leading space removed, goes on the lower line.
		assertEquals("Verbs ", ((TextView) row.findViewById(R.id.androidItemUp)).getText().toString());
		assertEquals("- irregular", ((TextView) row.findViewById(R.id.androidItemDown)).getText().toString());
		// A name with no brackets yields a single text.
		assertEquals("Plain name\n", StartApp.texts(adapter.getView(1, null, parent)));
	}
}
