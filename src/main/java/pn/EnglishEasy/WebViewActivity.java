/*
 * Reads the static ListenLessonActivity.lesson, which must be set before this activity starts, and
 * builds one paragraph link per element. The finished page goes into a static field of
 * EasyEnglishLessonList, and then a WebView, created in code as the whole content view, loads it
 * with no base URL.
 */
package pn.EnglishEasy;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Web English: a page with one link per word of ListenLessonActivity.lesson, each to that word's
 * page on an online English dictionary. The page's HTML is kept in
 * EasyEnglishLessonList.HTML_CODE_WEB_ENGLISH.
 */
public class WebViewActivity extends Activity {

	/**
	 * Each link is this prefix followed by the URI-encoded word; for example, the element "apple."
	 * links to this prefix plus apple.
	 */
	static final String DICTIONARY_URL = "https://dictionary.cambridge.org/dictionary/english/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StringBuilder html = new StringBuilder("<html><body><h2>Twenty Random Words</h2>");
		for (SpeakElement speakElement : ListenLessonActivity.lesson.speakList) {
			// The loader ends each word with a period; the page shows and looks up the bare word.
			String word = speakElement.getElement().replaceAll("[.!?;:]+$", "");
			// Uri.encode escapes the word for the address and htmlEncode escapes it for the shown
			// text, so spaces or markup characters in a word do not break the page.
			html.append("<p><a href=\"").append(DICTIONARY_URL).append(Uri.encode(word)).append("\">")
					.append(TextUtils.htmlEncode(word)).append("</a></p>");
		}
		EasyEnglishLessonList.HTML_CODE_WEB_ENGLISH = html.append("</body></html>").toString();

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadDataWithBaseURL(null, EasyEnglishLessonList.HTML_CODE_WEB_ENGLISH, "text/html", "UTF-8", null);
	}
}
