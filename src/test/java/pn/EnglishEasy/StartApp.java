/*
 * Shared harness for these tests and the start command: launch creates a screen, runs its
 * AsyncTask work inline and idles the main looper, and for lesson players finishes the
 * text-to-speech check and init. tap looks for a target by view id name, then a showing list
 * dialog item, then a list row by text, idling after each tap; texts renders a view tree as lines.
 * controller always points at the screen launched last, so lifecycle calls must come before the
 * next launch. serve and stop swap the standard http proxy properties to a local server and back,
 * so they must be paired. reset clears static state before a test launches anything.
 */
package pn.EnglishEasy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): Robolectric, standing for Android, opens a launcher screen,
 * lets its background task finish, performs the taps asked for and prints what the screen shows.
 * -Dscreen=EasyEnglish opens the other launcher; -Dtap=a,b,... taps, in turn, views by id name,
 * list rows or dialog items by their text. The tests launch screens through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The name is looked up in this app's package, and asSubclass throws if the class is not
		// an Activity.
		Activity activity = launch(Class.forName("pn.EnglishEasy." + System.getProperty("screen", "EasyEnglishLessonList")).asSubclass(Activity.class), null);
		// An unset property splits into one empty string, which is skipped just like empty names
		// between commas.
		for (String tap : System.getProperty("tap", "").split(",")) {
			if (tap.isEmpty()) {
				continue;
			}
			System.out.println("> tap " + tap);
			tap(activity, tap);
			// Only intents for this app's own screens are followed by launching them; any other
			// started intent is only printed.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals("pn.EnglishEasy")) {
				activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			} else if (next != null) {
				System.out.println("Started: " + next);
			}
		}
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		System.out.print(texts(activity.findViewById(android.R.id.content)));
		// The latest dialog may come from an earlier screen, so it is printed only while it still
		// shows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			for (CharSequence item : items(dialog)) {
				System.out.println("  " + item);
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (ShadowTextToSpeech.getLastTextToSpeechInstance() != null) {
			System.out.println("Spoken: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
		}
	}

	/** Drives the screen launched last through the rest of its life, e.g. destroy(). */
	static ActivityController<? extends Activity> controller;

	/**
	 * Creates the screen as Android would, runs its background tasks to the end and, for the
	 * lesson players, answers the voice-data check and starts the speech engine, with UK, US and
	 * Italian voices, as the text-to-speech host does.
	 */
	static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// With the inline executor, background work runs during execute, and the idle after setup
		// then delivers the posted results.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		controller = Robolectric.buildActivity(screen, intent).setup();
		T activity = screen.cast(controller.get());
		idle();
		// Peek rather than take, so screens other than the players keep their started intents for
		// the caller to read.
		ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
		Intent check = started == null ? null : started.intent;
		if (check != null && TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(check.getAction())) {
			// The voices are registered before the check is answered so the player finds them
			// available once the engine exists.
			for (Locale voice : new Locale[] { Locale.UK, Locale.US, Locale.ITALIAN }) {
				ShadowTextToSpeech.addLanguageAvailability(voice);
			}
			// The check intent is taken out of both started lists so a later read sees only what a
			// tap started.
			shadowOf(activity).getNextStartedActivityForResult();
			shadowOf(activity).getNextStartedActivity();
			// Relies on the player creating its TextToSpeech when handling this result; otherwise
			// there is no or an older last instance whose listener gets SUCCESS.
			shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
			shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
		return activity;
	}

	/** Puts Main's settings and the players' lessons back to how a new process starts. */
	static void reset() {
		// These fields are static and survive from one test to the next in the same sandbox.
		Main.MODE_TRANSLATION = 0;
		Main.vibration = 0;
		Main.spelling = true;
		Main.spelling_vocabulary = true;
		Main.localeSelected = Main.localeGB;
		Main.caricaLezioniRete = false;
		ListenLessonActivity.lesson = null;
		ListenLessonActivityWords.lesson = null;
	}

	/**
	 * For tests: an HTTP server on 127.0.0.1 that the standard proxy properties point every
	 * http address at; it answers each full address in pages with its text, others with 404.
	 */
	static HttpServer serve(Map<String, String> pages) throws IOException {
		// Port 0 lets the system choose a free port, which the proxy property is then set to.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Requests sent through a proxy carry the absolute address, so the keys of pages are
			// full http addresses rather than paths.
			String page = pages.get(exchange.getRequestURI().toString());
			byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			// Length -1 sends no body, which fits the 404 case; the empty write that follows then
			// adds nothing.
			exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Only the http properties are set, so https addresses still go out directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static void stop(HttpServer server) {
		server.stop(0);
		// Clearing these stops later code from being routed to a port that is no longer listening.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view by its id name, else a list row or a dialog item by its text. */
	static void tap(Activity activity, String what) {
		// getIdentifier gives 0 for an unknown name; a known id not present on this screen also
		// falls through to dialog items and then rows.
		int id = activity.getResources().getIdentifier(what, "id", "pn.EnglishEasy");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (id != 0 && activity.findViewById(id) != null) {
			activity.findViewById(id).performClick();
		} else if (items(dialog).contains(what)) {
			shadowOf(dialog).clickOnItem(items(dialog).indexOf(what));
		} else if (!tapRow(activity.getWindow().getDecorView(), what)) {
			throw new IllegalArgumentException("Nothing to tap: " + what);
		}
		// Runs whatever the click posted, such as toasts or task results, before the caller checks
		// anything.
		idle();
	}

	/** The items of a showing list dialog. */
	static List<CharSequence> items(AlertDialog dialog) {
		// Empty for no dialog, a closed one or a dialog without a list, so callers can use
		// contains and indexOf without null checks.
		return dialog == null || !dialog.isShowing() || dialog.getListView() == null
				? Collections.<CharSequence>emptyList() : Arrays.asList(shadowOf(dialog).getItems());
	}

	private static boolean tapRow(View view, String text) {
		// Each row is built fresh from the adapter and matched on any text it shows; the first
		// match is clicked.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (texts(row).contains(text)) {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
					return true;
				}
			}
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tapRow(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The texts a view shows, one a line: its text, a button's word, a list's rows. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden or gone view adds nothing, and neither do its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Blank texts are skipped; image views have no text, so they show their content
		// description in brackets instead.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ImageView && view.getContentDescription() != null) {
			out.append('[').append(view.getContentDescription()).append("]\n");
		}
		// List rows are read through the adapter, so every row appears even when it is not laid
		// out as a child.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				out.append(texts(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
