/*
 * Keeps one SQLite file with three tables: drill questions per day ("program"), every question per
 * genre with its stock and test marks ("genre"), and the three latest test scores per genre
 * ("score"). An adapter is bound to one table name, which every query, update and delete uses as
 * given. The insert methods fill rows with judges at UNANSWERED. The screens then read rows in _id
 * order through cursors, write judges back one row at a time by matching on the question text, and
 * move the round, stock and test flags. open() must come before any other call, and close() ends
 * the adapter's use.
 */
package jp.gr.java_conf.recorrect.kikenbutsu_otsu4_trial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One adapter per table of the app's database: "program" (the daily drills), "genre" (every
 * question of each genre, with its stock and test marks) and "score" (the last three test scores).
 * A question starts as "unanswered"; each mode keeps its judge in its own column.
 */
public class DBAdapter {

    /**
     * Package-visible, so every adapter opens the same file whatever its table.
     */
    static final String DB_NAME = "kikenbutsu.db";
    private static final int DB_VERSION = 1;
    /**
     * Written into each judge column at insert or when a question is marked. The getUnanswered
     * queries select on it, so a drill resumes at the first row still holding it.
     */
    private static final String UNANSWERED = "unanswered";

    private final DatabaseHelper helper;
    private final String table;
    /**
     * Null until open(), so every method that reads or writes needs open() first.
     */
    private SQLiteDatabase db;

