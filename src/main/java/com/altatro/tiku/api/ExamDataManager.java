/*
 * Static entry point for exam data, both remote and local. Network requests are passed to the
 * ExamApi singleton, each wrapped in a typed response callback around the caller's ResultCallback;
 * when forceNetwork is true, the callback also gets DictHttpClient.CACHE_NO_STORE. Local answer
 * progress, downloaded question content and score results are read from and written to the content
 * provider through TikuProviderHelper URIs, with the exam id as the only selection argument.
 * Process-wide static maps cache score results per exam id and favourite lists per exam type. They
 * are plain HashMaps and sets shared by every caller.
 */
package com.altatro.tiku.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.altatro.dict.DictHttpClient;
import com.altatro.dict.util.JniApi;
import com.altatro.tiku.net.callback.CategoriesCallback;
import com.altatro.tiku.net.callback.CollectedListCallback;
import com.altatro.tiku.net.callback.ExamTypeCallback;
import com.altatro.tiku.net.callback.QuestionNodeCallback;
import com.altatro.tiku.net.callback.SimulationCallback;
import com.altatro.tiku.net.callback.UploadResultCallback;
import com.altatro.tiku.model.AnswersCardModel;
import com.altatro.tiku.model.CollectedListModel;
import com.altatro.tiku.model.ExamTypeModel;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.model.SimulationModel;
import com.altatro.tiku.model.UploadResultModel;
import com.altatro.tiku.provider.ProviderUris;
import com.altatro.tiku.provider.TikuProviderHelper;
import com.altatro.tiku.service.DownLoadService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExamDataManager {

    /**
     * Receiver for an asynchronous result, where T is the parsed model, for example
     * ExamTypeModel[] for fetchExamTypes.
     */
    public interface ResultCallback<T> {
        public void onSuccess(T result);

        public void onFailure(Request call, IOException exception);
    }

    /**
     * Maps exam id to its score model. An id mapped to null means the provider lookup has already
     * run, so later lookups skip the query and treat that id as having no usable result.
     */
    private static final HashMap<String, UploadResultModel> uploadResultCache = new HashMap<String, UploadResultModel>();
    /**
     * Per exam type, holds the favourite groups, each a uuid with its question ids.
     * loadCollectedList fills it from the server, and toggleCollectedQuestion edits it locally.
     */
    private static final HashMap<String, ArrayList<CollectedListModel>> collectedListCache = new HashMap<String, ArrayList<CollectedListModel>>();
    /**
     * These three sets are cleared and rebuilt by every compareCollectedIds call.
     */
    private static final Set<String> collectedIds = new HashSet<String>();
    private static final Set<String> mistakeIds = new HashSet<String>();
    private static final Set<String> intersectIds = new HashSet<String>();


    /**
     * Checks the cache first and only then queries the scores URI for the exam id. When a row
     * exists, the method returns true even if its JSON fails to parse; in that case the cached
     * model is null, so later calls answer false.
     */
    public static boolean hasUploadResult(ContentResolver context, String examid) {

        if (uploadResultCache.containsKey(examid)) {
            return uploadResultCache.get(examid) != null;
        }

        Cursor query = context.query(TikuProviderHelper.getScoresUri(),
                new String[]{"result", "create_time"}, null, new String[]{examid}, null);

        // Only the first row is read, and the column order follows the projection: result first,
        // then create_time.
        if (query != null && query.moveToNext()) {
            String result = query.getString(0);
            Long createTime = query.getLong(1);
            query.close();
            UploadResultModel model = null;
            try {
                model = ExamApi.getInstance().objectMapper.readValue(
                        result, UploadResultModel.class);
                // The create_time column from the row replaces any createtime value carried in the
                // stored JSON.
                model.createtime = createTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadResultCache.put(examid, model);
            return true;
        } else {
            if (query != null) query.close();
            uploadResultCache.put(examid, null);
            return false;
        }
    }

    /**
     * Fetches the favourite ids for one exam type asynchronously and replaces the cached list for
     * that type when the request succeeds. A failure or a null result keeps the previous list.
     */
    public static void loadCollectedList(Context ctx, final String examType) {
        CollectedListCallback collectedListCallback = new CollectedListCallback(ctx,
                new ResultCallback<ArrayList<CollectedListModel>>() {
                    @Override
                    public void onSuccess(ArrayList<CollectedListModel> result) {
                        if (result != null) {
                            collectedListCache.put(examType, result);
                        }
                    }

                    @Override
                    public void onFailure(Request call, IOException exception) {
                    }
                });
        ExamApi.getInstance().fetchFavoriteId(
                collectedListCallback, examType);
    }

    /**
     * Overwrites the answer row for the exam id with the given progress values. It calls update
     * only, never insert.
     */
    public static void updateExamRecord(ContentResolver context, String examid, String content, String recordTime,
                                        int index, long totalUsedTime, long startTime) {
        ContentValues values = TikuProviderHelper.createAnswerValues(examid, content, recordTime, index,
                totalUsedTime, startTime);
        context.update(TikuProviderHelper.getAnswersUri(), values, null, new String[]{examid});
    }

    /**
     * Stores downloaded exam content by first trying an update keyed by the exam id and inserting
     * a new row only when the update changed no rows. A second call for the same id therefore
     * updates instead of inserting again.
     */
    public static void upsertExamRecord(ContentResolver context, String examid, String content) {
        ContentValues values = TikuProviderHelper.createExamContentValues(content);
        Uri uri = TikuProviderHelper.getQuestionsUri();
        long count = context.update(uri, values, null, new String[]{examid});

        if (0 == count) {
            ContentValues examValues = TikuProviderHelper.createExamValues(examid, content);
            context.insert(uri, examValues);
        }
    }

    public static void insertUploadResult(ContentResolver context, String examType, UploadResultModel model) {
        // The cache is updated before the provider insert and keyed by the model's own exam_id, so
        // getUploadResult returns the new result at once.
        uploadResultCache.put(model.exam_id, model);
        ContentValues values = TikuProviderHelper.createScoreValues(model.exam_id, examType, model);
        context.insert(TikuProviderHelper.getScoresUri(), values);
    }

    /**
     * answercards is passed unchanged to ExamApi.submitCheckResult. saveCache is copied into the
     * callback's saveToCache field before the request starts.
     */
    public static void submitAnswers(Context ctx, boolean saveCache, String examType, String answercards,
                                     ResultCallback cb) {
        UploadResultCallback uploadResultCallback = new UploadResultCallback(ctx, cb, examType);
        uploadResultCallback.saveToCache = saveCache;
        ExamApi.getInstance().submitCheckResult(
                uploadResultCallback, examType, answercards);
    }

    /**
     * Splits the keys of the two maps into three disjoint sets: ids in both maps, ids only in the
     * collected map, and ids only in the mistake map. For example, collected {a, b} and mistakes
     * {b, c} give intersect {b}, collected {a} and mistakes {c}.
     */
    public static void compareCollectedIds(String uuid, HashMap<String, String> collectedIdMap,
                                           HashMap<String, String> mistakeIdMap) {
        collectedIds.clear();
        mistakeIds.clear();
        intersectIds.clear();
        collectedIds.addAll(collectedIdMap.keySet());
        mistakeIds.addAll(mistakeIdMap.keySet());
        intersectIds.addAll(collectedIds);
        intersectIds.retainAll(mistakeIds);

        // The intersection must be complete before these removals; removing first would leave it
        // empty.
        collectedIds.removeAll(intersectIds);
        mistakeIds.removeAll(intersectIds);

        for (String id : mistakeIds) {
        }
    }

    /**
     * Toggles a question in the local cache only. If the uuid's group already holds qid, it is
     * removed; otherwise it is added. An unknown uuid gets a new group containing just qid. No
     * server call is made here.
     */
    public static void toggleCollectedQuestion(String examType, String uuid, String qid) {
        ArrayList<CollectedListModel> collectedListModels = collectedListCache.get(examType);
        if (null == collectedListModels) {
            collectedListModels = new ArrayList<CollectedListModel>();
            collectedListCache.put(examType, collectedListModels);
        }

        for (CollectedListModel model : collectedListModels) {
            if (model.uuid.equals(uuid)) {
                for (String id : model.qids) {
                    if (id.equals(qid)) {
                        model.qids.remove(qid);
                        // The immediate return after the removal ends the loop before the modified
                        // list is iterated again; continuing would throw
                        // ConcurrentModificationException.
                        return;
                    }
                }
                model.qids.add(qid);
                return;
            }
        }

        CollectedListModel model = new CollectedListModel();
        model.uuid = uuid;
        model.qids = new ArrayList<String>();
        model.qids.add(qid);
        collectedListModels.add(model);
    }

    /**
     * body is passed unchanged to ExamApi.addFavorite. The cache read by getCollectedQuestionMap
     * is changed only by toggleCollectedQuestion and loadCollectedList.
     */
    public static void addCollectedQuestion(String examType, String body) {
        ExamApi.getInstance().addFavorite(examType, body);
    }

    public static void clearExamState(ContentResolver context, String examid) {
        // Resets progress by writing empty content and record times and a zero index, used time
        // and start time through updateExamRecord. The row itself is kept.
        updateExamRecord(context, examid, "", "", 0, 0, 0);
    }

    public static void clearCache(ContentResolver context) {
    }

    public static void clearAllExamRecords(ContentResolver context) {
        // With no selection, this deletes every row under LOGINFO_URI.
        context.delete(ProviderUris.LOGINFO_URI, null, null);
    }

    public static void removeCollectedQuestion(String examType, String body) {
        ExamApi.getInstance().removeFavorite(examType, body);
    }

    public static void removeMistakeQuestion(String examType, String body) {
        ExamApi.getInstance().removeMistake(examType, body);
    }

    public static void startAudioDownload(Context context, String key, ArrayList<String> audioUrls) {
        // The intent is built from the app-wide JniApi.appcontext but started from the given
        // context. The service receives the URL list as audio_url and the key as audio_tag.
        Intent serviceIntent = new Intent(JniApi.appcontext, DownLoadService.class);
        serviceIntent.putStringArrayListExtra("audio_url", audioUrls);
        serviceIntent.putExtra("audio_tag", key);
        context.startService(serviceIntent);
    }

    /**
     * Returns 0 when the exam has no answer row, which is the same value as a stored index of 0.
     */
    public static long getAnswerCurrentIndex(ContentResolver context, String examid) {
        long retVal = 0;
        Cursor query = context.query(TikuProviderHelper.getAnswersUri(),
                new String[]{"answer_current_index"}, null, new String[]{examid}, null);

        if (query != null && query.moveToNext()) {
            retVal = query.getLong(0);
        }
        if (query != null) query.close();
        return retVal;
    }

    /**
     * Returns null when there is no row, when the stored string is empty (as after
     * clearExamState), or when it cannot be mapped to AnswersCardModel.
     */
    public static AnswersCardModel getAnswersCard(ContentResolver context, String examid) {
        Cursor query = context.query(TikuProviderHelper.getAnswersUri(),
                new String[]{"answer_content"}, null, new String[]{examid}, null);
        if (query != null && query.moveToNext()) {
            String answerCardString = query.getString(0);
            query.close();
            if (TextUtils.isEmpty(answerCardString)) {
                return null;
            }
            ObjectMapper om = ExamApi.getInstance().objectMapper;
            AnswersCardModel answerscard;
            try {
                JsonNode readTree = om.readTree(answerCardString);
                answerscard = om.treeToValue(readTree, AnswersCardModel.class);
                return answerscard;
            } catch (Exception e) {
                return null;
            }
        }
        if (query != null) query.close();
        return null;
    }

    /**
     * Has the same null cases. treeToValue into a raw HashMap uses Jackson's default number types,
     * so a value comes back as Integer when it fits and as Long otherwise, not always as Long.
     */
    public static HashMap getAnswerRecordTimes(ContentResolver context, String examid) {
        Cursor query = context.query(TikuProviderHelper.getAnswersUri(),
                new String[]{"answer_content_recordtime"}, null, new String[]{examid}, null);
        if (query != null && query.moveToNext()) {
            String recordtimes = query.getString(0);
            query.close();
            if (TextUtils.isEmpty(recordtimes)) {
                return null;
            }
            ObjectMapper om = ExamApi.getInstance().objectMapper;
            HashMap<String, Long> recordmap;
            try {
                JsonNode readTree = om.readTree(recordtimes);
                recordmap = om.treeToValue(readTree, HashMap.class);
                return recordmap;
            } catch (Exception e) {
                return null;
            }
        }
        if (query != null) query.close();
        return null;
    }

    /**
     * Returns 0 when there is no answer row.
     */
    public static long getAnswerUsedTime(ContentResolver context, String examid) {
        long retVal = 0;
        Cursor query = context.query(TikuProviderHelper.getAnswersUri(),
                new String[]{"answer_content_usedtime"}, null, new String[]{examid}, null);
        if (query != null && query.moveToNext()) {
            retVal = query.getLong(0);
        }
        if (query != null) query.close();
        return retVal;
    }

    /**
     * Requests the category list for examType through ExamApi.fetchCategories. forceNetwork
     * selects CACHE_NO_STORE for the callback; otherwise the flag is 0.
     */
    public static void fetchExamCount(Context context, boolean forceNetwork, String examType,
                                      ResultCallback callback) {
        int flag = 0;
        if (forceNetwork) {
            flag = DictHttpClient.CACHE_NO_STORE;
        }
        CategoriesCallback categoriesCallback = new CategoriesCallback(context, flag, callback);
        ExamApi.getInstance().fetchCategories(
                categoriesCallback, examType);
    }

    /**
     * Uses the same callback type and flag rule as fetchExamCount, but requests the favourite
     * categories.
     */
    public static void fetchFavoriteCategories(Context context, boolean forceNetwork, String examType,
                                           ResultCallback callback) {
        int flag = 0;
        if (forceNetwork) {
            flag = DictHttpClient.CACHE_NO_STORE;
        }
        CategoriesCallback categoryCallback = new CategoriesCallback(context, flag, callback);
        ExamApi.getInstance().fetchFavoriteCategories(categoryCallback, examType);
    }

    public static boolean checkFavoriteStatus(ResultCallback callback) {
        return false;
    }

    public static boolean checkMistakeStatus(ResultCallback callback) {
        return false;
    }

    public static boolean checkRemoveFavorite(ResultCallback callback) {
        return false;
    }

    public static boolean checkRemoveMistake(ResultCallback callback) {
        return false;
    }

    /**
     * Inverts the cached groups into a map from question id to group uuid. A question id listed in
     * two groups maps to the group seen last. The result is an empty map when the type has no
     * cached list.
     */
    public static HashMap<String, String> getCollectedQuestionMap(String examType) {

        HashMap<String, String> retVal = new HashMap<String, String>();

        ArrayList<CollectedListModel> collectedListModels = collectedListCache.get(examType);
        if (null == collectedListModels) {
            return retVal;
        }

        for (CollectedListModel model : collectedListModels) {
            for (String id : model.qids) {
                retVal.put(id, model.uuid);
            }
        }

        return retVal;
    }

    /**
     * Returns 0 when there is no answer row.
     */
    public static int getExamListenState(ContentResolver context, String examid) {
        int listenState = 0;
        Cursor query = context.query(TikuProviderHelper.getAnswersUri(),
                new String[]{"exam_listen_state"}, null, new String[]{examid}, null);
        if (query != null && query.moveToNext()) {
            listenState = query.getInt(0);
        }
        if (query != null) query.close();
        return listenState;
    }

    /**
     * Requests the exam type list; forceNetwork selects CACHE_NO_STORE, as in the other fetch
     * methods.
     */
    public static void fetchExamTypes(Context context, boolean forceNetwork,
                                      ResultCallback<ExamTypeModel[]> callback) {
        int flag = 0;
        if (forceNetwork) {
            flag = DictHttpClient.CACHE_NO_STORE;
        }
        ExamTypeCallback examModelcallback = new ExamTypeCallback(context, flag, callback);
        ExamApi.getInstance().fetchExams(examModelcallback);
    }

    /**
     * conditions and from are forwarded unchanged to ExamApi.fetchQuestions, with the same cache
     * flag rule as the other fetch methods.
     */
    public static void fetchQuestion(
            Context context, boolean forceNetwork,
            Map<String, String> conditions, ResultCallback<QuestionNode> callback,
            String from) {
        int flag = 0;
        if (forceNetwork) {
            flag = DictHttpClient.CACHE_NO_STORE;
        }
        QuestionNodeCallback questionNodeCallback = new QuestionNodeCallback(context, flag,
                callback);
        ExamApi.getInstance().fetchQuestions(questionNodeCallback,
                conditions, from);
    }

    /**
     * When no row exists, exam_content stays null and is still passed to QuestionNode.parse, and
     * whatever parse returns is the result.
     */
    public static QuestionNode getQuestionNode(Context ctx, String examid) {
        Uri questionsUri = TikuProviderHelper.getQuestionsUri();
        Cursor c = ctx.getContentResolver().query(questionsUri, new String[]{"exam_content"},
                null, new String[]{examid}, null);
        String exam_content = null;
        if (c != null && c.moveToNext()) {
            exam_content = c.getString(0);
        }
        if (c != null) c.close();
        return new QuestionNode().parse(exam_content);
    }

    /**
     * The recursion runs at most once, because hasUploadResult always leaves an entry for examid
     * in the cache, so the second call returns from the first branch. A row whose JSON failed to
     * parse yields null.
     */
    public static UploadResultModel getUploadResult(Context context, String examid) {
        if (uploadResultCache.containsKey(examid)) {
            return uploadResultCache.get(examid);
        }

        if (hasUploadResult(context.getContentResolver(), examid)) {
            return getUploadResult(context, examid);
        } else {
            return null;
        }
    }

    /**
     * The conditions array is forwarded unchanged to ExamApi.fetchSimulations.
     */
    public static void fetchSimulations(Context context, boolean forceNetwork,
                                        String[] conditions, ResultCallback<SimulationModel> callback) {
        int flag = 0;
        if (forceNetwork) {
            flag = DictHttpClient.CACHE_NO_STORE;
        }
        SimulationCallback simulationCallback = new SimulationCallback(context, flag, callback);
        ExamApi.getInstance().fetchSimulations(simulationCallback, conditions);
    }

    /**
     * Same as fetchExamCount, but requests the categories of mistaken questions through
     * ExamApi.fetchMistakeCategories.
     */
    public static void fetchMistakeCategories(Context context, boolean forceNetwork, String examType,
                                        ResultCallback callback) {
        int flag = 0;
        if (forceNetwork) {
            flag = DictHttpClient.CACHE_NO_STORE;
        }
        CategoriesCallback categoriesCallback = new CategoriesCallback(context, flag, callback);
        ExamApi.getInstance().fetchMistakeCategories(
                categoriesCallback, examType);
    }

}
