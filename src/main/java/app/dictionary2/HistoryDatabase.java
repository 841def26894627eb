/*
 * Keeps the dictionary lookup history in a SQLite table with the same layout as favorites: the
 * word column joins word and translation with '|', and the other columns hold the two languages.
 * One shared helper is created lazily, and each method opens and closes its own handle. Loading
 * the entries for one source language also trims that language's history to 1000 entries by
 * deleting the surplus rows.
 */
package app.dictionary2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.util.StringSanitizer;

public class HistoryDatabase extends SQLiteOpenHelper {
    private static HistoryDatabase instance = null;

    /**
     * Created on the first call and shared afterwards.
     */
    public static HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context);
        }

        return instance;
    }

    private HistoryDatabase(Context context) {
        super(context, "DicHistoryDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dichistory ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "word TEXT, " +
                "fromLanguage TEXT, " +
                "toLanguage TEXT )"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void updateEntry(DictionaryEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // A null translation is stored as an empty part after the separator, e.g. "cat|".
        values.put("word", entry.getWord() + "|" + (entry.getTranslation() != null ? entry.getTranslation() : ""));
        values.put("fromLanguage", entry.getFromLanguage());
        values.put("toLanguage", entry.getToLanguage());

        db.update("dichistory", values, "id = ?", new String[]{String.valueOf(entry.getEntryId())});
        db.close();
    }

    public void addEntry(DictionaryEntry entry) {
        if (entry == null)
            return;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("word", entry.getWord() + "|" + (entry.getTranslation() != null ? entry.getTranslation() : ""));
        values.put("fromLanguage", entry.getFromLanguage());
        values.put("toLanguage", entry.getToLanguage());

        db.insert("dichistory", null, values);
        db.close();
    }

    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dichistory", null,null);
        db.close();
    }

    public void deleteEntries(ArrayList<DictionaryEntry> entries) {
        // A null list is ignored; each entry is deleted by its id through one open handle.
        if (entries == null)
            return;

        SQLiteDatabase db = this.getWritableDatabase();
        for(DictionaryEntry entry : entries)
            db.delete("dichistory", "id = ?", new String[] { String.valueOf(entry.getEntryId()) });

        db.close();
    }

    public void deleteEntry(DictionaryEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("dichistory", "id = ?", new String[] { String.valueOf(entry.getEntryId()) });
        db.close();
        // The flag lets a list card bound to this object hide itself on its next bind.
        entry.deleted = true;
    }

    ArrayList<DictionaryEntry> loadEntries(String prefix) {
        ArrayList<DictionaryEntry> entries = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM dichistory", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(2).startsWith(prefix)) {
                        DictionaryEntry entry = new DictionaryEntry();
                        entry.setEntryId(cursor.getInt(0));
                        String[] parts = StringSanitizer.splitByChar(cursor.getString(1), '|');
                        entry.setWord(parts[0]);
                        if (parts.length>1)
                            entry.setTranslation(parts[1]);
                        entry.setFromLanguage(cursor.getString(2));
                        entry.setToLanguage(cursor.getString(3));
                        // 1 marks an entry loaded from the history
                        entry.setSource(1);
                        // Inserting at index 0 reverses the read order, so the last row read comes
                        // first.
                        entries.add(0, entry);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        db.close();

        // Only entries matching prefix count toward the limit of 1000, and the surplus sits at the
        // end of the reversed list, which holds the rows read first; with 1003 matches the last
        // three list items are dropped and their rows deleted.
        if (entries.size()>1000) {
            ArrayList<DictionaryEntry> removes = new ArrayList<>();
            while (entries.size() > 1000) {
                removes.add(entries.get(entries.size() - 1));
                entries.remove(entries.size() - 1);
            }

            // deleteEntries opens its own handle after the one above was closed, so the dropped
            // rows leave the table as well as the returned list.
            deleteEntries(removes);
        }

        return entries;
    }
}
