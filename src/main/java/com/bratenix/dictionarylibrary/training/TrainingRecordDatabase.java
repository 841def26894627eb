/*
 * Stores per-word answer statistics as RecordItem rows in a single SQLite table, with one shared
 * instance for the whole app. applyAnswer is the entry point after a test question: recordAnswer
 * loads the word's record or creates one, updates the counts for the question's skill, decides
 * whether the word has just become learned, saves the row and reports the answer to
 * QuestionStatsTracker. When the word becomes learned, applyAnswer then marks the matching
 * TrainingItem as memorized and shows a banner. Each query method opens the database and closes it
 * again before returning.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;

import app.base.BaseScreen;
import app.dialog.SlideBanner;
import app.util.Strings;
import com.bratenix.dictionarylibrary.test.TestItem;
import app.icon.Symbol;

import java.util.ArrayList;

public class TrainingRecordDatabase extends SQLiteOpenHelper
{
    /**
     * Used for single-row lookups. The loaders read only indices 0 to 7, which match the first
     * eight columns of the CREATE TABLE order.
     */
    private static final String[] columnNames = new String[]{"id", "wordItemID", "readingCounts", "writingCounts", "listeningCounts", "speakingCounts", "isLearned", "lastAskingTime", "extStrColumn", "extIntColumn"};
    private static TrainingRecordDatabase instance = null;

    /**
     * Lazily creates the single instance with the first Context it is given; later calls return
     * that instance whatever context they pass.
     */
    public static TrainingRecordDatabase getInstance(final Context context) {
        if (TrainingRecordDatabase.instance == null) {
            TrainingRecordDatabase.instance = new TrainingRecordDatabase(context);
        }
        return TrainingRecordDatabase.instance;
    }

    /**
     * Returns true only on the answer that turns the word learned. A word that is already learned
     * skips the check, so later answers return false. A word id of -1 is ignored and nothing is
     * stored.
     */
    private boolean recordAnswer(final int wid, final boolean isTrue, final int questionType) {
        if (wid == -1) {
            return false;
        }
        boolean bLearned = false;
        RecordItem recordItem = this.getRecordByWordId(wid);
        if (recordItem == null) {
            recordItem = new RecordItem(wid);
        }
        // Stored in minutes
        recordItem.setLastAskingTime((int)(System.currentTimeMillis() / 60000L));
        QuestionCounts qCounts;
        // Question type 1 means writing, 2 listening and 3 speaking; any other value counts as
        // reading.
        switch (questionType) {
            case 1: {
                qCounts = recordItem.getWritingCounts();
                break;
            }
            case 2: {
                qCounts = recordItem.getListeningCounts();
                break;
            }
            case 3: {
                qCounts = recordItem.getSpeakingCounts();
                break;
            }
            case 0:
            default: {
                qCounts = recordItem.getReadingCounts();
                break;
            }
        }
        qCounts.setTotal(qCounts.getTotal() + 1);
        if (isTrue) {
            qCounts.setCorrect(qCounts.getCorrect() + 1);
            // A correct answer extends the streak and a wrong one resets it to 0, while the total
            // grows in both cases.
            qCounts.setStreak(qCounts.getStreak() + 1);
        } else {
            qCounts.setWrong(qCounts.getWrong() + 1);
            qCounts.setStreak(0);
        }
        // Learned once reading, writing and listening each have more than two net correct answers
        if (isTrue && !recordItem.isLearned()) {
            final int rcd = recordItem.getReadingCounts().getCorrect() - recordItem.getReadingCounts().getWrong();
            final int wcd = recordItem.getWritingCounts().getCorrect() - recordItem.getWritingCounts().getWrong();
            final int lcd = recordItem.getListeningCounts().getCorrect() - recordItem.getListeningCounts().getWrong();
            // lcd >= 3 is the same as lcd > 2 for ints. For example, reading at 5 correct and 2
            // wrong gives 3 and passes, while 4 correct and 2 wrong gives 2 and fails. Speaking
            // counts play no part.
            if (rcd > 2 && wcd > 2 && lcd >= 3) {
                recordItem.setLearned(bLearned = true);
            }
        }
        // insertRecord does not write the new row id back into recordItem, so the next answer for
        // this word finds the row again through getRecordByWordId.
        if (recordItem.getId() == -1) {
            this.insertRecord(recordItem);
        } else {
            this.updateRecord(recordItem);
        }
        QuestionStatsTracker.getInstance().recordAnswer(isTrue, questionType);
        return bLearned;
    }

    public void applyAnswer(final Context context, final TestItem testItem, final boolean bCorrect, final View view) {
        // The word id is read from getScore and the question type from getAttempts, and a -1 score
        // skips everything.
        int wid = testItem.getScore();
        if (wid != -1) {
            final boolean isLearned = this.recordAnswer(wid, bCorrect, testItem.getAttempts());
            if (bCorrect) {
                TrainingItem trainingItem = TrainingDbHelper.getInstance(context).getItemById(wid);
                // Items that are already memorized, or are missing from TrainingDbHelper, are left
                // alone, as is their selected value.
                if (trainingItem != null && !trainingItem.isMemorized()) {
                    if (isLearned) {
                        trainingItem.setMemorized(true);
                        TrainingDbHelper.getInstance(context).updateItem(trainingItem);
                        String word = trainingItem.getWord1();
                        // The banner shows the word written in the first language: word1 when
                        // langCode1 matches the first language's code, otherwise word2.
                        if (!BaseScreen.getAdProvider().getFirstLanguage().getCode().equals(trainingItem.getLangCode1())) {
                            word = trainingItem.getWord2();
                        }
                        SlideBanner.showMessageWithIcon(view, Strings.get(context, "learnedNewWordMes") + "\t- " + word, Symbol.Like);
                    }
                    testItem.setSelected(isLearned ? 10 : 0);
                }
            }
        }
    }

    public void deleteRecord(final RecordItem recordItem) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // A record whose id is still -1 matches no row, so nothing is deleted.
        db.delete("recordItems", "id = ?", new String[]{String.valueOf(recordItem.getId())});
        db.close();
    }

    /**
     * Returns a raw list of RecordItem, which is empty when the table has no rows. SELECT *
     * returns columns in CREATE TABLE order, so indices 0 to 7 line up with the setters below.
     */
    public ArrayList getAllRecords() {
        final ArrayList records = new ArrayList();
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("SELECT * FROM recordItems", (String[])null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final RecordItem recordItem = new RecordItem();
                    recordItem.setId(cursor.getInt(0));
                    recordItem.setWordItemId(cursor.getInt(1));
                    recordItem.setReadingCounts(new QuestionCounts(cursor.getString(2)));
                    recordItem.setWritingCounts(new QuestionCounts(cursor.getString(3)));
                    recordItem.setListeningCounts(new QuestionCounts(cursor.getString(4)));
                    recordItem.setSpeakingCounts(new QuestionCounts(cursor.getString(5)));
                    // isLearned is stored as 1 or 0, so any other stored value reads as not
                    // learned.
                    recordItem.setLearned(cursor.getInt(6) == 1);
                    recordItem.setLastAskingTime(cursor.getInt(7));
                    records.add(recordItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();
        return records;
    }

    /**
     * Returns null when the word has no row. If several rows share the word id, only the first one
     * returned is used.
     */
    public RecordItem getRecordByWordId(final int wordItemId) {
        RecordItem recordItem = null;
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.query("recordItems", TrainingRecordDatabase.columnNames, " wordItemID = ?", (String[])new String[]{String.valueOf(wordItemId)}, (String)null, (String)null, (String)null, (String)null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                recordItem = new RecordItem();
                recordItem.setId(cursor.getInt(0));
                recordItem.setWordItemId(cursor.getInt(1));
                recordItem.setReadingCounts(new QuestionCounts(cursor.getString(2)));
                recordItem.setWritingCounts(new QuestionCounts(cursor.getString(3)));
                recordItem.setListeningCounts(new QuestionCounts(cursor.getString(4)));
                recordItem.setSpeakingCounts(new QuestionCounts(cursor.getString(5)));
                recordItem.setLearned(cursor.getInt(6) == 1);
                recordItem.setLastAskingTime(cursor.getInt(7));
            }
            cursor.close();
        }
        db.close();
        return recordItem;
    }

    public void insertRecord(final RecordItem recordItem) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("wordItemID", recordItem.getWordItemId());
        values.put("readingCounts", recordItem.getReadingCounts().toString());
        values.put("writingCounts", recordItem.getWritingCounts().toString());
        values.put("listeningCounts", recordItem.getListeningCounts().toString());
        values.put("speakingCounts", recordItem.getSpeakingCounts().toString());
        // The boolean is stored in the INTEGER column as 1 or 0, the form the loaders compare
        // against.
        values.put("isLearned", recordItem.isLearned());
        values.put("lastAskingTime", recordItem.getLastAskingTime());
        db.insert("recordItems", (String)null, values);
        db.close();
    }

    public void updateRecord(final RecordItem recordItem) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("wordItemID", recordItem.getWordItemId());
        values.put("readingCounts", recordItem.getReadingCounts().toString());
        values.put("writingCounts", recordItem.getWritingCounts().toString());
        values.put("listeningCounts", recordItem.getListeningCounts().toString());
        values.put("speakingCounts", recordItem.getSpeakingCounts().toString());
        values.put("isLearned", recordItem.isLearned());
        values.put("lastAskingTime", recordItem.getLastAskingTime());
        // Targets the row by its primary key, so the record must have been read from the database;
        // a record with id -1 updates nothing.
        db.update("recordItems", values, " id = ?", new String[]{String.valueOf(recordItem.getId())});
        db.close();
    }

    private TrainingRecordDatabase(final Context context) {
        // The file is named TrainingRecordDB and uses schema version 1.
        super(context, "TrainingRecordDB", (SQLiteDatabase.CursorFactory)null, 1);
    }

    public void onCreate(final SQLiteDatabase db) {
        // The column order here fixes the cursor indices used by getAllRecords and
        // getRecordByWordId, and the id values come from AUTOINCREMENT.
        db.execSQL("CREATE TABLE recordItems ( id INTEGER PRIMARY KEY AUTOINCREMENT, wordItemID INTEGER, readingCounts TEXT, writingCounts TEXT, listeningCounts TEXT, speakingCounts TEXT, isLearned INTEGER, lastAskingTime INTEGER, extIntColumn INTEGER, extStrColumn TEXT)");
    }

    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
