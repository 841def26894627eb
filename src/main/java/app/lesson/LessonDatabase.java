/*
 * Persists Lesson records in a single SQLite table "lessons" through a process-wide
 * SQLiteOpenHelper. Callers obtain the shared helper with getInstance, then insert, list, look up
 * by lessonID or update by row id. Each method opens the database itself and closes it before
 * returning. Only the scalar Lesson fields are stored, with booleans as 1/0 integers. The word
 * lists are not stored.
 */
package app.lesson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Amaç: Dersleri veri tabanında tutmak için header.
 */

public class LessonDatabase extends SQLiteOpenHelper {
    /**
     * Private so that instances come only from getInstance. The file name is "lessonsdb" at schema
     * version 1.
     */
    private LessonDatabase(Context context) {
        super(context, "lessonsdb", null, 1);
    }

    private static LessonDatabase instance;
    /**
     * Creates the helper lazily on the first call and keeps the context passed then. Later
     * contexts are ignored.
     */
    public static LessonDatabase getInstance(Context context) {
        if (instance == null)
            instance = new LessonDatabase(context);
        return instance;
    }

    /**
     * The order matches the column indexes 0–7 read in findLesson. The extstr column is selected
     * but no method writes or reads it.
     */
    private static final String[] columns =
            { "id", "name", "lessonID", "neededCoins", "state", "started", "finished", "extint", "extstr" };

    /**
     * Takes a raw list, and each element is cast to Lesson, so any other type throws
     * ClassCastException. The id is not supplied, so SQLite assigns a new AUTOINCREMENT id per
     * row. Saving the same lesson twice therefore creates two rows.
     */
    public void saveLessons(ArrayList lessons) {
        SQLiteDatabase db = this.getWritableDatabase();

        for (Object l : lessons) {
            Lesson lesson = (Lesson) l;
            ContentValues values = new ContentValues();
            values.put("name", lesson.getName());
            values.put("lessonID", lesson.getLessonId());
            values.put("neededCoins", lesson.getNeededCoins());
            values.put("state", lesson.getState());
            values.put("started", lesson.isStarted() ? 1 : 0);
            values.put("finished", lesson.isFinished() ? 1 : 0);
            values.put("extint", lesson.isExtra()? 1 : 0);
            // The insert result is not checked, so a failed insert is silently skipped.
            db.insert("lessons", null, values);
        }

        db.close();
    }

    /**
     * Returns every row in storage order. An empty table gives an empty list, never null.
     */
    public ArrayList loadLessons() {
        ArrayList lessons = new ArrayList();
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * returns columns in CREATE TABLE order, which is why fixed indexes 0–7 below
        // line up with id, name, lessonID and so on.
        Cursor c = db.rawQuery("SELECT * FROM lessons", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Lesson lesson = new Lesson();
                    lesson.setId(c.getInt(0));
                    lesson.setName(c.getString(1));
                    lesson.setLessonId(c.getInt(2));
                    lesson.setNeededCoins(c.getInt(3));
                    lesson.setState(c.getInt(4));
                    // Only the value 1 maps to true. Any other stored integer reads as false.
                    lesson.setStarted(c.getInt(5) == 1);
                    lesson.setFinished(c.getInt(6) == 1);
                    lesson.setExtra(c.getInt(7) == 1);
                    lessons.add(lesson);
                } while (c.moveToNext());
            }

            c.close();
        }

        db.close();
        return lessons;
    }

    /**
     * Returns the first row whose lessonID matches, or null when none does. If duplicates exist
     * from repeated saves, which row comes first is not specified by the query.
     */
    public Lesson findLesson(int lessonID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("lessons", columns, " lessonID = ?", new String[] { String.valueOf(lessonID) }, null, null, null, null);
        Lesson lesson = null;

        if (c != null) {
            if (c.moveToFirst()) {
                lesson = new Lesson();
                lesson.setId(c.getInt(0));
                lesson.setName(c.getString(1));
                lesson.setLessonId(c.getInt(2));
                lesson.setNeededCoins(c.getInt(3));
                lesson.setState(c.getInt(4));
                lesson.setStarted(c.getInt(5) == 1);
                lesson.setFinished(c.getInt(6) == 1);
                lesson.setExtra(c.getInt(7) == 1);
            }

            c.close();
        }

        db.close();
        return lesson;
    }

    /**
     * Matches on the autoincrement row id, not on lessonID. AUTOINCREMENT ids start at 1, so a
     * Lesson that was never loaded from the table still has id 0 and updates no row.
     */
    public void updateLesson(Lesson lesson) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", lesson.getName());
        values.put("lessonID", lesson.getLessonId());
        values.put("neededCoins", lesson.getNeededCoins());
        values.put("state", lesson.getState());
        values.put("started", lesson.isStarted() ? 1 : 0);
        values.put("finished", lesson.isFinished() ? 1 : 0);
        values.put("extint", lesson.isExtra() ? 1 : 0);
        db.update("lessons", values, " id = ?", new String[] { String.valueOf(lesson.getId()) });

        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here fixes the indexes that loadLessons relies on.
        String sql = "CREATE TABLE lessons ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "lessonID INTEGER, " +
                "neededCoins INTEGER, " +
                "state INTEGER, " +
                "started INTEGER, " +
                "finished INTEGER, " +
                "extint INTEGER, " +
                "extstr TEXT )";
        db.execSQL(sql);
    }

    /**
     * Left empty. The schema version stays at 1, so this is never triggered.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
