/*
 * Stores phrase pairs and their categories in a local SQLite database, imports a bundled phrase
 * list into it and reads phrases back for search, random quizzes and editing. Import runs on a
 * background task that saves a resume index in preferences after each row, so an interrupted
 * import continues from the next unsaved position. A static row count is cached by getCount, kept
 * in step by addPhrase and deletePhrase, and reset to unknown when an import finishes. Most read
 * and write methods open the database and close it before returning.
 */
package app.phrase.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;

import app.setup.FilterDialogView;

import app.util.BackgroundTask;

import app.util.Prefs;

import app.listener.Analytics;
import app.listener.PhraseLoader;

public class PhrasesDbHelper extends SQLiteOpenHelper {
    /**
     * Single shared helper, created on the first getInstance call.
     */
    private static PhrasesDbHelper instance;
    /**
     * Cached number of rows in phrasesItems; -1 means not yet counted, which makes the next
     * getCount query the table.
     */
    private static long rowCount = -1;
    /**
     * Column order matches the phrasesItems schema in onCreate, so cursor index 0 is id, 1
     * sentence1, and so on up to extCol at 9.
     */
    private static final String[] COLUMNS = new String[]{"id", "sentence1", "sentence2", "langCode1",
            "langCode2", "categoryID", "hasBookmark", "isByUser", "isKnown", "extCol"};
    /**
     * Filled once by getLangCodes from a stored phrase; stays null while the table is empty.
     */
    private String[] langCodes;

    private PhrasesDbHelper(Context ctx) {
        // Opens the database file "PhrasesDB" at schema version 1 with the default cursor factory.
        super(ctx, "PhrasesDB", null, 1);
    }

    /**
     * @return PhrasesDbHelper instance.
     */
    public static PhrasesDbHelper getInstance(Context ctx) {
        // The Context from the first call is the one kept; later calls return the same helper
        // whatever context they pass.
        if (instance == null) {
            instance = new PhrasesDbHelper(ctx);
        }
        return instance;
    }

    /**
     * Orders two phrases by the sentence in the selected language: sentence1 when loadedLangID is
     * 1, otherwise sentence2, using String.compareTo, which compares UTF-16 code units and so is
     * case-sensitive.
     */
    private static int compareByLang(int loadedLangID, Phrase p1, Phrase p2) {
        String w1;
        String w2;
        if (loadedLangID == 1) {
            w1 = p1.getSentence1();
            w2 = p2.getSentence1();
        } else {
            w1 = p1.getSentence2();
            w2 = p2.getSentence2();
        }
        return w1.compareTo(w2);
    }

    private Boolean insertPhrases(String langCode1, ArrayList<Phrase> pList, int startIndex, final InsertListener listener) {
        // Picks which side of the pair matches the requested language by checking only the first
        // phrase: if its langCode1 equals langCode1 the id is 1, otherwise 2.
        final int loadedLangID = (langCode1.equals(pList.get(0).getLangCode1()) ? 1 : 2);

        // The resume index saved below refers to positions in this sorted list, so a resumed
        // import only skips the right rows if the same list sorts into the same order again.
        Collections.sort(pList, (p1, p2) -> compareByLang(loadedLangID, p1, p2));

        Boolean isSuccess = false;
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Holds an extra reference on the database for the length of the loop; the finally block
        // releases it even when an insert throws.
        writableDatabase.acquireReference();
        try {
            for (int i = startIndex; i < pList.size(); i++) {
                Phrase it = pList.get(i);
                ContentValues cv = new ContentValues();
                String lc2;
                // For id 2 the pair is swapped so that sentence1 and langCode1 always hold the
                // requested language in the table.
                if (loadedLangID == 1) {
                    cv.put("sentence1", it.getSentence1());
                    cv.put("sentence2", it.getSentence2());
                    cv.put("langCode1", it.getLangCode1());
                    lc2 = it.getLangCode2();
                } else {
                    cv.put("sentence1", it.getSentence2());
                    cv.put("sentence2", it.getSentence1());
                    cv.put("langCode1", it.getLangCode2());
                    lc2 = it.getLangCode1();
                }
                cv.put("langCode2", lc2);
                cv.put("categoryID", it.getCategoryId());
                // Imported rows always start with bookmark, known and user-added flags cleared,
                // whatever the source phrase holds.
                cv.put("hasBookmark", Integer.valueOf(0));
                cv.put("isKnown", Integer.valueOf(0));
                cv.put("isByUser", Integer.valueOf(0));
                writableDatabase.insert("phrasesItems", null, cv);
                // Reports progress on every tenth index as a percentage of the whole list; for
                // example i = 50 with 200 phrases gives 50 * 100 / 200 = 25. Since i never reaches
                // the list size, the value stays below 100.
                if (i % 10 == 0) {
                    listener.onProgress((int) (((((float) i) * 100.0f) / ((float) pList.size()))));
                }
                // Saves the next index to insert after each row, so a later importPhrases resumes
                // just after the last inserted phrase.
                Prefs.putIntPref("lastSavedPhrasesItemIndex", i + 1);
            }
            isSuccess = true;
        } catch (Exception e) {
            Analytics.logError("PhrasesDBHelper.add", e);
        } finally {
            writableDatabase.releaseReference();
        }
        return isSuccess;
    }

