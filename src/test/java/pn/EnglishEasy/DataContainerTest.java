/*
 * Checks DataContainer in four areas: writing the instructions to a lesson file, parsing lessons
 * served over HTTP, building the random words lesson, and SpeakElement.split. Each test starts
 * with StartApp.reset(). Tests that serve lessons keep the server in a field, so tearDown stops it
 * even when an assertion fails. Main.caricaLezioniRete and Main.MODE_TRANSLATION are static, so a
 * test sets them before it builds its DataContainer.
 */
package pn.EnglishEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataContainerTest {

	/**
	 * Parsed as one group, Network, holding the lessons Letter A and Second, as the assertions
	 * below show. The EX and IT lines are the ones whose handling the network test checks.
	 */
	static final String LESSONS = "****\nNetwork\n***\nLetter A\nA is for apple.\nEX An apple.\nIT Una mela.\nApple pie.\n***\nSecond\nOne line.\n***\n**\n";

	HttpServer server;

	@Before
	public void setUp() {
		StartApp.reset();
	}

	@After
	public void tearDown() {
		if (server != null) {
			StartApp.stop(server);
		}
	}

	private static List<String> elements(Lesson lesson) {
		List<String> list = new ArrayList<String>();
		for (SpeakElement element : lesson.speakList) {
			// Prints each element as its language, then EX when isToExclude() is false, then the
			// text. For example, the served line "EX An apple." comes out as "EN EX An apple.",
			// while the other lines get no EX.
			list.add(element.getLen() + (element.isToExclude() ? " " : " EX ") + element.getElement());
		}
		return list;
	}

	@Test
	public void generatesTheLessonFileFromTheInstructions() throws Exception {
		EasyEnglish screen = StartApp.launch(EasyEnglish.class, null);
		String instructions = new String(screen.getResources().openRawResource(R.raw.instructions).readAllBytes(), StandardCharsets.UTF_8);
		File file = new File(new File(Environment.getExternalStorageDirectory(), DataContainer.FILE_ROOT), "new.txt");
		screen.dataContainer.generateLessonFileOnSD("new.txt", false);
		// A second write with append false still leaves one copy, so false overwrites; true then
		// appends a second copy.
		screen.dataContainer.generateLessonFileOnSD("new.txt", false);
		assertEquals(instructions, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		screen.dataContainer.generateLessonFileOnSD("new.txt", true);
		assertEquals(instructions + instructions, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void networkLessonsFollowTheFileFormat() throws Exception {
		server = StartApp.serve(Collections.singletonMap("http://lessons.example/lessons.txt", LESSONS));
		Main.caricaLezioniRete = true;
		DataContainer data = new DataContainer(true, RuntimeEnvironment.getApplication());
		// Index 3, because the network group follows the three bundled groups that the server
		// error test counts.
		LessonGroup network = data.getListLessonGroup().get(3);
		assertEquals("Network", network.getLessonGroupName());
		assertEquals(2, network.getListLesson().size());
		Lesson letter = data.getLessonByName("Letter A", 1);
		assertEquals(Arrays.asList("EN A is for apple.", "EN EX An apple.", "EN Apple pie."), elements(letter));
		assertEquals(false, letter.speakingModeLesson);
		assertEquals(Arrays.asList("EN One line."), elements(data.getLessonByName("Second", 1)));
		// Level 1 names come back sorted alphabetically, with the two network lessons mixed in
		// among the six bundled ones.
		assertEquals(Arrays.asList("Asking the Way", "At the Airport", "At the Shop", "Daily Routine", "Greetings", "Letter A", "Numbers", "Second"), data.getLessonList(1));

		Main.MODE_TRANSLATION = Main.MODE_VOCABULARY_TRANSLATION_ITA;
		// In the Italian translation mode, reloading keeps the IT line in its place as an ITA
		// element; the default mode above dropped it.
		data.loadFromNetwork();
		assertEquals(Arrays.asList("EN A is for apple.", "EN EX An apple.", "ITA Una mela.", "EN Apple pie."), elements(data.getLessonByName("Letter A", 1)));
	}

	@Test
	public void lessonServerErrorLeavesTheBundledLessons() throws Exception {
		server = StartApp.serve(Collections.<String, String>emptyMap());
		Main.caricaLezioniRete = true;
		DataContainer data = new DataContainer(true, RuntimeEnvironment.getApplication());
		// With no lesson text served, loading falls back to the three bundled groups and their six
		// level 1 lessons.
		assertEquals(3, data.getListLessonGroup().size());
		assertEquals(6, data.getLessonList(1).size());
	}

	@Test
	public void randomWordsLessonHasTwentyDictionaryWords() {
		DataContainer data = new DataContainer(false, RuntimeEnvironment.getApplication());
		Lesson lesson = data.generateRandomWordsLesson();
		assertEquals(20, lesson.speakList.size());
		for (String element : elements(lesson)) {
			// Each word is lowercase letters ending in one period, with isToExclude() false.
			assertTrue(element, element.matches("EN EX [a-z]+\\."));
		}
	}

	@Test
	public void splitKeepsTheShortSentencesWithoutCommas() {
		SpeakElement element = new SpeakElement();
		element.setElement("I am here. You are there, ok.");
		// The sentence that contains a comma is dropped.
		assertEquals(Arrays.asList("I am here."), element.split());
		element.setElement("We go. This one has five words. Then stop");
		// The five-word sentence is dropped. Kept sentences keep their leading space, and the last
		// one gains a period.
		assertEquals(Arrays.asList("We go.", " Then stop."), element.split());
	}
}
