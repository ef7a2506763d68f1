package pn.EnglishEasy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SpeakElement implements Serializable {


	private static final long serialVersionUID = 59143146863224252L;

	static final String HTTPS_PREFIX = "https://";
	static final String HTTP_PREFIX = "http://";
	boolean toExclude = true;
	String len = "";
	String element = "";

	
	static String LEN_ITA  = "ITA";
	static String LEN_EN = "EN";
	static String LEN_ES = "ES";
	static String LEN_FR = "FR";
	
	static String EXCLUDE_TEXT="EX";
 
	
	/**
	 * New elements start excluded until setToExclude(false).
	 */
	public SpeakElement() {
		toExclude = true;
	}
  
	
	public boolean isToExclude() {
		return toExclude;
	}
	public void setToExclude(boolean toExclude) {
		this.toExclude = toExclude;
	}

	public void setLen(String  len) {
		this.len = len;
	}

	public String getLen() {
		return len;
	}

	public void setElement(String element) {
		this.element = element;
		// Every set is normalized, so getElement can differ from what was passed in.
		checkEndElement();
	}

	public String getElement() {
		return element;
	}
	
	
	// check if the string ends with a punctuation mark
	// if it is not it adds a point
	public void checkEndElement () {
		if (this.element!=null) {
			// Paths ending in ".mp3" are left as given, not even trimmed.
			if (!this.element.endsWith(".mp3")) { 
				this.element = this.element.trim();
				// Only trimmed text longer than two characters gets a period, e.g. "Hello" becomes
				// "Hello.", "Hi" stays "Hi", "Yes?" is unchanged.
				if (this.element.length()>2) {
					char lastChar = this.element.charAt(this.element.length() - 1);
					if (lastChar != '!' && lastChar != '.' && lastChar != '?' 
							&& lastChar != ';' && lastChar != ':' ) {
						this.element = this.element + ".";
					}
				}
			}
		}
	}
	
	/**
	 * The element's short sentence parts, as the players build their exercise list: split at
	 * ".", with the "." put back, keeping the parts of under five words and no comma.
	 */
	public List <String> split () {
		List <String> parts = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(element, ".");
		while (tokenizer.hasMoreTokens()) {
			String part = tokenizer.nextToken() + ".";
			if (new StringTokenizer(part).countTokens() < 5 && new StringTokenizer(part, ",").countTokens() < 2) {
				parts.add(part);
			}
		}
		return parts;
	}
}
