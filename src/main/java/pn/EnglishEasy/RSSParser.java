/*
 * SAX calls startElement, characters and endElement in document order, and the three share two
 * pieces of state. The field item is non-null only between an item's start and end tags, and text
 * gathers the character data since the last start tag. Tags seen while item is null, such as the
 * channel's own title, change nothing.
 */
package pn.EnglishEasy;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an RSS 2.0 document: adds one RSSItem to the given list for each item, with
 * its title, its link and the url attribute of its enclosure. The channel's own elements are
 * passed over.
 */
public class RSSParser extends DefaultHandler {

	private ArrayList<RSSItem> list;
	private RSSItem item;
	private StringBuilder text = new StringBuilder();

	public RSSParser(ArrayList<RSSItem> list) {
		this.list = list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start tag, so at a title's end tag text holds only that title's
		// characters, even when SAX delivers them in several characters calls.
		text.setLength(0);
		if (qName.equals("item")) {
			item = new RSSItem();
		} else if (item != null && qName.equals("enclosure")) {
			item.setEnclosure(attributes.getValue("url"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (item == null) {
			return;
		}
		if (qName.equals("item")) {
			// The item reaches the caller's list only at its end tag, in document order.
			list.add(item);
			item = null;
		} else if (qName.equals("title")) {
			item.setTitle(text.toString().trim());
		} else if (qName.equals("link")) {
			item.setLink(text.toString().trim());
		}
	}
}
