/*
 * Drives the home screen, EasyEnglishLessonList, through StartApp: the expandable lesson list, the
 * podcast feed dialog and its downloads, and the action images. The checks look at started
 * intents, toasts and static fields. Feeds come from the HttpServer that StartApp.serve returns,
 * and tearDown stops it. listLessonGroup and the lesson fields are static, so each test begins
 * with StartApp.reset().
 */
package pn.EnglishEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EasyEnglishLessonListTest {

	/**
	 * Three items. The first has a link ending in .mp3, the second links to a page with no audio,
	 * and the third has its audio only in the enclosure url. The channel title comes before the
	 * items and must not become an item.
	 */
	static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>ESL</title>"
			+ "<item><title>Episode 1</title><link>http://pod.example/one.mp3</link></item>"
			+ "<item><title>Show notes</title><link>http://pod.example/notes.html</link></item>"
			+ "<item><title>Episode 2</title><link>http://pod.example/2</link>"
			+ "<enclosure url=\"http://pod.example/two.mp3\" type=\"audio/mpeg\"/></item></channel></rss>";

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

	private void offline() {
		Context context = RuntimeEnvironment.getApplication();
		// Clears the active network, so every connectivity check in a screen launched afterwards
		// finds none.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void opensWithEveryLessonGroupExpanded() {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		// Each group name is followed by its lessons, which appear only because the groups are
		// expanded.
		assertEquals("Basics\nGreetings\nNumbers\nEveryday Life\nAt the Shop\nDaily Routine\nTravel\nAt the Airport\nAsking the Way\n",
				StartApp.texts(home.mExpandableList));
		for (int i = 0; i < 3; i++) {
			assertTrue(home.mExpandableList.isGroupExpanded(i));
		}
	}

	@Test
	public void tappingALessonOpensItInThePlayer() {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "Daily Routine");
		assertEquals(ListenLessonActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Daily Routine", ListenLessonActivity.lesson.getName());
	}

	@Test
	public void podcastFeedAddsItsMp3ItemsToDownloadThenOpen() throws Exception {
		server = StartApp.serve(Collections.singletonMap("http://feeds.feedburner.com/toeflpodcast", FEED));
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImageRSS");
		StartApp.tap(home, "ESL Podcast");

		assertEquals("Pod: ESL Podcast", EasyEnglishLessonList.listLessonGroup.get(0).getLessonGroupName());
		// The page item is left out and the kept items are numbered in order, so Episode 2 is N.2.
		// The group is stored as "Pod: ESL Podcast" but shown without the prefix, above the
		// bundled groups.
		assertTrue(StartApp.texts(home.mExpandableList).startsWith("ESL Podcast\nNew - N.1 Episode 1\nNew - N.2  Episode 2\nBasics\n"));
		StartApp.tap(home, "ImageRSS");
		// A feed that has been added is no longer offered in the dialog.
		assertTrue(!StartApp.items(ShadowAlertDialog.getLatestAlertDialog()).contains("ESL Podcast"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		StartApp.tap(home, "New - N.2  Episode 2");
		DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download uses the enclosure url, not the item's link.
		assertEquals("http://pod.example/two.mp3", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

		File podcasts = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
		podcasts.mkdirs();
		// The file name is the feed title, an underscore, then the item title. Once that file
		// exists, the item shows without "New - " and opens in an audio player instead of
		// downloading again; the request count of one below confirms no second download.
		new File(podcasts, "ESL Podcast_Episode 2.mp3").createNewFile();
		StartApp.tap(home, "N.2  Episode 2");
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(1, shadowOf(downloads).getRequestCount());
	}

	@Test
	public void aPodcastFeedChangesTheShownListOnlyOnTheUiThread() throws Exception {
		server = StartApp.serve(Collections.singletonMap("http://feeds.feedburner.com/toeflpodcast", FEED));
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImageRSS");
		// Runs each background task on a real second thread and waits for it, so whatever the task
		// posts back waits on the paused main looper.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(task);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		AlertDialog feeds = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(feeds).clickOnItem(StartApp.items(feeds).indexOf("ESL Podcast"));
		// Still three groups: the feed's group is not in the adapter until the main looper runs.
		assertEquals(3, home.myCustomAdapter.getGroupCount());
		StartApp.idle();
		assertEquals(4, home.myCustomAdapter.getGroupCount());
		assertEquals("Pod: ESL Podcast", EasyEnglishLessonList.listLessonGroup.get(0).getLessonGroupName());
	}

	@Test
	public void offlineActionsSayThereIsNoConnection() {
		offline();
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		String noConnection = home.getString(R.string.connection_not_found);
		for (String action : new String[] { "ImageRSS", "ImageWebEnglish", "ImagePlay" }) {
			// Cleared before each action so the toast checked is the one that action showed.
			ShadowToast.reset();
			StartApp.tap(home, action);
			assertEquals(action, noConnection, ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void twentyRandomWordsOpensTheWordsPlayerOnANewLessonEachTap() {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImageEasyEnglish");
		assertEquals(ListenLessonActivityWords.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Lesson first = ListenLessonActivityWords.lesson;
		assertEquals(20, first.speakList.size());
		StartApp.tap(home, "ImageEasyEnglish");
		// Each tap builds a new lesson object rather than reusing the last one.
		assertNotSame(first, ListenLessonActivityWords.lesson);
		assertEquals(20, ListenLessonActivityWords.lesson.speakList.size());
	}

	@Test
	public void webEnglishShowsAPageLinkingEachWord() {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImageWebEnglish");
		Intent intent = shadowOf(home).getNextStartedActivity();
		WebViewActivity web = StartApp.launch(WebViewActivity.class, intent);
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertEquals(EasyEnglishLessonList.HTML_CODE_WEB_ENGLISH, page);
		for (SpeakElement word : ListenLessonActivity.lesson.speakList) {
			// Drops the final character. This matches the activity's stripping only because each
			// random word ends in a single period, and lowercase letters pass through Uri.encode
			// and htmlEncode unchanged.
			String bare = word.getElement().substring(0, word.getElement().length() - 1);
			assertTrue(page.contains(">" + bare + "</a>"));
			assertTrue(page.contains(WebViewActivity.DICTIONARY_URL + bare + "\""));
		}
	}

	@Test
	public void musicOpensTheMusicAppOrSaysItCannot() {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImageMusic");
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_MUSIC));
		// From here on, starting an intent that no activity resolves fails, so the second tap
		// shows the fallback toast.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		StartApp.tap(home, "ImageMusic");
		assertEquals("Sorry I can't work on this device...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOpensTheStorePage() {
		EasyEnglishLessonList home = StartApp.launch(EasyEnglishLessonList.class, null);
		StartApp.tap(home, "ImagePlay");
		// Opens the app's store page and shows the rate string as a toast.
		assertEquals("https://play.google.com/store/apps/details?id=pn.EnglishEasy", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals(home.getString(R.string.rate), ShadowToast.getTextOfLatestToast());
	}
}
