/*
 * Stores training word pairs in a single SQLite table and serves them to training and quiz
 * screens. Every read method maps a cursor row to a TrainingItem by column position, so the column
 * order set in onCreate and the COLUMNS array must stay fixed. A static row-count cache and a
 * per-instance language-code cache sit beside the database, and inserts reset or adjust the count.
 * Bulk loading runs insertItems on a BackgroundTask and saves the next index to Prefs after each
 * row, so a later loadItems call resumes where it stopped. notifyResult then reports the outcome.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratenix.dictionarylibrary.test.QuizQuestion;

import java.util.ArrayList;

import app.dictionary.Dictionary;
import app.base.BaseScreen;
import app.listener.Analytics;
import app.listener.PhraseLoader;
import app.setup.FilterDialogView;

import app.util.BackgroundTask;

import app.util.Prefs;

public class TrainingDbHelper extends SQLiteOpenHelper
{
    /**
     * The single shared helper; the constructor is private, so getInstance is the way to obtain
     * one.
     */
    private static TrainingDbHelper instance;

    /**
     * Creates the helper on the first call and returns that same object afterwards; the context
     * passed on later calls is ignored.
     */
    public static TrainingDbHelper getInstance(Context context)
    {
        if (instance == null) {
            instance = new TrainingDbHelper(context);
        }

        return instance;
    }

    /**
     * Cached number of rows; -1 means unknown and makes getRowCount query the table again. It is
     * static, so it outlives any one instance.
     */
    private static long rowCount=-1;
    /**
     * Column names in table order; index n here is also cursor index n in every SELECT * read, and
     * the same indices key the ContentValues on writes.
     */
    private static final String[] COLUMNS = {"id","word1","word2","langCode1","langCode2","askingCount","correctCount","memorized","hasBookmark"};

    /**
     * Source and target language codes, filled once by getLanguageCodes and not refreshed
     * afterwards.
     */
    private String[] languageCodes;

    /**
     * Inserts the list from startIndex to its end and returns true only if the whole loop
     * completes without throwing. An exception stops the loop and is logged; earlier rows stay in
     * place and the saved index points at the row that failed.
     */
    private Boolean insertItems(int startIndex, ArrayList<TrainingItem> workingList)
    {
        Boolean flag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        db.acquireReference();
        try {
            for (int x=startIndex; x<workingList.size(); x++)
            {
                TrainingItem item = workingList.get(x);
                ContentValues values = new ContentValues();
                values.put(COLUMNS[1], item.getWord1());
                values.put(COLUMNS[2], item.getWord2());
                values.put(COLUMNS[3], item.getLangCode1());
                values.put(COLUMNS[4], item.getLangCode2());
                values.put(COLUMNS[5], item.getAskingCount());
                values.put(COLUMNS[6], item.getCorrectCount());
                values.put(COLUMNS[7], item.isMemorized() ? 1:0);
                values.put(COLUMNS[8], item.isBookmarked() ? 1:0);
                db.insert("trainingItems", null, values);
                // remember progress so an interrupted import can resume from here
                Prefs.putIntPref("lastSavedTrainingItemIndex", x+1);
            }

            flag = true;
        }
        catch (Exception e)
        {
            Analytics.logError("TrainingDBHelper.getLangCodes", e);
        }
        // The database is closed whether or not the loop failed. The row cache is cleared because
        // the number of rows added is not tracked.
        db.close();
        rowCount = -1;
        return flag;
    }

    /**
     * Runs insertItems off the calling thread and hands its Boolean result to notifyResult, which
     * records the install state and calls back.
     */
    private void insertInBackground(final ArrayList<TrainingItem> workingList, final BackgroundTask.Callback callback, final int startIndex)
    {
        BackgroundTask task = new BackgroundTask();

        task.execute(
                () -> insertItems(startIndex, workingList),
                result -> notifyResult(callback, (Boolean)result)
        );
    }

    /**
     * Returns every row matching the selection. A state of -1 leaves its column unfiltered, any
     * other value is compared for equality, and the active conditions are joined with AND.
     */
    public ArrayList<TrainingItem> queryItems(FilterDialogView.FilterSelection selection)
    {
        ArrayList<TrainingItem> filteredItems = new ArrayList<>();

        String query = "SELECT * FROM trainingItems";
        // Example: no-filter state -1, bookmark 1 and known 0 build "SELECT * FROM trainingItems
        // WHERE hasBookmark=1 AND memorized=0"; with all three at -1, no WHERE is added and the
        // whole table comes back.
        if (selection.getNoFilterState() > -1 || selection.getBookmarkState() > -1 || selection.getKnownState() > -1)
        {
            query = query + " WHERE";
            if (selection.getNoFilterState() > -1)
            {
                // The no-filter state is matched against the correctCount column.
                query = query + " correctCount=" + selection.getNoFilterState();
                if (selection.getBookmarkState() > -1) {
                    query = query + " AND hasBookmark=" + selection.getBookmarkState();
                }
                if (selection.getKnownState() > -1) {
                    query = query + " AND memorized=" + selection.getKnownState();
                }
            }
            else
            {
                if (selection.getBookmarkState() > -1)
                {
                    query = query + " hasBookmark=" + selection.getBookmarkState();
                    if (selection.getKnownState() > -1) {
                        query = query + " AND memorized=" + selection.getKnownState();
                    }
                }
                else
                {
                    // Reached only when the first two states are -1, so the outer condition
                    // guarantees that the known state is set here.
                    query = query + " memorized=" + selection.getKnownState();
                }
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TrainingItem item = new TrainingItem();
                    item.setId(cursor.getInt(0));
                    item.setWord1(cursor.getString(1));
                    item.setWord2(cursor.getString(2));
                    item.setLangCode1(cursor.getString(3));
                    item.setLangCode2(cursor.getString(4));
                    item.setAskingCount(cursor.getInt(5));
                    item.setCorrectCount(cursor.getInt(6));
                    item.setMemorized(cursor.getInt(7) == 1);
                    item.setBookmarked(cursor.getInt(8) == 1);
                    filteredItems.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();

        return filteredItems;
    }

    /**
     * Counts by loading the matching rows into a cursor and reading its size; memorized is stored
     * as 1 or 0.
     */
    public int countByCorrectAndMemorized(int correctCount, boolean memorized)
    {
        String query = "SELECT * FROM trainingItems WHERE correctCount="+correctCount+" AND memorized="+(memorized ? "1":"0");
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Package-private row count. It queries the table only when the cache is negative and reuses
     * the value until insertItems resets it or addItem and removeItem adjust it.
     */
    long getRowCount()
    {
        if (rowCount < 0)
        {
            SQLiteDatabase db = this.getReadableDatabase();
            rowCount = DatabaseUtils.queryNumEntries(db,"trainingItems");
            db.close();
        }

        return rowCount;
    }

    /**
     * Takes the language pair from any stored row. On an empty table it falls back to the ad
     * provider's source and target languages, and either result is cached on this instance.
     */
    public String[] getLanguageCodes()
    {
        if (languageCodes == null) {
            TrainingItem item = this.getRandomItem();
            if (item != null) {
                languageCodes = new String[]{item.getLangCode1(), item.getLangCode2()};
            } else {
                languageCodes = new String[]{BaseScreen.getAdProvider().getSourceLanguage().getCode(), BaseScreen.getAdProvider().getTargetLanguage().getCode()};
            }
        }

        return languageCodes;
    }

    /**
     * Picks one row at random through SQLite's ORDER BY RANDOM(); returns null when the table is
     * empty.
     */
    public TrainingItem getRandomItem()
    {
        TrainingItem item = null;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM trainingItems ORDER BY RANDOM() LIMIT 1";
        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                item = new TrainingItem();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setBookmarked(cursor.getInt(8) == 1);
            }

            cursor.close();
        }
        db.close();

        return item;
    }

    /**
     * A negative correctCount skips filtering. Otherwise the first of the randomly ordered matches
     * is used, and when nothing matches it falls back to any random row, so null comes back only
     * for an empty table.
     */
    public TrainingItem getRandomItemFiltered(int correctCount, boolean memorized, int maxAskingCount) {
        if (correctCount < 0) {
            return getRandomItem();
        }

        // askingCount must be strictly below maxAskingCount; a ceiling of 3 admits rows asked 0, 1
        // or 2 times.
        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0") + " AND askingCount<" + maxAskingCount + " ORDER BY RANDOM()";

        SQLiteDatabase db = this.getReadableDatabase();
        TrainingItem item = null;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new TrainingItem();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setBookmarked(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        db.close();

        if (item != null) {
            return item;
        }
        return getRandomItem();
    }

    /**
     * Returns up to count distinct rows in random order, or fewer when the table holds fewer.
     */
    public ArrayList<TrainingItem> getRandomItems(int count)
    {
        ArrayList<TrainingItem> items = new ArrayList<>();

        String query = "SELECT * FROM trainingItems ORDER BY RANDOM() LIMIT " + count;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do {
                    TrainingItem item = new TrainingItem();
                    item.setId(cursor.getInt(0));
                    item.setWord1(cursor.getString(1));
                    item.setWord2(cursor.getString(2));
                    item.setLangCode1(cursor.getString(3));
                    item.setLangCode2(cursor.getString(4));
                    item.setAskingCount(cursor.getInt(5));
                    item.setCorrectCount(cursor.getInt(6));
                    item.setMemorized(cursor.getInt(7) == 1);
                    item.setBookmarked(cursor.getInt(8) == 1);

                    items.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        db.close();

        return items;
    }

    /**
     * Takes up to minCount rows from the correctCount/memorized bucket, then tops the list up with
     * unfiltered random rows until it reaches paddedSize. Padding rows are not checked against
     * those already taken, so the list may hold a row more than once.
     */
    public ArrayList<TrainingItem> getRandomItemsPadded(int minCount, int paddedSize, int correctCount, boolean memorized)
    {
        ArrayList<TrainingItem> items = new ArrayList<>();

        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0") + " ORDER BY RANDOM() LIMIT " + minCount;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                do {
                    TrainingItem item = new TrainingItem();
                    item.setId(cursor.getInt(0));
                    item.setWord1(cursor.getString(1));
                    item.setWord2(cursor.getString(2));
                    item.setLangCode1(cursor.getString(3));
                    item.setLangCode2(cursor.getString(4));
                    item.setAskingCount(cursor.getInt(5));
                    item.setCorrectCount(cursor.getInt(6));
                    item.setMemorized(cursor.getInt(7) == 1);
                    item.setBookmarked(cursor.getInt(8) == 1);

                    items.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        db.close();

        // Example: minCount 5, paddedSize 10 and three matches make the loop ask for 7 random
        // rows; on an 8-row table it gets 7 and stops at 10. It exits early only when a padding
        // query returns nothing, that is, on an empty table.
        if (items.size() < paddedSize) {
            while (items.size() < paddedSize) {
                ArrayList<TrainingItem> padded = this.getRandomItems(paddedSize - items.size());
                if (padded.isEmpty()) break;
                items.addAll(padded);
            }
        }
        return items;
    }

    /**
     * Uses the same bucket query as getRandomItemsPadded plus an askingCount ceiling, and pads
     * with unfiltered random rows up to minCount itself.
     */
    public ArrayList<TrainingItem> getRandomItemsByCorrect(int minCount, int correctCount, boolean memorized, int maxAskingCount) {
        ArrayList<TrainingItem> items = new ArrayList<>();
        String query = "SELECT * FROM trainingItems WHERE correctCount=" + correctCount + " AND memorized=" + (memorized ? "1" : "0") + " AND askingCount<" + maxAskingCount + " ORDER BY RANDOM() LIMIT " + minCount;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TrainingItem item = new TrainingItem();
                    item.setId(cursor.getInt(0));
                    item.setWord1(cursor.getString(1));
                    item.setWord2(cursor.getString(2));
                    item.setLangCode1(cursor.getString(3));
                    item.setLangCode2(cursor.getString(4));
                    item.setAskingCount(cursor.getInt(5));
                    item.setCorrectCount(cursor.getInt(6));
                    item.setMemorized(cursor.getInt(7) == 1);
                    item.setBookmarked(cursor.getInt(8) == 1);
                    items.add(item);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        db.close();

        if (items.size() < minCount) {
            while (items.size() < minCount) {
                ArrayList<TrainingItem> padded = this.getRandomItems(minCount - items.size());
                if (padded.isEmpty()) break;
                items.addAll(padded);
            }
        }
        return items;
    }

    /**
     * Appends source items whose id is not yet in target and stops once target holds limit items.
     * Comparison is by id, so the same row fetched by two queries counts once.
     */
    private static void addDistinct(ArrayList<TrainingItem> target, ArrayList<TrainingItem> source, int limit) {
        for (TrainingItem candidate : source) {
            if (target.size() >= limit) return;
            boolean present = false;
            for (TrainingItem existing : target) {
                if (existing.getId() == candidate.getId()) {
                    present = true;
                    break;
                }
            }
            if (!present) target.add(candidate);
        }
    }

    /**
     * Builds one question from choiceCount + 1 distinct rows: one row is picked at random as the
     * correct one, and the matching words of the others become the wrong choices. choiceCount is
     * also passed as the askingCount ceiling of the first query.
     */
    public QuizQuestion getQuizQuestion(String languageCode, int correctCount, boolean memorized, int choiceCount) {
        int needed = choiceCount + 1;
        ArrayList<TrainingItem> pool = new ArrayList<>();
        addDistinct(pool, this.getRandomItemsByCorrect(needed, correctCount, memorized, choiceCount), needed);
        // Tops the pool up with unfiltered random rows and stops when a round adds no new id. That
        // happens once every row is already in the pool, or by chance when all drawn rows repeat.
        while (pool.size() < needed) {
            int before = pool.size();
            addDistinct(pool, this.getRandomItems(needed), needed);
            if (pool.size() == before) break;
        }

        ArrayList<String> choices = new ArrayList<>(choiceCount);
        TrainingItem correctItem = pool.get(Dictionary.RANDOM.nextInt(pool.size()));
        String question;
        String answer;

        // When the requested language is the row's first language, the question shows word2 and
        // the choices are word1 values; otherwise the roles swap. For example, languageCode "de"
        // with langCode1 "de" asks word2 and expects word1.
        if (languageCode.equals(correctItem.getLangCode1())) {
            question = correctItem.getWord2();
            answer = correctItem.getWord1();
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i).getId() != correctItem.getId()) {
                    choices.add(pool.get(i).getWord1());
                }
            }
        } else {
            question = correctItem.getWord1();
            answer = correctItem.getWord2();
            for (int i = 0; i < pool.size(); i++) {
                if (pool.get(i).getId() != correctItem.getId()) {
                    choices.add(pool.get(i).getWord2());
                }
            }
        }

        // The array has choiceCount slots. When the pool is short, for example two rows in the
        // table with choiceCount 3, only one wrong choice is filled and the remaining slots stay
        // null.
        return new QuizQuestion(question, answer, choices.toArray(new String[choiceCount]), correctItem.getId());
    }

    /**
     * Requires a non-empty list from PhraseLoader and throws otherwise. Inserting starts at the
     * index saved by insertItems (0 on a first run), so an interrupted load continues after the
     * rows already saved.
     */
    public void loadItems(Context context, final BackgroundTask.Callback callback)
    {
        ArrayList<TrainingItem> workingList = PhraseLoader.getInstance().getTrainingItems(context, 0, 5000);

        if (workingList.size() <= 0)
        {
            throw new RuntimeException("TrainingItems count cannot be zero!");
        }

        this.insertInBackground(workingList, callback, Prefs.getIntPref("lastSavedTrainingItemIndex", 0));
    }

    /**
     * Inserts one row. The cached count is incremented only when already known, since an unknown
     * cache is recounted on the next getRowCount.
     */
    public void addItem(TrainingItem item)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], item.getWord1());
        values.put(COLUMNS[2], item.getWord2());
        values.put(COLUMNS[3], item.getLangCode1());
        values.put(COLUMNS[4], item.getLangCode2());
        values.put(COLUMNS[5], item.getAskingCount());
        values.put(COLUMNS[6], item.getCorrectCount());
        values.put(COLUMNS[7], item.isMemorized() ? 1:0);
        values.put(COLUMNS[8], item.isBookmarked() ? 1:0);

        db.insert("trainingItems", null, values);
        db.close();
        if (rowCount >= 0)
        {
            rowCount++;
        }
    }

    /**
     * Overwrites every stored column of the row whose id matches the item's; the id itself serves
     * only as the key.
     */
    public void updateItem(TrainingItem item)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], item.getWord1());
        values.put(COLUMNS[2], item.getWord2());
        values.put(COLUMNS[3], item.getLangCode1());
        values.put(COLUMNS[4], item.getLangCode2());
        values.put(COLUMNS[5], item.getAskingCount());
        values.put(COLUMNS[6], item.getCorrectCount());
        values.put(COLUMNS[7], item.isMemorized() ? 1:0);
        values.put(COLUMNS[8], item.isBookmarked() ? 1:0);

        db.update("trainingItems", values, " id = ?", new String[]{String.valueOf(item.getId())});
        db.close();
    }

    /**
     * Refuses to delete while the table holds fewer than 1000 rows and reports this with false.
     * getRowCount runs first, so the cache is known before it is decremented.
     */
    public boolean removeItem(TrainingItem item)
    {
        if (this.getRowCount() < 1000)
        {
            return false;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        db.delete("trainingItems", "id = ?", new String[] {String.valueOf(item.getId())});

        db.close();
        rowCount--;

        return true;
    }

    /**
     * Deletes all rows with the given correct count; a count of 0 is ignored and removes nothing.
     */
    public void deleteByCorrectCount(int correctCount)
    {
        if (correctCount == 0) {
            return;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("trainingItems", "correctCount = ?", new String[] {String.valueOf(correctCount)});
        db.close();
    }

    /**
     * Looks for the word on either side of a pair together with that side's language code. In
     * SQLite, LIKE without wildcards compares ASCII case-insensitively, and any % or _ in the word
     * acts as a wildcard. A correctCount of -1 accepts any match; any other value needs a matching
     * row with that exact correctCount.
     */
    public boolean itemExists(String languageCode, String word, int correctCount) {
        String cleanWord = word;
        String query = "SELECT correctCount FROM trainingItems WHERE (word1 LIKE ? AND langCode1 LIKE ?) OR (word2 LIKE ? AND langCode2 LIKE ?)";
        boolean exists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{cleanWord, languageCode, cleanWord, languageCode});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // -1 means any correct count matches
                if (correctCount != -1) {
                    do {

                        if (correctCount == cursor.getInt(0)) {
                            exists = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                } else {
                    exists = true;
                }
            }
            cursor.close();
        }
        db.close();

        return exists;
    }

    /**
     * Fetches by primary key; returns null when no row has that id.
     */
    public TrainingItem getItemById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        TrainingItem item = null;
        Cursor cursor = db.query("trainingItems", COLUMNS, " id = ?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new TrainingItem();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setBookmarked(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        db.close();
        return item;
    }

    /**
     * Searches only the first side of each pair and returns the first match, or null.
     */
    public TrainingItem findItemByWord(String languageCode, String word) {
        String cleanWord = word;
        String query = "SELECT * FROM trainingItems WHERE word1 LIKE ? AND langCode1 LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();
        TrainingItem item = null;
        Cursor cursor = db.rawQuery(query, new String[]{cleanWord, languageCode});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new TrainingItem();
                item.setId(cursor.getInt(0));
                item.setWord1(cursor.getString(1));
                item.setWord2(cursor.getString(2));
                item.setLangCode1(cursor.getString(3));
                item.setLangCode2(cursor.getString(4));
                item.setAskingCount(cursor.getInt(5));
                item.setCorrectCount(cursor.getInt(6));
                item.setMemorized(cursor.getInt(7) == 1);
                item.setBookmarked(cursor.getInt(8) == 1);
            }
            cursor.close();
        }
        db.close();
        return item;
    }

    /**
     * Opens the database "TrainingDB" at schema version 2; raising the version makes existing
     * installs run onUpgrade.
     */
    private TrainingDbHelper(Context context)
    {
        super(context, "TrainingDB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The column order here must match COLUMNS and the cursor indices used by the read
        // methods.
        String CREATE_TABLE = "CREATE TABLE "+ "trainingItems" +" ( "+COLUMNS[0]+" INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMNS[1]+" TEXT, "+COLUMNS[2]+" TEXT, "+COLUMNS[3]+" TEXT, "+COLUMNS[4]+" TEXT, "+COLUMNS[5]+" INTEGER, "+COLUMNS[6]+" INTEGER, "+COLUMNS[7]+" INTEGER "+", "+COLUMNS[8]+" INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Runs when the stored version is older and adds the hasBookmark column with default 0.
     * Appending it last keeps cursor index 8 pointing at it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        String ALTER_TBL = "ALTER TABLE trainingItems ADD COLUMN "+COLUMNS[8]+" INTEGER DEFAULT 0";
        db.execSQL(ALTER_TBL);
    }

    /**
     * Stores whether the load succeeded in Prefs before notifying, so the flag is set even when
     * there is no callback.
     */
    private static void notifyResult(BackgroundTask.Callback callback, Boolean result)
    {
        Prefs.setTrainingDbInstalled(result);

        if(callback != null){
            callback.onResult(result);
        }
    }
}
