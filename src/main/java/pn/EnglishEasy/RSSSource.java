/*
 * Plain holder of a feed's address and its shown title; both stay null until their setters run.
 */
package pn.EnglishEasy;

/**
 * A podcast feed offered in the RSS dialog: its address and the title shown for it.
 */
public class RSSSource {

	private String url;
	private String title;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