    private static void finishInsert(InsertListener listener, Boolean result) {
        // Records the insert result as the installed flag, clears the cached count so the next
        // getCount queries the new total, then notifies the listener.
        Prefs.setPhrasesDbInstalled(result);
        rowCount = -1;
        listener.onComplete();
    }

    private void insertCategories() {
        ArrayList<ListEntry> categoriesItems = new ArrayList<>();
        String[] categories = {"all", "general", "shopping", "travel", "meeting", "sport", "health"};
        // Starting at -1 and incrementing between setListId and the array read pairs category ids
        // -1 to 5 with names at positions 0 to 6, so "all" gets id -1, "general" 0 and "health" 5,
        // seven entries in total.
        int index = -1;
        while (index < 6) {
            ListEntry entry = new ListEntry();
            entry.setListId(index);
            index++;
            entry.setSourceLanguage(categories[index]);
            categoriesItems.add(entry);
        }

        SQLiteDatabase writableDatabase = getWritableDatabase();
        for (ListEntry entry : categoriesItems) {
            ContentValues cv = new ContentValues();
            cv.put("catID", entry.getListId());
            cv.put("nameKey", entry.getSourceLanguage());
            // The name column takes whatever target language the entry holds; this loop sets none.
            cv.put("name", entry.getTargetLanguage());
            writableDatabase.insert("categoriesItems", null, cv);
        }
        writableDatabase.close();
    }

    private void insertInBackground(ArrayList<Phrase> phrases, final String langCode, final InsertListener listener, final int startIndex) {
        // insertPhrases runs as the background work and its Boolean result is handed to
        // finishInsert.
        new BackgroundTask().execute(
                () -> this.insertPhrases(langCode, phrases, startIndex, listener),
                result -> finishInsert(listener, (Boolean) result)
        );
    }

