/*
 * Stores finished test results in a single SQLite table and reads them back by test type.
 * getInstance returns one lazily created instance. Each method opens the database, runs one
 * insert, delete or query, and closes it. getBestPoint scans one type's rows for the highest point
 * value. getResults builds TestResult objects in the reverse of the cursor's row order.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TestResultsDatabase extends SQLiteOpenHelper {

    /**
     * The cursor getters rely on this order: 1 is the test type, 2 the question count, 3 the right
     * answers, 4 the wrong answers, 5 the points, 6 the time and 7 the date. Reordering this array
     * breaks every read.
     */
    private static final String[] columns = {"id", "testtype", "questioncount", "rightanswers", "wronganswers", "point", "time", "date"};

    private static TestResultsDatabase instance;

    public static TestResultsDatabase getInstance(Context context){
        // The instance is created on the first call from that call's context, and later calls
        // ignore their context argument.
        if(instance == null) instance = new TestResultsDatabase(context);

        return instance;
    }


    public void saveResult(TestResult testResult){
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("testtype", testResult.getTestType());
        values.put("questioncount", testResult.getQuestionCount());
        values.put("rightanswers", testResult.getRightCount());
        values.put("wronganswers", testResult.getWrongCount());
        values.put("point", testResult.getPoints());
        values.put("time", testResult.getTimeTaken());
        values.put("date", testResult.getTimestamp());

        db.insert("testresults",null, values);
        db.close();
    }

    public void clearResults(){
        SQLiteDatabase db = getWritableDatabase();

        // A null where clause deletes every row in the table.
        db.delete("testresults", null ,null);

        db.close();
    }

    public float getBestPoint(int testType){
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("testresults", columns, " testtype = ?", new String[] { String.valueOf(testType) }, null, null, null, null);
        // The scan starts at 0 and only a strictly greater value replaces it, so an empty result
        // or all non-positive points yield 0. For example, points 3.5, 7 and 7 give 7.
        float bestPoints = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()){
                do {
                    // The type comparison repeats the query's where clause, so no row is skipped
                    // by it.
                    if (cursor.getInt(1) == testType && cursor.getFloat(5) > bestPoints ) bestPoints = cursor.getFloat(5);

                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        db.close();

        return bestPoints;
    }

    ArrayList getResults(int testType){
        ArrayList results = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query("testresults", columns, " testtype = ?", new String[] { String.valueOf(testType) }, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()){
                do {
                    if(cursor.getInt(1) != testType) continue;

                    TestResult result = new TestResult();
                    result.setTestType(cursor.getInt(1));
                    result.setQuestionCount(cursor.getInt(2));
                    result.setRightCount(cursor.getInt(3));
                    result.setWrongCount(cursor.getInt(4));
                    result.setPoints(cursor.getFloat(5));
                    result.setTimeTaken(cursor.getInt(6));
                    result.setTimestamp(cursor.getLong(7));

                    // Inserting at the front reverses the order, so cursor rows A, B, C come back
                    // as C, B, A.
                    results.add(0,result);

                } while(cursor.moveToNext());
            }
            cursor.close();

            db.close();
        }

        return results;
    }

    private TestResultsDatabase(Context context) {
        // This opens the "testresultsdb" file with the default cursor factory at schema version 1.
        super(context, "testresultsdb", null, 1);
    }

    /**
     * This runs only when the database file is first created, building the table whose column
     * order matches the array above.
     */
    @Override
    public void onCreate(SQLiteDatabase db) { db.execSQL("CREATE TABLE testresults ( id INTEGER PRIMARY KEY AUTOINCREMENT, testtype INTEGER, questioncount INTEGER, rightanswers INTEGER, wronganswers INTEGER, point REAL, time INTEGER, date INTERGER )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
