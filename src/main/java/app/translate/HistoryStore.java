/*
 * Persists translation history in one SQLite table through a process-wide SQLiteOpenHelper
 * singleton. Every operation opens the writable database, runs one statement and closes it. The
 * row id travels in each Translation's count, which loadHistories sets and deleteHistory and
 * updateBookmark use as the key.
 */
package app.translate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.language.Language;

import java.util.ArrayList;

public class HistoryStore extends SQLiteOpenHelper {
    private static HistoryStore instance;

    private HistoryStore(Context context) {
        // Version 2: a database created at version 1 is brought up through onUpgrade, while new
        // databases get the full schema from onCreate.
        super(context, "HistoriesDB", null, 2);
    }

    public static HistoryStore getInstance(Context context) {
        // The first caller's Context is the one the helper keeps; later arguments are ignored.
        if (instance == null)
            instance = new HistoryStore(context);
        return instance;
    }

    public void insertHistory(Translation translation) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fromSentence", translation.getText());
        values.put("toSentence", translation.getTranslation());
        values.put("fromLanguage", Language.toCode(translation.getSourceLanguage()));
        values.put("toLanguage", Language.toCode(translation.getTargetLanguage()));
        values.put("hasBookmark", translation.isBookmarked() ? 1 : 0);
        db.insert("histories", null, values);
        db.close();
    }

    public void clearHistories() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("histories", null, null);
        db.close();
    }

    public void deleteHistory(Translation history) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("histories", "id = ?", new String[]{String.valueOf(history.getCount())});
        db.close();
        history.setDeleted(true);
    }

    // A bookmark value of -1 loads every entry; newest entries come first.
    public ArrayList loadHistories(int bookmark) {
        ArrayList items = new ArrayList();
        // For example, bookmark 1 gives "SELECT * FROM histories WHERE hasBookmark=1", and 0
        // selects only unbookmarked rows.
        String query = bookmark > -1 ? "SELECT * FROM histories WHERE hasBookmark=" + bookmark : "SELECT * FROM histories";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if( cursor.moveToFirst() ) {
                do {
                    Translation translation = new Translation();
                    // Columns are read by position, matching the CREATE TABLE order: id,
                    // fromSentence, toSentence, fromLanguage, toLanguage, hasBookmark. An upgraded
                    // table gets hasBookmark appended last, so it is still the final column.
                    translation.setCount(cursor.getInt(0));
                    translation.setText(cursor.getString(1));
                    translation.setTranslation(cursor.getString(2));
                    translation.setSourceLanguage(Language.fromCode(cursor.getString(3)));
                    translation.setTargetLanguage(Language.fromCode(cursor.getString(4)));
                    translation.setBookmarked(cursor.getInt(5) == 1);
                    // Inserting at index 0 reverses the cursor's row order.
                    items.add(0, translation);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        }
        return items;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE histories ( id INTEGER PRIMARY KEY AUTOINCREMENT, fromSentence TEXT, toSentence TEXT, fromLanguage TEXT, toLanguage TEXT, hasBookmark INTEGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any version step and only adds hasBookmark, so existing rows become
        // unbookmarked.
        db.execSQL("ALTER TABLE histories ADD COLUMN hasBookmark INTEGER DEFAULT 0");
    }

    public void updateBookmark(Translation item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hasBookmark", item.isBookmarked() ? 1 : 0);
        db.update("histories", values, "id = ?", new String[] { String.valueOf(item.getCount()) });
        db.close();
    }
}