    /**
     * The table name also decides which where clause roundOf builds.
     */
    public DBAdapter(Context context, String table) {
        helper = new DatabaseHelper(context);
        this.table = table;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * Runs only when the file does not exist yet, so the first open of any adapter creates all
         * three tables at once.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id without AUTOINCREMENT counts from 1 again once a table is emptied.
            db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY, day INTEGER, order_num INTEGER,"
                    + " round INTEGER, genre TEXT, data TEXT, judge TEXT)");
            // stock and test default to 0, so a fresh question is in neither set until saveStock
            // or setTestRound marks it.
            db.execSQL("CREATE TABLE genre (_id INTEGER PRIMARY KEY, day INTEGER, genre TEXT, data TEXT,"
                    + " judge TEXT, stock INTEGER DEFAULT 0, stock_judge TEXT, test INTEGER DEFAULT 0,"
                    + " test_judge TEXT)");
            // One row per genre, score1 the newest, times the number of tests taken.
            db.execSQL("CREATE TABLE score (_id INTEGER PRIMARY KEY, genre TEXT, score1 INTEGER,"
                    + " score2 INTEGER, score3 INTEGER, times INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Returns this so callers can chain new DBAdapter(...).open().
     */
    public DBAdapter open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() { helper.close(); }

    /**
     * Use begin, then successful, then end; ending without marking success rolls the work back.
     */
    public void beginTransaction() { db.beginTransaction(); }

    public void successfulTransaction() { db.setTransactionSuccessful(); }

    public void endTransaction() { db.endTransaction(); }

    /**
     * Empties this table but keeps its schema.
     */
    public void deleteTable() { db.delete(table, null, null); }

    public void updateAllData(int id, String data) {
        update("data", data, "_id = ?", Integer.toString(id));
    }

    /**
     * Columns, table and where are pasted into the SQL, and only args are bound. ORDER BY _id
     * returns rows in insertion order, which is the order questions are shown in.
     */
    private Cursor query(String columns, String where, String... args) {
        return db.rawQuery("SELECT " + columns + " FROM " + table + " WHERE " + where + " ORDER BY _id", args);
    }

    /**
     * Values go in as text; INTEGER column affinity turns "1" into 1, so later filters such as
     * round = 1 still match.
     */
    private void update(String column, String value, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(table, values, where, args);
    }

    //****************************************************************************************************
    //program
    public void saveAllProgramQuestion(int day, int order, int round, String genre, String data) {
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("order_num", order);
        values.put("round", round);
        values.put("genre", genre);
        values.put("data", data);
        values.put("judge", UNANSWERED);
        db.insert(table, null, values);
    }

    /**
     * COUNT always yields one row, so a day with no rows gives 0, the number of drills that day.
     */
    public int getOrderCount(String day) {
        Cursor c = query("COUNT(DISTINCT order_num)", "day = ?", day);
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    /**
     * Genre of the drill's lowest-_id row, or "" when the drill has no rows.
     */
    public String getProgramGenre(String day, String order) {
        Cursor c = query("genre", "day = ? AND order_num = ?", day, order);
        String genre = c.moveToFirst() ? c.getString(0) : "";
        c.close();
        return genre;
    }

    /**
     * round = 1 marks the active drill; roundOf selects program rows by it, whatever the day.
     */
    public void setProgramRound(String day, String order, String genre) {
        update("round", "1", "day = ? AND order_num = ? AND genre = ?", day, order, genre);
    }

    public void unsetProgramRound(String day, String order, String genre) {
        update("round", "0", "day = ? AND order_num = ? AND genre = ?", day, order, genre);
    }

    public Cursor getProgramRound(String day, String order, String genre) {
        return query("data, judge", "day = ? AND order_num = ? AND genre = ?", day, order, genre);
    }

    /**
     * Matched on the question text, so every row of the drill with the same text gets the judge.
     */
    public void saveProgramJudge(String day, String order, String genre, String data, String judge) {
        update("judge", judge, "day = ? AND order_num = ? AND genre = ? AND data = ?", day, order, genre, data);
    }

    //****************************************************************************************************
    //genre
    public void saveAllGenreQuestion(int day, String genre, String data) {
        ContentValues values = new ContentValues();
        values.put("day", day);
        values.put("genre", genre);
        values.put("data", data);
        values.put("judge", UNANSWERED);
        values.put("stock_judge", UNANSWERED);
        db.insert(table, null, values);
    }

    public Cursor getData(String day, String genre) {
        return query("data, judge", "day = ? AND genre = ?", day, genre);
    }

    /**
     * A genre round is just all the genre's rows, with order standing in for day.
     */
    public Cursor getRound(String order, String genre) { return getData(order, genre); }

    public Cursor getStock(String order, String genre) {
        // stock_judge is renamed to judge so readers find the same column name in every mode.
        return query("data, stock_judge AS judge", "day = ? AND genre = ? AND stock = 1", order, genre);
    }

    public Cursor getStockUnanswered(String order, String genre) {
        return query("data", "day = ? AND genre = ? AND stock = 1 AND stock_judge = ?", order, genre, UNANSWERED);
    }

    /** Puts the question into its genre's stock, to be drilled from its start. */
    public void saveStock(String order, String genre, String data) {
        // Writes the genre table by name, whatever table this adapter holds.
        db.execSQL("UPDATE genre SET stock = 1, stock_judge = ? WHERE day = ? AND genre = ? AND data = ?",
                new Object[]{UNANSWERED, order, genre, data});
    }

    public void saveStockJudge(String order, String genre, String data, String judge) {
        update("stock_judge", judge, "day = ? AND genre = ? AND data = ?", order, genre, data);
    }

    /** Marks count questions of the genre, picked at random, as the test round. */
    public void setTestRound(String genre, String count) {
        // Earlier test marks are not cleared here; resetTest does that. count must parse as an
        // int.
        db.execSQL("UPDATE genre SET test = 1, test_judge = ? WHERE _id IN"
                        + " (SELECT _id FROM genre WHERE genre = ? ORDER BY RANDOM() LIMIT ?)",
                new Object[]{UNANSWERED, genre, Integer.parseInt(count)});
    }

    public Cursor getTestRound(String genre) {
        return query("data, test_judge AS judge", "genre = ? AND test = 1", genre);
    }

    public void saveTestJudge(String genre, String data, String judge) {
        update("test_judge", judge, "genre = ? AND test = 1 AND data = ?", genre, data);
    }

    /**
     * Clears the test mark and judge on every row of this table.
     */
    public void resetTest() {
        ContentValues values = new ContentValues();
        values.put("test", 0);
        values.putNull("test_judge");
        db.update(table, values, null, null);
    }

    //****************************************************************************************************
    //program and genre: the program's rows are those of the active round, whatever the day
    public Cursor getUnanswered(String order, String genre) {
        // Arguments line up with the placeholders: order, genre, then UNANSWERED.
        return query("data", roundOf(order, genre) + " AND judge = ?", order, genre, UNANSWERED);
    }

    public void saveJudge(String order, String genre, String data, String judge) {
        update("judge", judge, roundOf(order, genre) + " AND data = ?", order, genre, data);
    }

    private String roundOf(String order, String genre) {
        // Both clauses take two placeholders in the same order, so callers pass order then genre
        // for either table; for genre, order fills day.
        return table.equals("program") ? "round = 1 AND order_num = ? AND genre = ?" : "day = ? AND genre = ?";
    }

    //****************************************************************************************************
    //score
    public void createTest(String genre) {
        // Starts a genre's score row with all scores and times at 0.
        ContentValues values = new ContentValues();
        values.put("genre", genre);
        values.put("score1", 0);
        values.put("score2", 0);
        values.put("score3", 0);
        values.put("times", 0);
        db.insert(table, null, values);
    }

    /** Keeps the newest score first and drops the oldest of three. */
    public void saveScore(String genre, int score) {
        // SQLite evaluates each right-hand side with the row's old values, so 7,5,3 plus a new 9
        // becomes 9,7,5 and times goes up by 1.
        db.execSQL("UPDATE score SET score3 = score2, score2 = score1, score1 = ?, times = times + 1 WHERE genre = ?",
                new Object[]{score, genre});
    }

    /**
     * Always three entries, newest first, all 0 when the genre has no row.
     */
    public int[] getScore(String genre) {
        Cursor c = query("score1, score2, score3", "genre = ?", genre);
        int[] scores = new int[3];
        if (c.moveToFirst()) {
            for (int i = 0; i < 3; i++) {
                scores[i] = c.getInt(i);
            }
        }
        c.close();
        return scores;
    }

    public int getTestTimes(String genre) {
        Cursor c = query("times", "genre = ?", genre);
        int times = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return times;
    }
}
