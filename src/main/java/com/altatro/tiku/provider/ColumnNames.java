/*
 * Holds the SQLite column names shared by the table schema, the provider's queries and the
 * ContentValues builders, so each name is spelled once; changing a value changes the schema and
 * every query built from it.
 */
package com.altatro.tiku.provider;

public class ColumnNames {
    public static final String COLUMN_EXAM_TYPE = "exam_type";
    public static final String COLUMN_EXAM_ID = "exam_id";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_RESULT = "result";
    public static final String COLUMN_EXAM_CONTENT = "exam_content";
    public static final String COLUMN_ANSWER_CONTENT = "answer_content";
    public static final String COLUMN_ANSWER_CONTENT_RECORDTIME = "answer_content_recordtime";
    public static final String COLUMN_ANSWER_CONTENT_USEDTIME = "answer_content_usedtime";
    public static final String COLUMN_ANSWER_CURRENT_INDEX = "answer_current_index";
    public static final String COLUMN_EXAM_LISTEN_STATE = "exam_listen_state";
}