    ArrayList searchPhrases(FilterDialogView.FilterSelection filterSelection) {
        ArrayList<Phrase> phrasesItems = new ArrayList();
        String sqlQuery = "SELECT * FROM phrasesItems";
        // A state of -1 means that filter is off; when any state is above -1 a WHERE clause is
        // built with the active conditions joined by AND. For example category -1, bookmark 1,
        // known 0 gives "SELECT * FROM phrasesItems WHERE hasBookmark=1 AND isKnown=0".
        if (filterSelection.getNoFilterState() > -1 || filterSelection.getBookmarkState() > -1 || filterSelection.getKnownState() > -1) {
            sqlQuery = sqlQuery + " WHERE";
            if (filterSelection.getNoFilterState() > -1) {
                // The no-filter state is used as the category id to match.
                sqlQuery = sqlQuery + " categoryID=" + filterSelection.getNoFilterState();

                if (filterSelection.getBookmarkState() > -1) {
                    sqlQuery = sqlQuery + " AND hasBookmark=" + filterSelection.getBookmarkState();
                    if (filterSelection.getKnownState() > -1)
                        sqlQuery = sqlQuery + " AND isKnown=" + filterSelection.getKnownState();
                } else {
                    if (filterSelection.getKnownState() > -1)
                        sqlQuery = sqlQuery + " AND isKnown=" + filterSelection.getKnownState();
                }
            } else if (filterSelection.getBookmarkState() > -1) {
                sqlQuery = sqlQuery + " hasBookmark=" + filterSelection.getBookmarkState();
                if (filterSelection.getKnownState() > -1)
                    sqlQuery = sqlQuery + " AND isKnown=" + filterSelection.getKnownState();
            } else {
                // Reached only when the category and bookmark states are both -1, so the known
                // state must be the active one.
                sqlQuery = sqlQuery + " isKnown=" + filterSelection.getKnownState();
            }
        }

        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sqlQuery, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Phrase phraseItem = new Phrase();
                    // Reads columns by position in schema order; extCol at index 9 is not read.
                    phraseItem.setId(cursor.getInt(0));
                    phraseItem.setSentence1(cursor.getString(1));
                    phraseItem.setSentence2(cursor.getString(2));
                    phraseItem.setLangCode1(cursor.getString(3));
                    phraseItem.setLangCode2(cursor.getString(4));
                    phraseItem.setCategoryId(cursor.getInt(5));
                    phraseItem.setBookmark(cursor.getInt(6) == 1);
                    phraseItem.setByUser(cursor.getInt(7) == 1);
                    phraseItem.setKnown(cursor.getInt(8) == 1);
                    phrasesItems.add(phraseItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        readableDatabase.close();
        return phrasesItems;
    }

    long getCount() {
        // Row count is cached after the first query
        if (rowCount < 0) {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            rowCount = DatabaseUtils.queryNumEntries(readableDatabase, "phrasesItems");
            readableDatabase.close();
        }
        return rowCount;
    }

    public String[] getLangCodes() {
        // Derives the language pair from one random row, on the premise that all rows share it; if
        // no row exists nothing is cached and the next call tries again.
        if (langCodes == null) {
            Phrase phrase = this.getRandomPhrase();
            if (phrase != null) {
                langCodes = new String[]{phrase.getLangCode1(), phrase.getLangCode2()};
            }
        }
        return langCodes;
    }

    public Phrase getRandomPhrase() {
        // Picks one row at random over the whole table; the method returns null when the table has
        // no rows.
        String sqlQuery = "SELECT * FROM " + "phrasesItems" + " ORDER BY RANDOM()" + " LIMIT " + 1;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sqlQuery, null);
        Phrase phraseItem = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                phraseItem = new Phrase();
                phraseItem.setId(cursor.getInt(0));
                phraseItem.setSentence1(cursor.getString(1));
                phraseItem.setSentence2(cursor.getString(2));
                phraseItem.setLangCode1(cursor.getString(3));
                phraseItem.setLangCode2(cursor.getString(4));
                phraseItem.setCategoryId(cursor.getInt(5));
                phraseItem.setBookmark(cursor.getInt(6) == 1);
                phraseItem.setByUser(cursor.getInt(7) == 1);
                phraseItem.setKnown(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        readableDatabase.close();
        return phraseItem;
    }

    public ArrayList getRandomPhrases(int count, int itemsCount, int catID, boolean isKnown) {
        // Selects up to count random rows in the given category with the given known flag.
        String sqlQuery = "SELECT * FROM " + "phrasesItems" + " WHERE" + " categoryID=" + catID +
                " AND " + "isKnown" + "=" + (isKnown ? 1 : 0) +
                " ORDER BY RANDOM()" + " LIMIT " + count;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(sqlQuery, null);
        ArrayList<Phrase> phrases = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Phrase phraseItem = new Phrase();
                    phraseItem.setId(cursor.getInt(0));
                    phraseItem.setSentence1(cursor.getString(1));
                    phraseItem.setSentence2(cursor.getString(2));
                    phraseItem.setLangCode1(cursor.getString(3));
                    phraseItem.setLangCode2(cursor.getString(4));
                    phraseItem.setCategoryId(cursor.getInt(5));
                    phraseItem.setBookmark(cursor.getInt(6) == 1);
                    phraseItem.setByUser(cursor.getInt(7) == 1);
                    phraseItem.setKnown(cursor.getInt(8) == 1);
                    phrases.add(phraseItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        readableDatabase.close();
        // Pads the result up to itemsCount with random rows from the whole table, ignoring
        // category and known flag; for example count 4 with only 2 matching rows and itemsCount 4
        // adds 2 such rows.
        while (phrases.size() < itemsCount) {
            phrases.add(this.getRandomPhrase());
        }
        return phrases;
    }

    public void importPhrases(Context ctx, String lang, InsertListener listener) {
        ArrayList<Phrase> phraseItems = PhraseLoader.getInstance().loadPhrases(ctx, lang);
        // An empty phrase list stops the import with a RuntimeException before anything is
        // written.
        if (phraseItems.size() <= 0) {
            throw new RuntimeException("Phrases count cannot be zero!");
        }

        // Resumes from the index saved by insertPhrases, or from 0 on a first import.
        int lastInsertIndex = Prefs.getIntPref("lastSavedPhrasesItemIndex", 0);
        // Categories are inserted only once; the preference flag is set after they are written so
        // later imports skip them.
        if (!Prefs.getBooleanPref("isPhrasesCatsInstalled", false)) {
            this.insertCategories();
            Prefs.putBooleanPref("isPhrasesCatsInstalled", true);
        }
        this.insertInBackground(phraseItems, lang, listener, lastInsertIndex);
    }

    /**
     * Rewrites every column except id and extCol for the row whose id matches the phrase.
     */
    void updatePhrase(Phrase phrase) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sentence1", phrase.getSentence1());
        cv.put("sentence2", phrase.getSentence2());
        cv.put("langCode1", phrase.getLangCode1());
        cv.put("langCode2", phrase.getLangCode2());
        cv.put("categoryID", phrase.getCategoryId());
        cv.put("hasBookmark", Integer.valueOf(phrase.hasBookmark() ? 1 : 0));
        cv.put("isByUser", Integer.valueOf(phrase.isByUser() ? 1 : 0));
        cv.put("isKnown", Integer.valueOf(phrase.isKnown() ? 1 : 0));
        db.update("phrasesItems", cv, " id = ?", new String[]{String.valueOf(phrase.getId())});
        db.close();
    }

    public void addPhrase(Phrase phrase) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sentence1", phrase.getSentence1());
        cv.put("sentence2", phrase.getSentence2());
        cv.put("langCode1", phrase.getLangCode1());
        cv.put("langCode2", phrase.getLangCode2());
        cv.put("categoryID", phrase.getCategoryId());
        cv.put("hasBookmark", Integer.valueOf(phrase.hasBookmark() ? 1 : 0));
        cv.put("isByUser", Integer.valueOf(phrase.isByUser() ? 1 : 0));
        cv.put("isKnown", Integer.valueOf(phrase.isKnown() ? 1 : 0));
        db.insert("phrasesItems", null, cv);
        db.close();

        // The cache is bumped only when already known; while it is -1 the next getCount queries
        // the table and counts the new row there.
        if (rowCount >= 0) rowCount++;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here must stay in step with COLUMNS and with the cursor index reads in the
        // query methods.
        db.execSQL("CREATE TABLE phrasesItems ( id INTEGER PRIMARY KEY AUTOINCREMENT, sentence1 TEXT, sentence2 TEXT, langCode1 TEXT, langCode2 TEXT, categoryID INTEGER, hasBookmark INTEGER, isByUser INTEGER, isKnown INTEGER, extCol INTEGER )");
        db.execSQL("CREATE TABLE categoriesItems ( id INTEGER PRIMARY KEY AUTOINCREMENT, catID INTEGER, nameKey TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Delete a phrase from the DataBase
     */
    boolean deletePhrase(Phrase phrase) {
        // Deletion is refused while fewer than 200 phrases are stored
        if (this.getCount() < 200) {
            // Returning false leaves the table unchanged and tells the caller nothing was removed.
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.delete("phrasesItems", "id = ?", new String[]{String.valueOf(phrase.getId())});
        db.close();

        // getCount above has filled the cache, so decrementing keeps it matching the table.
        rowCount--;

        return true;
    }

    public Phrase getPhrase(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Looks up a single row by id with a bound argument; the method returns null when no row
        // has that id.
        Cursor cursor = db.query("phrasesItems", COLUMNS, " id = ?", new String[]{String.valueOf(id)}, null, null, null, null);
        Phrase phraseItem = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                phraseItem = new Phrase();
                phraseItem.setId(cursor.getInt(0));
                phraseItem.setSentence1(cursor.getString(1));
                phraseItem.setSentence2(cursor.getString(2));
                phraseItem.setLangCode1(cursor.getString(3));
                phraseItem.setLangCode2(cursor.getString(4));
                phraseItem.setCategoryId(cursor.getInt(5));
                phraseItem.setBookmark(cursor.getInt(6) == 1);
                phraseItem.setByUser(cursor.getInt(7) == 1);
                phraseItem.setKnown(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        db.close();
        return phraseItem;
    }

    ArrayList getCategories() {
        ArrayList<ListEntry> categories = new ArrayList();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT * FROM categoriesItems", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ListEntry entry = new ListEntry();
                    // Maps the table row back into the fields insertCategories used: id to item
                    // index, catID to list id, nameKey to source language and name to target
                    // language.
                    entry.setItemIndex(cursor.getInt(0));
                    entry.setListId(cursor.getInt(1));
                    entry.setSourceLanguage(cursor.getString(2));
                    entry.setTargetLanguage(cursor.getString(3));
                    categories.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        readableDatabase.close();
        return categories;
    }

    /**
     * Receives import callbacks: onProgress with a percentage from insertPhrases, and onComplete
     * from finishInsert after the installed flag and count cache are updated.
     */
    interface InsertListener {
        void onProgress(int progress);
        void onComplete();
    }
}
