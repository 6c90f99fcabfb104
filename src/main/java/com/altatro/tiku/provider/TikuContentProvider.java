/*
 * Exposes the exam database to content resolvers through three paths under the app's package-name
 * authority. onCreate opens TikuDbHelper and builds the static matcher, which the other methods
 * consult, so no request can be served before it runs. The scores path maps to the scores table.
 * The questions and answers paths both read and write the questions table, where saved answers are
 * columns of each exam's row. Deleting the login-info URI empties both tables, and touching
 * ProviderUris there needs TikuProviderHelper to be initialized first.
 */
package com.altatro.tiku.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class TikuContentProvider extends ContentProvider {

    public static final String PATH_SCORES = "scores";
    public static final String PATH_QUESTIONS = "questions";
    public static final String PATH_ANSWERS = "answers";

    /**
     * Codes returned by the matcher. A URI outside these three paths yields NO_MATCH: insert and
     * update then throw UnsupportedOperationException, and query returns null.
     */
    private static final int CODE_SCORES = 100;
    private static final int CODE_QUESTIONS = 200;
    private static final int CODE_ANSWERS = 201;

    private static UriMatcher uriMatcher;
    private TikuDbHelper dbHelper;

    private UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority is the package name, the same base that TikuProviderHelper and
        // ProviderUris put in front of the paths, so their URIs match here.
        String authority = getContext().getPackageName();
        matcher.addURI(authority, PATH_SCORES, CODE_SCORES);
        matcher.addURI(authority, PATH_QUESTIONS, CODE_QUESTIONS);
        matcher.addURI(authority, PATH_ANSWERS, CODE_ANSWERS);
        return matcher;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        final int code = uriMatcher.match(uri);

        // Only scores and questions accept inserts; the answers path falls to the default and
        // throws, so answers are written through update.
        switch (code) {
            case CODE_SCORES:
                // The scores table's only key is the autoincrement _id, so every insert adds a new
                // row and one exam can collect several scores.
                db.insertWithOnConflict(TikuDbHelper.TableNames.TABLE_SCORES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null, false);
                return null;
            case CODE_QUESTIONS:
                // exam_id is the questions table's primary key, so inserting an existing exam
                // replaces its whole row; columns missing from values, such as saved answers, come
                // back as NULL.
                db.insertWithOnConflict(TikuDbHelper.TableNames.TABLE_QUESTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                getContext().getContentResolver().notifyChange(uri, null, false);
                // Callers receive null on every path, not the new row's URI.
                return null;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = new TikuDbHelper(getContext());
        uriMatcher = buildUriMatcher();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any exception inside is printed and turned into a null cursor, including the argument
        // checks below and an unmatched URI, so callers must handle null.
        try {
            final SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            final int code = uriMatcher.match(uri);

            StringBuilder b = new StringBuilder();
            // A null or empty projection selects all columns; otherwise each name is
            // double-quoted, so exam_id becomes "exam_id".
            if(projection == null || projection.length < 1) {
                b.append("*");
            } else {
                SQLiteQueryBuilder.appendColumns(b, quoteColumns(projection));
            }
            // After this, sortOrder is empty, or ASC or DESC in the caller's letter case; any
            // other text throws and the query returns null.
            sortOrder = checkSortDirection(sortOrder);
            String sql;
            // The selection string is never used; a single selection argument is always taken as
            // the exam_id to match.
            switch (code) {
                case CODE_SCORES:
                    // Scores default to DESC. With no argument, rows are ordered by exam_id; with
                    // one, by create_time. Example: projection {"result"} and args {"42"} give
                    // SELECT "result" FROM tiku_scores WHERE exam_id = ? ORDER BY create_time
                    // DESC.
                    if (TextUtils.isEmpty(sortOrder))
                        sortOrder = "DESC";
                    if (selectionArgs == null || selectionArgs.length < 1)
                        return db.rawQuery("SELECT " + b.toString() + " FROM " + TikuDbHelper.TableNames.TABLE_SCORES + " ORDER BY " + ColumnNames.COLUMN_EXAM_ID + " " + sortOrder, null); // all
                    else {
                        if (selectionArgs.length != 1) {
                            throw new UnsupportedOperationException("Unknown SCORES: selectionArgs");
                        } else {
                            sql = "SELECT " + b.toString() + " FROM " + TikuDbHelper.TableNames.TABLE_SCORES + " WHERE " + ColumnNames.COLUMN_EXAM_ID + " = ? ORDER BY " + ColumnNames.COLUMN_CREATE_TIME + " " + sortOrder;
                            return db.rawQuery(sql, selectionArgs);
                        }
                    }
                case CODE_QUESTIONS:
                    // With an empty sortOrder this ends in ORDER BY exam_id followed by a blank,
                    // which SQLite reads as ascending.
                    if (selectionArgs == null || selectionArgs.length < 1)
                        return db.rawQuery("SELECT " + b.toString() + " FROM " + TikuDbHelper.TableNames.TABLE_QUESTIONS + " ORDER BY " + ColumnNames.COLUMN_EXAM_ID + " " + sortOrder, null); // all
                    else {
                        if (selectionArgs.length != 1) {
                            throw new UnsupportedOperationException("Unknown QUESTIONS: selectionArgs");
                        } else {
                            // exam_id is unique in this table, so this returns at most one row.
                            sql = "SELECT " + b.toString() + " FROM " + TikuDbHelper.TableNames.TABLE_QUESTIONS + " WHERE " + ColumnNames.COLUMN_EXAM_ID + " =?";
                            return db.rawQuery(sql, selectionArgs);
                        }
                    }
                // Answers are columns of the questions table, so this path runs the same SQL as
                // CODE_QUESTIONS; callers pick answer columns through the projection.
                case CODE_ANSWERS:
                    if (selectionArgs == null || selectionArgs.length < 1)
                        return db.rawQuery("SELECT " + b.toString() + " FROM " + TikuDbHelper.TableNames.TABLE_QUESTIONS + " ORDER BY " + ColumnNames.COLUMN_EXAM_ID + " " + sortOrder, null); // all
                    else {
                        if (selectionArgs.length != 1) {
                            throw new UnsupportedOperationException("Unknown QUESTIONS: selectionArgs");
                        } else {
                            sql = "SELECT " + b.toString() + " FROM " + TikuDbHelper.TableNames.TABLE_QUESTIONS + " WHERE " + ColumnNames.COLUMN_EXAM_ID + " =?";
                            return db.rawQuery(sql, selectionArgs);
                        }
                    }
                default:
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Wraps each name in double quotes and doubles any quote inside, so my"col becomes "my""col".
     * A bare * (spaces allowed) stays unquoted, and a null entry throws IllegalArgumentException.
     */
    private static String[] quoteColumns(String[] columns) {
        String[] quoted = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            if (column == null) {
                throw new IllegalArgumentException("Invalid column");
            }
            quoted[i] = "*".equals(column.trim()) ? "*" : "\"" + column.replace("\"", "\"\"") + "\"";
        }
        return quoted;
    }

    /**
     * Accepts only a direction, not a column list. Null or empty gives an empty string, " desc "
     * gives "desc", and anything else, such as "exam_id ASC", throws.
     */
    private static String checkSortDirection(String sortOrder) {
        if (TextUtils.isEmpty(sortOrder)) {
            return "";
        }
        String direction = sortOrder.trim();
        if ("ASC".equalsIgnoreCase(direction) || "DESC".equalsIgnoreCase(direction)) {
            return direction;
        }
        throw new IllegalArgumentException("Invalid sort order: " + sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        final int code = uriMatcher.match(uri);

        // Both paths update the questions table, and scores throw. The selection string is
        // replaced by exam_id = ?, so selectionArgs must hold exactly the one exam id. Returns the
        // number of rows changed.
        switch (code) {
            case CODE_QUESTIONS:
            case CODE_ANSWERS:
                return db.update(TikuDbHelper.TableNames.TABLE_QUESTIONS, values, ColumnNames.COLUMN_EXAM_ID + " = ?", selectionArgs);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the login-info uri is deleted (ExamDataManager.clearAllExamRecords at sign-out): it
        // drops every exam record, scores and questions with their answers.
        if (!ProviderUris.LOGINFO_URI.equals(uri)) return 0;
        // The count returned is the sum of both tables' removed rows; for example, 3 scores and 2
        // questions give 5.
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        return db.delete(TikuDbHelper.TableNames.TABLE_SCORES, null, null)
                + db.delete(TikuDbHelper.TableNames.TABLE_QUESTIONS, null, null);
    }
}
