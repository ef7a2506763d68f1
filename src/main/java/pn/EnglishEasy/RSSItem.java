/*
 * Plain holder that RSSParser fills through the setters while it reads one item element. A field
 * whose element or attribute never appears stays null, such as the enclosure of an item without
 * one.
 */
package pn.EnglishEasy;

/**
 * One item of an RSS feed: its title, link and the url of its enclosure.
 */
public class RSSItem {

	private String title;
	private String link;
	private String enclosure;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getEnclosure() {
		return enclosure;
	}

	public void setEnclosure(String enclosure) {
		this.enclosure = enclosure;
	}
}
