/*
 * Every method but the constructor and close works on the database field, which is null until
 * open() fetches a writable database from WordDbHelper. Words are inserted by their text, deleted
 * by row id and read back as Word objects that carry both.
 */
package pn.EnglishEasy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The starred words, stored in WordDbHelper's table. open() before use, close() after.
 */
public class WordDataSource {

	private WordDbHelper dbHelper;
	private SQLiteDatabase database;

	public WordDataSource(Context context) {
		dbHelper = new WordDbHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public void createWord(String word) {
		ContentValues values = new ContentValues();
		values.put(WordDbHelper.COLUMN_WORD, word);
		database.insert(WordDbHelper.TABLE_WORDS, null, values);
	}

	public void deleteWord(Word word) {
		// Deletes by the row id alone, bound as a string argument; the Word's text is not
		// compared, so the Word should come from getAllWords.
		database.delete(WordDbHelper.TABLE_WORDS, WordDbHelper.COLUMN_ID + " = ?",
				new String[] { String.valueOf(word.getId()) });
	}

	/**
	 * In the order the words were starred.
	 */
	public List<Word> getAllWords() {
		List<Word> words = new ArrayList<Word>();
		Cursor cursor = database.query(WordDbHelper.TABLE_WORDS,
				new String[] { WordDbHelper.COLUMN_ID, WordDbHelper.COLUMN_WORD }, null, null, null, null,
				WordDbHelper.COLUMN_ID);
		// Rows arrive ordered by the id column ascending; getLong(0) and getString(1) follow the
		// projection order, id then word.
		while (cursor.moveToNext()) {
			words.add(new Word(cursor.getLong(0), cursor.getString(1)));
		}
		cursor.close();
		return words;
	}
}
