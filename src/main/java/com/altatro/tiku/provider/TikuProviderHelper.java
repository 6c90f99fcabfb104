/*
 * Builds the content URIs and ContentValues that callers pass to TikuContentProvider. initialize
 * must run before getBaseUri, and so before ProviderUris is first loaded, since that class builds
 * its login-info URI through getBaseUri. The per-path URI methods do not use the cached base. They
 * rebuild it on each call from LocalStorage's package name, and the provider matches them only
 * when that name equals its own package name.
 */
package com.altatro.tiku.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.altatro.dict.LocalStorage;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.model.UploadResultModel;
import com.fasterxml.jackson.databind.ObjectMapper;

public class TikuProviderHelper {

    private static Uri baseUri;
    private static String packageName;

    /**
     * Throws NullPointerException until initialize has stored the base URI.
     */
    public static Uri getBaseUri() {
        Uri baseUri = TikuProviderHelper.baseUri;

        if (baseUri == null) {
            throw new NullPointerException();
        }

        return baseUri;
    }

    private static String getBaseUriString() {
        return "content://" + LocalStorage.sharedInstance().getPackageName();
    }

    public static Uri getQuestionsUri() {
        Uri baseUri = Uri.parse(getBaseUriString());
        return baseUri.buildUpon().appendPath(TikuContentProvider.PATH_QUESTIONS).build();
    }

    /**
     * Values for inserting an exam into the questions table; since that insert replaces by
     * exam_id, it also clears any saved answers for the exam.
     */
    public static ContentValues createExamValues(String examId, String examContent) {
        ContentValues values = new ContentValues();
        values.put(ColumnNames.COLUMN_EXAM_ID, examId);
        values.put(ColumnNames.COLUMN_EXAM_CONTENT, examContent);
        return values;
    }

    /**
     * Carries no exam_id, so it suits update, where the exam id goes in selectionArgs.
     */
    public static ContentValues createExamContentValues(String content) {
        ContentValues values = new ContentValues();
        values.put(ColumnNames.COLUMN_EXAM_CONTENT, content);
        return values;
    }

    public static Uri getAnswersUri() {
        Uri baseUri = Uri.parse(getBaseUriString());
        return baseUri.buildUpon().appendPath(TikuContentProvider.PATH_ANSWERS).build();
    }

    /**
     * breakTime goes to the used-time column and breakIndex to the current-index column, both as
     * longs. For example, breakTime 90 and breakIndex 3 store usedtime 90 and current index 3.
     */
    public static ContentValues createAnswerValues(String examId, String answerContent, String answerContentRecordTime, int answerListenState, long breakTime, long breakIndex) {
        ContentValues values = new ContentValues();
        values.put(ColumnNames.COLUMN_EXAM_ID, examId);
        values.put(ColumnNames.COLUMN_ANSWER_CONTENT, answerContent);
        values.put(ColumnNames.COLUMN_ANSWER_CONTENT_RECORDTIME, answerContentRecordTime);
        values.put(ColumnNames.COLUMN_ANSWER_CURRENT_INDEX, breakIndex);
        values.put(ColumnNames.COLUMN_ANSWER_CONTENT_USEDTIME, breakTime);
        values.put(ColumnNames.COLUMN_EXAM_LISTEN_STATE, answerListenState);
        return values;
    }

    public static Uri getScoresUri() {
        Uri baseUri = Uri.parse(getBaseUriString());
        return baseUri.buildUpon().appendPath(TikuContentProvider.PATH_SCORES).build();
    }

    /**
     * Serializes the upload result to JSON with the ExamApi mapper and takes create_time from the
     * model's createtime. If serializing fails it returns null, which callers must check before
     * inserting.
     */
    public static ContentValues createScoreValues(String examId, String examType, UploadResultModel uploadResultModel) {
        ContentValues values = new ContentValues();
        ObjectMapper mapper = ExamApi.getInstance().objectMapper;
        String data;
        try {
            data = mapper.writeValueAsString(uploadResultModel);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        values.put(ColumnNames.COLUMN_EXAM_TYPE, examType);
        values.put(ColumnNames.COLUMN_RESULT, data);
        values.put(ColumnNames.COLUMN_EXAM_ID, examId);
        values.put(ColumnNames.COLUMN_CREATE_TIME, uploadResultModel.createtime);
        return values;
    }

    public static void initialize(Context context) {
        final String packageName = context.getApplicationContext().getPackageName();
        TikuProviderHelper.packageName = packageName;
        baseUri = Uri.parse("content://" + packageName);
    }
}
