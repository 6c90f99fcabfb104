/*
 * Drives one exam screen from loading to results. loadQuestions fetches the question set, falling
 * back to a stored copy when the network fails. Any missing audio is then downloaded through
 * DownLoadService before startExam builds the question and answer-card fragments and the
 * controller that suits the view type. Network and service callbacks only post message codes. The
 * handler does all view work, and its download-done case leads into startExam. submitAnswers
 * serializes the answer card and uploads it. On success the same screen switches to browse mode,
 * showing the returned results and a score fragment. saveProgress stores an unfinished attempt.
 * onDestroy drops the download binding and the audio player.
 */
package com.altatro.tiku.ui.kaoshi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.altatro.dict.util.AppUtils;
import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamApi;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.AnswersCardModel;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionModel;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.model.TikuItemModel;
import com.altatro.tiku.model.UploadAnswerResultModel;
import com.altatro.tiku.model.UploadResultModel;
import com.altatro.tiku.service.DownLoadService;
import com.altatro.tiku.ui.account.LoginActivity;
import com.altatro.tiku.util.ExamPrefs;
import com.altatro.tiku.util.FileCacheUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;

import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ExamPresenter {

    /**
     * Message codes for the handler below. Each background result is turned into one of them so
     * that view calls happen on the handler's thread.
     */
    private static final int MSG_QUESTION_ERROR = 1001;
    private static final int MSG_QUESTION_LOADED = 1002;
    private static final int MSG_PREPARED = 1003;
    private static final int MSG_DOWNLOAD_DONE = 1004;
    private static final int MSG_ANSWERS_UPLOADED = 1005;
    private static final int MSG_UPLOAD_FAILED_LOGIN = 1006;
    private static final int MSG_UPLOAD_FAILED = 1007;
    private static final int MSG_SHOW_RESULT = 1008;
    /**
     * Set by startExam, so repeated download-done messages build the screen only once.
     */
    private boolean started = false;

    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that constructs
     * the presenter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // With no question data there is nothing to show, so the screen is closed after
                // the toast.
                case MSG_QUESTION_ERROR:
                    view.hideLoading();
                    showToast(R.string.toast_get_question_error);
                    view.goBack();
                    break;

                case MSG_QUESTION_LOADED:
                    view.hideLoading();
                    break;

                case MSG_PREPARED:
                    view.showDownloadPanel();
                    break;

                // Sent either right after loading, when no resources are missing, or when the
                // download completes.
                case MSG_DOWNLOAD_DONE:
                    view.hideDownloadPanel();
                    startExam();
                    break;

                // The upload succeeded. Progress is recorded, the screen turns into browse mode,
                // and the existing exam fragment is bound to the returned results instead of being
                // recreated.
                case MSG_ANSWERS_UPLOADED:
                    ExamPrefs.markFlag();

                    // Saved before viewType becomes BROWSE, because the check at the end of this
                    // case still needs the mode that was submitted.
                    state.previousMode = state.viewType;

                    view.hideLoading();

                    // Category practice adds the number of items just answered to the stored
                    // progress for that category. The key is the subcategory id when one is
                    // present and the category id otherwise. For example, a stored 20 with 5 items
                    // becomes 25. Every other mode drops its saved in-progress record instead.
                    if (state.viewType == ExamMode.CATEGORIES) {
                        String catid = state.extras.get("subcategoryid");
                        if (!TextUtils.isEmpty(catid)) {
                            ExamPrefs.setCategoryProgress(catid, ExamPrefs.getCategoryProgress(catid) + question.tikuItemSize());
                        } else {
                            catid = state.extras.get("categoryid");
                            ExamPrefs.setCategoryProgress(catid, ExamPrefs.getCategoryProgress(catid) + question.tikuItemSize());
                        }
                    } else {
                        ExamDataManager.clearExamState(context.getContentResolver(), state.extras.get("examid"));
                    }

                    // 结果页面相当于浏览模式
                    state.state = ExamState.STATE_FINISHED;
                    state.viewType = ExamMode.BROWSE;

                    answers = uploadResult.results;
                    view.showAnswers(answers);

                    answers = uploadResult.results;
                    // viewType is now BROWSE, so this returns an UploadAnswerAdapter. That adapter
                    // casts the array to UploadAnswerResultModel[], so the uploaded results must
                    // have that runtime type.
                    ExamController answerHelper = createAnswerHelper(answers);
                    BaseExamFragment fragment = view.getExamFragment();
                    ((TakeExamFragment) fragment).initToolButtons();
                    fragment.setController(answerHelper);
                    fragment.bindViews();
                    answerHelper.onResume();

                    StatisticsFragment sf = new StatisticsFragment();
                    sf.setCallback(ExamPresenter.this);
                    sf.setResult(uploadResult.score, uploadResult.createtime);
                    view.showStatisticsFragment(sf);

                    // Category practice shows only the statistics fragment. Other modes also open
                    // the submit panel, through a message so that it runs after this case has
                    // finished.
                    if (state.previousMode != ExamMode.CATEGORIES) {
                        handler.sendEmptyMessage(MSG_SHOW_RESULT);
                    }
                    break;

                // A null upload result is handled as a login failure. The attempt goes back to not
                // submitted, so it can be sent again after logging in.
                case MSG_UPLOAD_FAILED_LOGIN:
                    showToast(R.string.toast_upload_answer_failed);
                    state.state = ExamState.STATE_NOT_SUBMITTED;
                    view.hideLoading();
                    Intent it = new Intent(context, LoginActivity.class);
                    context.startActivity(it);
                    break;

                case MSG_UPLOAD_FAILED:
                    showToast(R.string.toast_upload_answer_failed2);
                    state.state = ExamState.STATE_NOT_SUBMITTED;
                    view.hideLoading();
                    break;

                case MSG_SHOW_RESULT:
                    showSubmitPanel();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * On connect, registers a callback for this exam that writes byte progress into the loading
     * text. When the download completes, the callback unbinds and posts the download-done message.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownLoadService.DownloadBinder) service).getService();

            String progressStr = context.getString(R.string.progress_loading_res);

            DownLoadService.DownloadCallbackAdapter callback = new DownLoadService.DownloadCallbackAdapter() {
                @Override
                protected void completed(BaseDownloadTask task) {
                    unbindDownloadService();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    super.progress(task, soFarBytes, totalBytes);
                    // For example, the loading text followed by "2048 / 8192".
                    String infoStr = progressStr + soFarBytes + " / " + totalBytes;
                    view.updateLoadingText(infoStr);
                }
            };

            // The callback is keyed by exam id, the same key unbindDownloadService uses to
            // unregister it.
            downloadService.registerCallback(question.exam_id, callback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };
    /**
     * Added after the current category title, with two spaces between them, whenever the title is
     * rebuilt for the question page.
     */
    private String subtitle = "";
    /**
     * The view reacts only when playback stops, through an error or the end of the track; progress
     * reports are ignored.
     */
    private AudioListener audioListener = new AudioListener() {

        @Override
        public void onProgress(int duration, int position) {

        }

        @Override
        public void onError(Exception e) {
            showToast(R.string.toast_play_audio_failed);
            view.showAnalysisAudioStopped();
        }

        @Override
        public void onCompleted() {
            view.showAnalysisAudioStopped();
        }
    };
    /**
     * The answer array shared with the fragments and the controller. buildAnswerCardModel writes
     * durations into it in place.
     */
    private AnswersCardResultModel[] answers;

    public static final int MODE_QUESTION = 0;
    public static final int MODE_ANSWER_CARD = 1;
    public static final int MODE_STATISTICS = 2;
    /**
     * Decides what setSubtitle may change: the title is rebuilt only in MODE_QUESTION.
     */
    private int viewMode = MODE_QUESTION;

    public Context context;
    private DownLoadService downloadService;
    private AudioPlayer audioPlayer;
    private QuestionNode question;
    public ExamView view;
    public ExamState state;
    private UploadResultModel uploadResult;

    ExamPresenter(ExamView view, ExamState state, Activity context) {
        this.view = view;
        this.state = state;
        this.context = context;
    }

    /**
     * Durations come from state.getDurations in milliseconds, keyed by overall question index, and
     * are stored as whole seconds; 65400 ms becomes 65. A question with no entry keeps the
     * duration it already had. The shared array itself, not a copy, becomes results, so it needs
     * at least mQuestionsAmount entries.
     */
    private AnswersCardModel buildAnswerCardModel() {
        HashMap<Integer, Long> hashMap = state.getDurations();

        AnswersCardModel answersCardModel = new AnswersCardModel();
        answersCardModel.exam_id = question.exam_id;
        answersCardModel.simulation = state.viewType == ExamMode.SIMULATION;

        int amount = question.mQuestionsAmount;
        AnswersCardResultModel[] models = answers;
        Long value;
        for (int i = 0; i < amount; i++) {
            value = hashMap.get(i);
            if (value != null)
                models[i].duration = (int) (value / 1000);
        }
        answersCardModel.results = models;

        return answersCardModel;
    }

    /**
     * A null node counts as an error. Otherwise the node is kept and loading ends. The exam then
     * starts at once, or the missing audio downloads first while the download panel shows.
     */
    private ExamDataManager.ResultCallback<QuestionNode> createQuestionCallback() {
        return new ExamDataManager.ResultCallback<QuestionNode>() {

            @Override
            public void onSuccess(QuestionNode t) {
                if (t == null) {
                    handler.sendEmptyMessage(MSG_QUESTION_ERROR);
                    return;
                }

                question = t;

                handler.sendEmptyMessage(MSG_QUESTION_LOADED);

                ArrayList<String> arrayList = FileCacheUtils.findMissingResources(t);
                if (arrayList.size() == 0) {
                    handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                } else {
                    ExamDataManager.startAudioDownload(context, t.exam_id, arrayList);
                    bindDownloadService();
                    handler.sendEmptyMessage(MSG_PREPARED);
                }
            }

            // When the network fails, every mode except collected and wrong questions tries a
            // locally stored copy of the exam and carries on as if it had loaded.
            @Override
            public void onFailure(Request call, IOException e) {
                QuestionNode questionNode = null;

                if (state.viewType != ExamMode.COLLECTED
                        && state.viewType != ExamMode.WRONG) {
                    questionNode = ExamDataManager.getQuestionNode(context, state.extras.get("examid"));
                }

                if (questionNode != null) {
                    onSuccess(questionNode);
                } else {
                    handler.sendEmptyMessage(MSG_QUESTION_ERROR);
                }
            }
        };
    }

    /**
     * Browse, collected and wrong-question modes get an UploadAnswerAdapter. Category practice
     * gets a ListeningController, and every other mode gets the plain ExamController.
     */
    private ExamController createAnswerHelper(AnswersCardResultModel[] answers) {
        ExamController helper;

        if (state.viewType == ExamMode.BROWSE
                || state.viewType == ExamMode.COLLECTED
                || state.viewType == ExamMode.WRONG) {

            helper = new UploadAnswerAdapter(state, question, (UploadAnswerResultModel[]) answers, this);
        } else if (state.viewType == ExamMode.CATEGORIES) {

            helper = new ListeningController(state, question, answers, this);
        } else {

            helper = new ExamController(state, question, answers, this);
        }

        return helper;
    }

    /**
     * Only simulations resume from a saved answer card. Other modes get null and start with blank
     * answers.
     */
    private AnswersCardModel getSimulationAnswers() {
        if (state.viewType != ExamMode.SIMULATION) {
            return null;
        }

        return ExamDataManager.getAnswersCard(context.getContentResolver(), question.exam_id);
    }

    private HashMap<Integer, Long> getDurations() {
        return ExamDataManager.getAnswerRecordTimes(context.getContentResolver(), question.exam_id);
    }

    private long getElapsedTime() {
        return ExamDataManager.getAnswerUsedTime(context.getContentResolver(), question.exam_id);
    }

    private int getSavedListenPhase() {
        return ExamDataManager.getExamListenState(context.getContentResolver(), question.exam_id);
    }

    public void onResume() {
    }

    /**
     * For an unfinished attempt, stores the answers and durations as JSON together with the listen
     * phase, an elapsed value taken from the current time minus state.getElapsed, and the
     * position. The position is packed into one long, with the item index in the high int and the
     * question index in the low int, the way startExam unpacks it. Exceptions are printed and that
     * save is skipped. A finished simulation has its saved record cleared instead.
     */
    public void saveProgress() {
        if (state.state != ExamState.STATE_FINISHED) {
            try {
                String answersJson = ExamApi.getInstance().objectMapper.writeValueAsString(buildAnswerCardModel());
                String durationsJson = ExamApi.getInstance().objectMapper.writeValueAsString(state.getDurations());

                long elapsed = System.currentTimeMillis() - state.getElapsed();
                long index = AppUtils.combineInts(state.getItemIndex(), state.getQuestionIndex());
                ExamDataManager.updateExamRecord(context.getContentResolver(), state.extras.get("examid"),
                        answersJson, durationsJson, state.listenPhase, elapsed, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (state.viewType == ExamMode.SIMULATION) {
                ExamDataManager.clearExamState(context.getContentResolver(), state.extras.get("examid"));
            }
        }
    }

    public void showAnswerCard() {
        view.showAnswerCard(true);
    }

    /**
     * The score panel's 查看答题卡: the answer card, results marked, comes to the front, whether it
     * lies under the panel (the panel is taken off) or not (it is pushed over the panel).
     */
    public void onRightButtonClicked() {
        view.hideSubmitPanel();
        showAnswerCard();
    }

    /**
     * Also switches the view back to the question page before setting the title.
     */
    public void updateTitle() {
        view.showQuestionView();
        view.setTitle(question.getCurrentCategory(state.getItemIndex()).title + "  " + subtitle);
    }

    public void showSubmitPanel() {
        view.showSubmitPanel(true);
    }

    public void showToast(int i) {
        view.showToast(context.getString(i));
    }

    public void showMessage(String str) {
        view.showToast(str);
    }

    /**
     * downloadService is non-null only between connect and unbind. The guard avoids unbinding a
     * connection that is not bound, which throws. The callback registered on connect goes with it,
     * so the service keeps no hold on this screen.
     */
    public void unbindDownloadService() {
        if (downloadService != null) {
            downloadService.unregisterCallback(question.exam_id, null);
            context.unbindService(downloadConnection);
            downloadService = null;
        }
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        if (viewMode == MODE_QUESTION) {
            view.setTitle(question.getCurrentCategory(state.getItemIndex()).title + "  " + subtitle);
        }
    }

    /**
     * Audio is released before the state check, so even a repeated call stops playback. Only a
     * not-submitted attempt uploads. SUBMITTING blocks a second upload until a failure message
     * sets the state back to NOT_SUBMITTED.
     */
    public void submitAnswers() {
        subtitle = "";
        AudioPlayer.getInstance().release();

        if (state.state != ExamState.STATE_NOT_SUBMITTED) {
            return;
        }

        state.state = ExamState.STATE_SUBMITTING;
        view.showSaving();

        try {
            String answersJson = ExamApi.getInstance().objectMapper.writeValueAsString(buildAnswerCardModel());
            // Both outcomes are only stored and passed on as messages; the handler does the view
            // work.
            ExamDataManager.submitAnswers(context, state.viewType == ExamMode.SIMULATION, state.examType, answersJson, new ExamDataManager.ResultCallback<UploadResultModel>() {

                @Override
                public void onSuccess(UploadResultModel t) {
                    if (t == null) {
                        handler.sendEmptyMessage(MSG_UPLOAD_FAILED_LOGIN);
                        return;
                    }
                    uploadResult = t;
                    handler.sendEmptyMessage(MSG_ANSWERS_UPLOADED);
                }

                @Override
                public void onFailure(Request call, IOException e) {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        }
    }

    /**
     * Flag 0 means the binding does not create the service. The connection comes up once the
     * service started by startAudioDownload is running.
     */
    public void bindDownloadService() {
        Intent intent = new Intent(context, DownLoadService.class);
        context.bindService(intent, downloadConnection, 0);
    }

    /**
     * A value other than the three mode constants is stored without changing the title.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        switch (viewMode) {
            case MODE_QUESTION:
                view.setTitle(question.getCurrentCategory(state.getItemIndex()).title + "  " + subtitle);
                break;

            case MODE_ANSWER_CARD:
                view.setTitle(context.getString(R.string.answercard_title));
                break;

            case MODE_STATISTICS:
                view.setTitle(context.getString(R.string.statistics_title));
                break;
        }
    }

    /**
     * Depends on the item and question indices in state being in range for the loaded node.
     */
    public QuestionModel getCurrentQuestion() {
        TikuItemModel tiku = getTiku();
        return tiku.questions[state.getQuestionIndex()];
    }

    public TikuItemModel getTiku() {
        return question.getTiku(state.getItemIndex());
    }

    /**
     * Collected and wrong-question lists always pass true for the fallback flag, each with its own
     * type code. Every other mode passes the caller's flag with "1".
     */
    public void loadQuestions(boolean useFallback) {
        view.showSaving();
        if (state.viewType == ExamMode.COLLECTED || state.viewType == ExamMode.WRONG) {
            if (state.viewType == ExamMode.COLLECTED) {
                ExamDataManager.fetchQuestion(context, true, state.extras, createQuestionCallback(), "3");
            } else if (state.viewType == ExamMode.WRONG) {
                ExamDataManager.fetchQuestion(context, true, state.extras, createQuestionCallback(), "2");
            }
        } else {
            ExamDataManager.fetchQuestion(context, useFallback, state.extras, createQuestionCallback(), "1");
        }
    }

    /**
     * Collected and wrong-question modes show the correct answers, and browse shows the stored
     * upload result with its score; all three are marked finished. Other modes either restore a
     * saved simulation or start from blank answers. The method then creates the controller for the
     * view type, shows both fragments and moves to the restored question or the first one.
     */
    public void startExam() {
        if (started) {
            return;
        }

        // Drops any further queued download-done message, so it cannot start the exam a second
        // time.
        handler.removeMessages(MSG_DOWNLOAD_DONE);
        started = true;
        // state needs the node before any call to setQuestionIndex, or no durations are tracked.
        state.setQuestion(question);
        AnswersCardResultModel[] answers = null;
        int currentItemIndex = 0, currentQuestionIndex = 0;
        BaseExamFragment examFragment = new TakeExamFragment();
        final AnswerCardFragment answerCardFragment = new AnswerCardFragment();
        answerCardFragment.setExamController(this);

        if (state.viewType == ExamMode.COLLECTED || state.viewType == ExamMode.WRONG) {
            examFragment.setQuestionNode(question);
            answers = question.getCorrectAnswer();
            this.answers = answers;
            examFragment.setAnswers(answers);
            answerCardFragment.setCardsAndQuestions(answers, question);
            state.state = ExamState.STATE_FINISHED;
        } else {
            if (state.viewType == ExamMode.BROWSE) {
                uploadResult = ExamDataManager.getUploadResult(context, question.exam_id);
                examFragment.setQuestionNode(question);
                answers = uploadResult.results;
                this.answers = answers;
                answerCardFragment.setCardsAndQuestions(answers, question);
                examFragment.setAnswers(uploadResult.results);
                state.state = ExamState.STATE_FINISHED;

                StatisticsFragment fragment = new StatisticsFragment();
                fragment.setCallback(this);
                fragment.setResult(uploadResult.score, uploadResult.createtime);
                view.showStatisticsFragment(fragment);
            } else {
                examFragment = new TakeExamFragment();
                examFragment.setQuestionNode(question);
                AnswersCardModel answersCardModel = getSimulationAnswers();
                if (answersCardModel != null) {
                    answers = answersCardModel.results;
                    examFragment.setAnswers(answers);
                    state.setDurations(getDurations());
                    // Adds the negated saved used time to pausedTime, the value that saveProgress
                    // later subtracts from the current time.
                    state.addPausedTime(-getElapsedTime());
                    state.listenPhase = getSavedListenPhase();
                    long savedIndex = ExamDataManager.getAnswerCurrentIndex(context.getContentResolver(), question.exam_id);
                    // The item index comes from the high int of the saved long and the question
                    // index from the low int.
                    currentItemIndex = AppUtils.getHighInt(savedIndex);
                    currentQuestionIndex = AppUtils.getLowInt(savedIndex);
                } else {
                    answers = question.getAnswer();
                    examFragment.setAnswers(answers);
                }


                // Read back from the fragment so the presenter, the answer card and the controller
                // all share the fragment's array.
                this.answers = examFragment.getAnswers();
                answerCardFragment.setCardsAndQuestions(this.answers, question);
            }
        }

        audioPlayer = AudioPlayer.getInstance();

        ExamController answerHelper = createAnswerHelper(this.answers);
        examFragment.setController(answerHelper);
        view.showExamFragment(examFragment);
        view.showAnswerCardFragment(answerCardFragment);
        updateTitle();

        if (state.viewType == ExamMode.BROWSE) {
            showSubmitPanel();
        }

        answerHelper.goTo(currentItemIndex, currentQuestionIndex);
    }

    /**
     * audioPlayer is set only once startExam has run, hence the null check.
     */
    public void onDestroy() {
        unbindDownloadService();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * @return isplaying
     */
    public boolean toggleAudio() {
        // The same URL switches between pause and resume; any other URL replaces the current track
        // with this presenter's listener. audioPlayer must already have been set by startExam.
        String audioUrl = question.getTiku(state.getItemIndex())
                .questions[state.getQuestionIndex()].analyze.audio_url;

        if (audioPlayer.isCurrentUrl(audioUrl)) {
            if (audioPlayer.isPaused()) {
                audioPlayer.resume();
                return true;
            } else {
                audioPlayer.pause();
                return false;
            }
        } else {
            audioPlayer.play(audioUrl, audioListener);
            return true;
        }
    }
}
