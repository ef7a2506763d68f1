package pn.EnglishEasy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * creation of the db of the words
 */
public class WordDbHelper extends SQLiteOpenHelper { 
  public static final String TABLE_WORDS = "my_words";
  /**
   * Android cursor adapters require an "_id" column.
   */
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_WORD = "words";

  private static final String DATABASE_NAME = "words.db";
  private static final int DATABASE_VERSION = 3;

  // sql to create the table
  private static final String DATABASE_CREATE = "create table "
      + TABLE_WORDS + "(" + COLUMN_ID
      + " integer primary key autoincrement, " + COLUMN_WORD
      + " text not null);";
  
  // sql to drop the table
  private static final String DATABASE_DELETE = "DROP TABLE IF EXISTS "
      + TABLE_WORDS;

  public WordDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  // First, we must override the onCreate() method to create the table 
  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  } 

 

  /**
   * Any version change drops the table and recreates it, so all stored words are lost; raising
   * DATABASE_VERSION does this.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL(DATABASE_DELETE);
    onCreate(db);
  }
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Routed to the same drop-and-recreate, since SQLiteOpenHelper otherwise throws on a
    // downgrade.
    onUpgrade(db, oldVersion, newVersion);
  }
}
