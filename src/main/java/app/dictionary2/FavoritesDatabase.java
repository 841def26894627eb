/*
 * Stores favorite dictionary entries in a SQLite table and turns its rows back into entry objects.
 * The word column holds the word and its translation joined by '|', which the readers split and
 * the writers build again; the other two columns hold the languages. One shared helper is created
 * lazily, and each method opens the database and closes the handle it got before returning. Reads
 * pick random rows, look up one id, test whether a word is saved, or load all rows for one source
 * language.
 */
package app.dictionary2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.util.StringSanitizer;

public class FavoritesDatabase extends SQLiteOpenHelper {
    /**
     * Shared helper, created on the first getInstance call and returned on all later ones.
     */
    private static FavoritesDatabase instance = null;
    public static FavoritesDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FavoritesDatabase(context);
        }

        return instance;
    }

    private FavoritesDatabase(Context context) {
        super(context, "FavoritesDB", null, 1);
    }

    /**
     * Column order matches the table: index 0 is the id, 1 the joined word and translation, 2 the
     * source language and 3 the target language; the SELECT * readers rely on the same order.
     */
    private static final String[] columns = new String[] {
            "id", "word", "fromLanguage", "toLanguage"
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "word TEXT, " +
                "fromLanguage TEXT, " +
                "toLanguage TEXT )"
        );
    }

    /**
     * The helper is opened with version 1, so this runs only if that number is raised, and it then
     * leaves the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public boolean isFavorite(String fromLang, String word) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches rows whose stored text begins with the word followed by '|', so "cat" matches
        // "cat|Katze" but not "catch|fangen"; each match is then checked for a source language
        // that starts with fromLang.
        Cursor cursor = db.query("favorites", columns, "word LIKE ?",
                new String[] { word + "|%" }, null, null, null, null);
        if (cursor == null) {
            db.close();
            return false;
        }

        if (cursor.moveToFirst()) {
            do {
                // Returns as soon as one row qualifies, after closing the cursor and the database.
                if (cursor.getString(2).startsWith(fromLang)) {
                    cursor.close();
                    db.close();
                    return true;
                }
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return false;
    }

    public DictionaryEntry getRandomEntry() {
        DictionaryEntry entry = null;
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite's RANDOM() ordering with LIMIT 1 picks one row at random; the method returns null
        // when the table is empty.
        Cursor cursor = db.rawQuery("SELECT * FROM favorites ORDER BY RANDOM() LIMIT 1", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entry = new DictionaryEntry();
                entry.setEntryId(cursor.getInt(0));
                // A stored "cat|Katze" gives the word "cat" and the translation "Katze"; when only
                // one part comes back, the translation stays null.
                String[] parts = StringSanitizer.splitByChar(cursor.getString(1), '|');
                entry.setWord(parts[0]);
                if (parts.length>1)
                    entry.setTranslation(parts[1]);
                entry.setFromLanguage(cursor.getString(2));
                entry.setToLanguage(cursor.getString(3));
            }

            cursor.close();
        }
        db.close();

        return entry;
    }

    public ArrayList<DictionaryEntry> getRandomEntries(int amount) {
        // amount goes straight into the LIMIT clause, so up to that many distinct rows come back
        // in random order, and fewer when the table is smaller.
        String query = "SELECT * FROM favorites ORDER BY RANDOM() LIMIT " + amount;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        ArrayList<DictionaryEntry> entries = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    DictionaryEntry entry = new DictionaryEntry();
                    entry.setEntryId(cursor.getInt(0));
                    String[] parts = StringSanitizer.splitByChar(cursor.getString(1), '|');
                    entry.setWord(parts[0]);
                    if (parts.length>1)
                        entry.setTranslation(parts[1]);
                    entry.setFromLanguage(cursor.getString(2));
                    entry.setToLanguage(cursor.getString(3));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        db.close();

        return entries;
    }

    public DictionaryEntry findById(int entryId) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns null when no row has this id.
        Cursor cursor = db.query("favorites", columns, " id = ?",
                new String[] { String.valueOf(entryId) }, null, null, null, null);

        DictionaryEntry entry = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entry = new DictionaryEntry();
                entry.setEntryId(cursor.getInt(0));
                String[] parts = StringSanitizer.splitByChar(cursor.getString(1), '|');
                entry.setWord(parts[0]);
                if (parts.length>1)
                    entry.setTranslation(parts[1]);
                entry.setFromLanguage(cursor.getString(2));
                entry.setToLanguage(cursor.getString(3));
            }

            cursor.close();
        }
        db.close();

        return entry;
    }

    public void updateEntry(DictionaryEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // A null translation is stored as an empty part, e.g. "cat|", so the separator that
        // isFavorite's pattern needs is always present.
        values.put("word", entry.getWord() + "|" + (entry.getTranslation() != null ? entry.getTranslation() : ""));
        values.put("fromLanguage", entry.getFromLanguage());
        values.put("toLanguage", entry.getToLanguage());

        // The row is found by entryId, so the entry must carry the id it was read with.
        db.update("favorites", values, "id = ?", new String[]{String.valueOf(entry.getEntryId())});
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

        // The id returned by insert is not kept, so the entry's entryId is unchanged.
        db.insert("favorites", null, values);
        db.close();
    }

    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("favorites", null,null);
        db.close();
    }

    public void deleteEntry(DictionaryEntry entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("favorites", "id = ?", new String[] { String.valueOf(entry.getEntryId()) });
        db.close();
        // Flagging the object lets an adapter that shows it hide the card on its next bind without
        // reloading.
        entry.deleted = true;
    }

    private static int compareByWord(DictionaryEntry left, DictionaryEntry right) {
        // String.compareTo orders by character code, so uppercase words sort before lowercase
        // ones, e.g. "Zebra" before "apple".
        return left.getWord().compareTo(right.getWord());
    }

    public ArrayList<DictionaryEntry> loadEntries(String prefix, boolean sortByWord) {
        ArrayList<DictionaryEntry> entries = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM favorites", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Only rows whose source language begins with prefix are kept.
                    if (cursor.getString(2).startsWith(prefix)) {
                        DictionaryEntry entry = new DictionaryEntry();
                        entry.setEntryId(cursor.getInt(0));
                        String[] parts = StringSanitizer.splitByChar(cursor.getString(1), '|');
                        entry.setWord(parts[0]);
                        if (parts.length>1)
                            entry.setTranslation(parts[1]);
                        entry.setFromLanguage(cursor.getString(2));
                        entry.setToLanguage(cursor.getString(3));
                        // -1 marks an entry loaded from the favorites
                        entry.setSource(-1);
                        // Inserting at index 0 reverses the order in which rows come back, so when
                        // sorting is off the list runs from the last row read to the first.
                        entries.add(0, entry);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        db.close();

        // When sortByWord is true, word order replaces the reversed read order.
        if (sortByWord)
            Collections.sort(entries, (left, right) ->compareByWord(left, right));

        return entries;
    }
}
