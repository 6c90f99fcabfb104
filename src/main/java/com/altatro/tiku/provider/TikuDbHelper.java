/*
 * Creates the SQLite schema behind the content provider. It has a scores table that keeps every
 * result row and a questions table holding one row per exam, with its content and the user's saved
 * answer progress.
 */
package com.altatro.tiku.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class TikuDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "eudic_tiku.db";

    private Context context;

    public TikuDbHelper(Context context) {
        // Opens the database file named here at version 1. onCreate runs only when that file does
        // not yet exist, and onUpgrade leaves an existing schema as it is.
        super(context, "tk.db", null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The autoincrement _id is the only key, so exam_id may repeat across score rows; result
        // holds the JSON built by createScoreValues.
        db.execSQL("CREATE TABLE " + TableNames.TABLE_SCORES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ColumnNames.COLUMN_EXAM_TYPE + " TEXT NOT NULL,"
                + ColumnNames.COLUMN_EXAM_ID + " TEXT NOT NULL,"
                + ColumnNames.COLUMN_CREATE_TIME + " INTEGER,"
                + ColumnNames.COLUMN_RESULT + " TEXT NOT NULL)"
        );

        // exam_id as primary key lets insert-with-replace overwrite an exam and lets update target
        // it by id.
        db.execSQL("CREATE TABLE " + TableNames.TABLE_QUESTIONS + " ("
                + ColumnNames.COLUMN_EXAM_ID + " TEXT PRIMARY KEY,"
                + ColumnNames.COLUMN_EXAM_CONTENT + " TEXT,"
                + ColumnNames.COLUMN_ANSWER_CONTENT + " TEXT,"
                + ColumnNames.COLUMN_ANSWER_CONTENT_RECORDTIME + " TEXT,"
                + ColumnNames.COLUMN_ANSWER_CONTENT_USEDTIME + " INTEGER,"
                + ColumnNames.COLUMN_ANSWER_CURRENT_INDEX + " INTEGER,"
                + ColumnNames.COLUMN_EXAM_LISTEN_STATE + " INTEGER)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Only TABLE_SCORES and TABLE_QUESTIONS are created by onCreate above.
     */
    interface TableNames {
        String TABLE_EXAM_TYPES = "tiku_examtypes";
        String TABLE_CATEGORIES = "tiku_categories";
        String TABLE_TOUPLOAD = "tiku_toupload";
        String TABLE_QUESTIONS = "tiku_questions";
        String TABLE_SIMULATIONS = "tiku_simulations";
        String TABLE_SCORES = "tiku_scores";
        String TABLE_MEDIA = "tiku_media";
    }
}
