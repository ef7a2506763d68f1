/*
 * Holds one lesson: its name, flags switching exercise kinds on or off, an MP3-download flag and
 * its list of speak elements, all of which is written out together through Java serialization.
 */
package pn.EnglishEasy;

import java.io.Serializable;
import java.util.ArrayList;

public class Lesson implements Serializable {
	private static final long serialVersionUID = 3950462059936872086L;
	/**
	 * Placeholder name until setName is called; the surrounding spaces are part of the value.
	 */
	String name=" NULL ";
	boolean readingAndListening=true;
	boolean speakingModeLesson=true;
	boolean spellingVocabulary=true;
	/**
	 * These three flags have no accessors, so other classes in the package read and set them
	 * directly.
	 */
	boolean spellingLesson=true;
	boolean isDownloadMP3=false;
	ArrayList <SpeakElement> speakList;
	public boolean isDownloadMP3() {
		return isDownloadMP3;
	}
	public void setDownloadMP3(boolean isDownloadMP3) {
		this.isDownloadMP3 = isDownloadMP3;
	}
	public void setName(String name) {
		this.name=name;
	}
	public String getName() {
		return this.name;
	}
	public boolean isReadingAndListening() {
		return readingAndListening;
	}
	public void setReadingAndListening(boolean readingAndListening) {
		this.readingAndListening = readingAndListening;
	}
	
	/**
	 * Starting with an empty list lets callers add elements without a null check.
	 */
	public Lesson () {
		speakList = new ArrayList<SpeakElement>();
	}
}
