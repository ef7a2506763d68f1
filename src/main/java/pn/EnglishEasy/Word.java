/*
 * Immutable pair of a row id, which deleteWord matches on, and the word text.
 */
package pn.EnglishEasy;

/**
 * A starred word: one row of WordDbHelper's table.
 */
public class Word {

	private long id;
	private String word;

	public Word(long id, String word) {
		this.id = id;
		this.word = word;
	}

	public long getId() {
		return id;
	}

	public String getWord() {
		return word;
	}
}
