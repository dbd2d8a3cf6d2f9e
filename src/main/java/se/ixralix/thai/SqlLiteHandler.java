/*
 * SQLite helper for two tables: saved phrases, whose rows hold a category, position, title, two
 * text contents and two sound resource ids, and a gender table holding the chosen voice. The write
 * methods open the writable database and close it when done, while the read methods close only
 * their cursor. The read methods size their result array from a separate count query, then fill it
 * row by row from a SELECT *, so the column indexes follow the CREATE TABLE order.
 */
package se.ixralix.thai;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SqlLiteHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 6;
    // Database Name
    private static final String DATABASE_NAME = "thaitranslate61";
    // Table names
    private static final String TABLE_THAIPHRASES = "thaiphrases65";
    private static final String TABLE_GENDER = "gendertable2";
    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "titles";
    private static final String KEY_POSITION ="groups";
    private static final String KEY_CATEGORY ="category";
    private static final String KEY_CONTENT_RES1 = "contents1";
    private static final String KEY_CONTENT_RES2 = "contents2";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_SOUND_RES1 = "sound1";
    private static final String KEY_SOUND_RES2 = "sound2";
    private Context context;

    public SqlLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order fixes the indexes read by getPhraseList: 0 id, 1 category, 2 groups, 3
        // titles, 4 and 5 contents, 6 and 7 sounds.
        String CREATE_PHRASES_TABLE = "CREATE TABLE " + TABLE_THAIPHRASES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CATEGORY + " INTEGER,"
                + KEY_POSITION + " INTEGER," + KEY_TITLE + " TEXT,"
                + KEY_CONTENT_RES1 + " TEXT, " + KEY_CONTENT_RES2 + " TEXT, " + KEY_SOUND_RES1 + " INTEGER,"
                + KEY_SOUND_RES2 + " INTEGER" + ")";
        db.execSQL(CREATE_PHRASES_TABLE);

        String CREATE_GENDER_TABLE = "CREATE TABLE " + TABLE_GENDER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_GENDER + " INTEGER" + ")";
        db.execSQL(CREATE_GENDER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables, discarding saved phrases and the stored gender,
        // and recreates them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_THAIPHRASES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GENDER);
        onCreate(db);
    }

    // Add a new phrase
    protected void addPhrase(int position, int category, String title,
                             String contents1, String contents2, int sound1, int sound2) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY, category);
        // The position argument is stored in the column named groups.
        values.put(KEY_POSITION, position);
        values.put(KEY_TITLE, title);
        values.put(KEY_CONTENT_RES1, contents1);
        values.put(KEY_CONTENT_RES2, contents2);
        values.put(KEY_SOUND_RES1, sound1);
        values.put(KEY_SOUND_RES2, sound2);

        db.insert(TABLE_THAIPHRASES, null, values);
        db.close(); // Closing database connection
    }


    // Store the user's gender
    public void setGender(int host_gender) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GENDER,host_gender);


        // Each call inserts a new row rather than replacing one; readers use the first row
        // returned, so callers that want a single stored gender call deleteGender first.
        db.insert(TABLE_GENDER, null, values);
        db.close();
    }

    // get current row count
    public int getRowCount() {
        // Counts by fetching every row and taking the cursor's count.
        String countQuery = "SELECT  * FROM " + TABLE_THAIPHRASES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int n_rows = cursor.getCount();
        cursor.close();
        return n_rows;
    }

    public int getRowCount_gender() {

        String countQuery = "SELECT  * FROM " + TABLE_GENDER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int n_rows = cursor.getCount();
        cursor.close();
        return n_rows;
    }

    // Delete a phrase by id
    public void deletePhrase(int userID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_THAIPHRASES, KEY_ID + " = ?",
                new String[]{String.valueOf(userID)});
        db.close();
    }

    public void deleteGender() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_GENDER, null,null);
        db.close();
    }


    // get List of saved phrases in to a two dimensional Object-array with rows and
    // columns as in table
    public Object[][] getPhraseList() {

        // The array is sized before the read query runs. With an empty table, moveToFirst finds no
        // row, the first getInt throws, the catch swallows the exception and an empty array is
        // returned.
        Object[][] phraseArray = new Object[getRowCount()][8];
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_THAIPHRASES, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int i=0;
                do {
                    phraseArray[i][0] = cursor.getInt(0);
                    phraseArray[i][1] = cursor.getInt(1);
                    phraseArray[i][2] = cursor.getInt(2);
                    phraseArray[i][3] = cursor.getString(3);
                    phraseArray[i][4] = cursor.getString(4);
                    phraseArray[i][5] = cursor.getString(5);
                    phraseArray[i][6] = cursor.getInt(6);
                    phraseArray[i][7] = cursor.getInt(7);
                    i++;
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {}
        cursor.close();
        return phraseArray;
    }

    public String[][] getGenderr() {

        // Same as getGender but returns the gender as a String; column 0 of each row stays null.
        String[][] genderArray = new String[getRowCount_gender()][2];
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_GENDER, null);
            if (cursor != null) {
                int i=0;
                cursor.moveToFirst();
                do {
                    genderArray[i][1] = cursor.getString(1);
                    i++;
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {}

        cursor.close();
        return genderArray;
    }

    public int[][] getGender() {

        // Only column 1 receives the gender value and column 0 stays 0, so callers read [row][1].
        int[][] genderArray = new int[getRowCount_gender()][2];
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM " + TABLE_GENDER, null);
            if (cursor != null) {
                int i=0;
                cursor.moveToFirst();
                do {
                    genderArray[i][1] = cursor.getInt(1);
                    i++;
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {}

        cursor.close();
        return genderArray;
    }

}
