/*
 * Runs one exam session by linking ExamState (the indices, timestamps, listening phase and played
 * audio), QuestionNode (items grouped into categories, each item holding its questions), the
 * answer cards, the host presenter and the fragment. Navigation requests such as nextQuestion,
 * movePrevious and goTo are checked against an AnswerChecker chosen from the exam type, then
 * passed to the fragment. The fragment reports back through selectItem and onItemClick, which
 * update the session indices. In simulation mode a once-a-second main-thread countdown runs, and
 * each audio URL plays at most once. The completion callback then moves on to the next unplayed
 * question audio. setFragment must run before any navigation, because goTo, onItemClick and
 * onResume call the fragment.
 */
package com.altatro.tiku.ui.kaoshi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.SeekBar;

import com.altatro.tiku.R;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionModel;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.model.TikuItemModel;
import com.altatro.tiku.util.AppUtils;

/**
 * 设置和答题操作、链接数据和界面
 * 设置当前index和时间,处理大题切换显示
 * 播放语音,切换题目,保存,上一题,下一题
 */
public class ExamController implements AnswerCardListener {
    /**
     * Indexed by item index; questions inside an item are indexed by question index, and
     * getQuestion takes a position counted across all questions.
     */
    protected QuestionNode questionNode;
    /**
     * Indexed by the same position that selectAnswer and showOptionState receive and pass to
     * questionNode.getQuestion.
     */
    private AnswersCardResultModel[] answerCards;
    /**
     * 86400 seconds, used when the node reports an exam time of 0. At the start this is above the
     * 12-hour threshold in the tick, so the subtitle stays blank until fewer than 43200 seconds
     * remain.
     */
    public static final long DEFAULT_EXAM_SECONDS = 24 * 60 * 60;
    protected BaseExamFragment fragment;
    /**
     * Loaded lazily by loadDrawables on the first showOptionState call, because loading needs the
     * host context.
     */
    protected Drawable selectedBox;
    protected Drawable defaultBox;
    protected Drawable rightBox;
    protected Drawable wrongBox;
    protected Drawable emptyBox;
    protected Drawable emptyRightBox;
    /**
     * Created once by the first startTimer call and reused afterwards; timerTask reposts itself on
     * it.
     */
    Handler timerHandler;
    Runnable timerTask;
    protected ExamPresenter host;
    protected AudioPlayer audioPlayer;
    /**
     * Refreshed by each selectItem call and read by canSwipe and isListening.
     */
    protected boolean isListenQuestion = false;
    // 播放语音回调
    private final AudioListener audioCallback = new AudioListener() {
        @Override
        public void onCompleted() {
            audioPlayer.pause();
            if (session.viewType == ExamMode.SIMULATION) {
                TikuItemModel currentItemModel = questionNode.getTiku(session.getItemIndex());
                // 判断有无下一道小题未播放的行为
                for (int i = 0; i < currentItemModel.questions.length; i++) {
                    String url = currentItemModel.questions[i].audio_url;
                    if (TextUtils.isEmpty(url))
                        continue;
                    if (!session.hasVisited(url)) {
                        playQuestionAudio(i);
                        return;
                    }
                }
                // remainingSeconds is -1 before startTimer runs and goes negative again once the
                // countdown passes zero.
                if (remainingSeconds < 0) {
                    goTo(session.getItemIndex() + 1, 0);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            host.showToast(R.string.toast_play_audio_failed);
        }

        @Override
        public void onProgress(int total, int current) {

        }
    };
    /**
     * Set once in the constructor from the exam type; it decides whether moving from one item
     * index to another is allowed.
     */
    private AnswerChecker navigationRule;
    /**
     * These checks are case-sensitive substring tests on examType, so "TEF" does not match here,
     * although createNavigationRule accepts it.
     */
    private boolean isTefExam() {
        return session.examType.contains("tef");
    }
    private boolean isZhuanba() {
        return session.examType.contains("zhuanba");
    }
    private boolean isZhuansi() {
        return session.examType.contains("zhuansi");
    }

    /**
     * Does nothing for a URL that has already played, so a question clip is heard only once per
     * session; position must be a valid question index in the current item.
     */
    private void playQuestionAudio(int position) {
        QuestionModel[] questions = questionNode.getTiku(session.getItemIndex()).questions;
        String audioUrl = questions[position].audio_url;
        if (!session.hasVisited(audioUrl)) {
            audioPlayer.play(audioUrl, audioCallback);
            session.addVisited(audioUrl);
        }
    }
    /**
     * Selecting the stored option again clears it to "", and any other choice replaces it.
     * Example: stored "A", pick "A" gives ""; pick "B" gives "B"; stored null, pick "B" gives "B".
     */
    private String answerIfChanged(String checkedAnswer, String selectedAnswerId) {
        if (checkedAnswer == null)
            return selectedAnswerId;
        if (checkedAnswer.equals(selectedAnswerId))
            return "";
        else return selectedAnswerId;
    }
    /**
     * The category checks below are substring tests on the id of the current item's category.
     */
    private boolean isGrammar() {
        return questionNode.getCurrentCategory(session.getItemIndex()).id.contains("grammar");
    }
    private boolean isListen() {
        return questionNode.getCurrentCategory(session.getItemIndex()).id.contains("listen");
    }

    private boolean isRead() {
        return questionNode.getCurrentCategory(session.getItemIndex()).id.contains("read");
    }

    private boolean isTcf() {
        return session.examType.contains("tcf");
    }
    /**
     * Within an item it moves to the next question without asking navigationRule. Only at the last
     * question does it go through nextPage and its checks.
     */
    public void nextQuestion() {
        if (session.getQuestionIndex() == questionNode.getTiku(session.getItemIndex()).questions.length - 1) {
            nextPage();
        } else {
            goTo(session.getItemIndex(), session.getQuestionIndex() + 1);
        }
    }
    private AlertDialog lastQuestionDialog;
    /**
     * hasNextQuestion may show a dialog or a toast; the move happens only when it returns true.
     */
    public void nextPage() {
        if (hasNextQuestion()) {
            goTo(session.getItemIndex() + 1, 0);
        }
    }
    /**
     * Plays the item-level audio once. A second call does nothing here, because there is no pause
     * or resume in this version.
     */
    public void toggleAudio() {
        String audioUrl = questionNode.getTiku(session.getItemIndex()).audio_url;
        if (!session.hasVisited(audioUrl)) {
            audioPlayer.play(audioUrl, audioCallback);
            session.addVisited(audioUrl);
        }
    }
    public void playCurrentAudio() {
        playQuestionAudio(session.getQuestionIndex());
    }
    /**
     * Stepping back from the first question of an item needs navigationRule approval and lands on
     * the last question of the previous item.
     */
    public void movePrevious() {
        if (session.getQuestionIndex() == 0) {
            if (session.getItemIndex() - 1 < 0)
                return;
            // 选中的题目必须和当前题目在一个大题内
            int selected = session.getItemIndex() - 1;
            if (!navigationRule.isCorrect(session.getItemIndex(), selected)) {
                host.showToast(R.string.toast_cant_change);
                return;
            }
            goTo(session.getItemIndex() - 1, questionNode.getTiku(session.getItemIndex() - 1).questions.length - 1);
        } else {
            goTo(session.getItemIndex(), session.getQuestionIndex() - 1);
        }
    }
    public void setFragment(BaseExamFragment baseExamFragment) {
        this.fragment = baseExamFragment;
    }
    /**
     * Drawables load lazily because they need the host context. Position -1 leaves the box blank.
     * The selection test is a substring match on the stored answer; a null answer selects nothing.
     */
    protected void showOptionState(OptionViewHolder holder, String optionId, int position) {
        // Reset before any early return, so a reused holder does not keep the box of another
        // option.
        if (selectedBox == null) {
            loadDrawables();
        }
        holder.optionBox.setBackgroundDrawable(null);
        if (position == -1)
            return;
        String checked = answerCards[position].answer;
        if (TextUtils.isEmpty(optionId) || checked == null || !checked.contains(optionId))
            holder.optionBox.setBackgroundDrawable(emptyBox);
        else
            holder.optionBox.setBackgroundDrawable(selectedBox);
    }
    /**
     * The handler and task are created on the first call only. Each tick decrements
     * remainingSeconds and reposts itself one second later, after removing any pending copy, so
     * one tick stays queued. On a listening item, the tick that reaches exactly 0 returns without
     * reposting, so the countdown stops until startTimer is called again.
     */
    public void startTimer() {
        if (timerHandler == null) {
            timerHandler = new Handler(Looper.getMainLooper());
            timerTask = new Runnable() {
                @Override
                public void run() {
                    remainingSeconds--;
                    // Below zero the subtitle is cleared, but ticking continues.
                    if (remainingSeconds < 0) {
                        host.setSubtitle("");
                    } else if (remainingSeconds == 0) {
                        // 听力自动下一题
                        if (isListen()) {
                            audioPlayer.pause();
                            goTo(session.getItemIndex() + 1, 0);
                            return;
                        }
                    } else if (remainingSeconds < 12 * 60 * 60) {
                        String label = AppUtils.formatDuration(remainingSeconds);
                        host.setSubtitle(label);
                    } else {
                        host.setSubtitle("");
                    }
                    timerHandler.removeCallbacks(timerTask);
                    timerHandler.postDelayed(timerTask, 1000);
                }
            };
        }
        timerHandler.removeCallbacks(timerTask);
        long totalTime = questionNode.getExamTime();
        remainingSeconds = questionNode.getExamTime() / 1000;
        // 初始化秒
        if (totalTime == 0)
            totalTime = DEFAULT_EXAM_SECONDS;
        // Example: total 3600 and getElapsed 600000 ms before now gives 3600 - 600 = 3000 seconds
        // left.
        remainingSeconds = totalTime - (System.currentTimeMillis() - session.getElapsed()) / 1000;
        // Time already used up on start reports the time-out right away.
        if (remainingSeconds <= 0) {
            host.view.onExamTimeout();
        }
        // Listening items use their own time_limit until listenPhase reaches 2. Under
        // SameCategoryRule, grammar counts the category exam_time from first view, and reading
        // counts it from begin time.
        if (isListen() && session.listenPhase != 2) {
            remainingSeconds = questionNode.getTiku(session.getItemIndex()).time_limit;
        } else if (navigationRule instanceof SameCategoryRule) {
            if (isGrammar()) {
                // Example: exam_time 1200 with a first view 300 s ago gives 900.
                remainingSeconds = questionNode.getCurrentCategory(session.getItemIndex()).exam_time - (System.currentTimeMillis() - session.getFirstViewTime()) / 1000;
            } else if (isRead()) {
                remainingSeconds = questionNode.getCurrentCategory(session.getItemIndex()).exam_time - (System.currentTimeMillis() - session.getBeginTime()) / 1000;
            }
        }
        // 防止出现多个任务
        timerHandler.removeCallbacks(timerTask);
        timerHandler.postDelayed(timerTask, 1000);
    }
    /**
     * Does nothing if startTimer has never created the handler.
     */
    public void stopTimer() {
        if (timerHandler != null)
            timerHandler.removeCallbacks(timerTask);
    }
    @Override
    public boolean canSwipe(int direction, boolean childCanScroll) {
        if (!isListenQuestion && direction < 0 && !hasNextQuestion())
            return false;
        if (isListenQuestion) {
            if (childCanScroll)
                return false;
            // Once the listening phase is over (listenPhase 2), non-TEF exams allow the move.
            if (!isTefExam() && session.listenPhase == 2) {
                return true;
            }
            if (questionNode.getTiku(session.getItemIndex()).questions.length == 1)
                return false;
            if (direction >= 0 && session.getQuestionIndex() == 0)
                return false;
            if (direction < 0 && session.getQuestionIndex() == questionNode.getTiku(session.getItemIndex()).questions.length - 1)
                return false;
            return true;
        }
        // Going back from the first question of any item but the first needs the rule to allow the
        // previous item.
        boolean result = navigationRule.isCorrect(session.getItemIndex(), session.getItemIndex() - 1);
        if (direction >= 0 && session.getQuestionIndex() == 0 && (session.getItemIndex() != 0 && !result))
            return false;
        return !childCanScroll;
    }
    @Override
    public int getQuestionIndex() {
        return session.getQuestionIndex();
    }
    /**
     * Stays -1 until startTimer runs; the audio callback reads this value.
     */
    private long remainingSeconds = -1L;
    protected ExamState session;
    @Override
    public void showOption(OptionViewHolder holder, String optionId, int position) {
        showOptionState(holder, optionId, position);
    }
    /**
     * Shared between selectItem and onItemClick so that a repeated callback for the position
     * already shown is handled only once. It starts as true, so the first selectItem call always
     * goes through and the first onItemClick for the current question returns early.
     */
    protected boolean suppressSelect = true;
    @Override
    public void selectItem(int position) {
        if (session.getItemIndex() == position && !suppressSelect) {
            suppressSelect = true;
            session.setItemIndex(position);
            return;
        }
        suppressSelect = false;
        session.setItemIndex(position);
        if (session.viewType == ExamMode.SIMULATION) {
            startTimer();
        }
        // listenPhase only moves forward: 0 becomes 1 on a listening item, and 1 becomes 2 on a
        // later non-listening item.
        int phase = session.listenPhase;
        if (isListen()) {
            if (phase == 0) {
                phase = 1;
            }
        } else if (phase == 1) {
            phase = 2;
        }
        session.listenPhase = phase;
        isListenQuestion = isListenQuestion();
        if (isListenQuestion && isSimulation() && phase == 1) {
            toggleAudio();
        } else if (!audioPlayer.isPaused()) {
            audioPlayer.pause();
        }
    }

    @Override
    public int getCurrentIndex() {
        return session.getItemIndex();
    }
    @Override
    public String selectAnswer(int optionIndex, int position) {
        QuestionModel currentModel = questionNode.getQuestion(position);
        answerCards[position].qid = currentModel.qid;
        answerCards[position].answer = answerIfChanged(answerCards[position].answer, currentModel.answers[optionIndex - 1].id);
        answerCards[position].type = currentModel.answers[optionIndex - 1].type;
        return answerCards[position].answer;
    }
    @Override
    public void onItemClick(int position) {
        if (session.getQuestionIndex() == position && suppressSelect) {
            suppressSelect = false;
            return;
        }
        suppressSelect = false;
        session.setQuestionIndex(position);
        String actualOrder = (questionNode.getQuestionIndex(session.getItemIndex(), session.getQuestionIndex()) + 1) + "/" + questionNode.questionSize();
        fragment.setOrderText(actualOrder);
    }
    public boolean canSelectQuestion(int currentIndex) {
        return navigationRule.isCorrect(session.getItemIndex(), currentIndex);
    }
    /**
     * Returns true only if a next item exists and navigationRule allows moving to it. On the last
     * item it shows one confirm dialog at a time, where confirming opens the answer card. When the
     * rule blocks the move, leaving a non-listening category shows the next-part dialog, and any
     * other blocked move shows a toast.
     */
    public boolean hasNextQuestion() {
        int nextIndex = session.getItemIndex() + 1;
        if (nextIndex >= questionNode.tikuItemSize()) {
            // 已是最后一题,弹出提示
            if (lastQuestionDialog != null) {
                return false;
            }
            lastQuestionDialog = AppUtils.createDialog(host.context, 0, null, host.context.getString(R.string.alert_last_question));
            lastQuestionDialog.setButton(DialogInterface.BUTTON_POSITIVE, host.context.getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    host.showAnswerCard();
                }
            });
            lastQuestionDialog.setButton(DialogInterface.BUTTON_NEGATIVE, host.context.getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lastQuestionDialog.dismiss();
                }
            });
            lastQuestionDialog.show();
            // Clearing the reference on dismiss lets the last-question dialog appear again later.
            lastQuestionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    lastQuestionDialog = null;
                }
            });
            return false;
        } else if (!navigationRule.isCorrect(session.getItemIndex(), nextIndex)) {
            // The categories are compared by reference, not by id.
            if (!isListen() && questionNode.getCurrentCategory(session.getItemIndex()) != questionNode.getCurrentCategory(nextIndex)) {
                fragment.showNextPartDialog();
            } else {
                host.showToast(R.string.toast_cant_change);
            }
            return false;
        }
        return true;
    }
    public boolean isListenQuestion() {
        return questionNode.getCurrentCategory(session.getItemIndex()).id.contains("listen");
    }
    /**
     * Does nothing when the target is the current position or either index is out of range. It
     * changes the item page only when the item differs and then always sets the sub item.
     */
    public void goTo(int itemIndex, int questionIndex) {
        if (session.getItemIndex() == itemIndex && session.getQuestionIndex() == questionIndex)
            return;
        if (itemIndex < 0 || itemIndex >= questionNode.tikuItemSize())
            return;
        if (questionIndex < 0 || questionIndex >= questionNode.getTiku(itemIndex).questions.length)
            return;
        if (session.getItemIndex() != itemIndex) {
            fragment.setCurrentItem(itemIndex);
        }
        fragment.setCurrentSubItem(questionIndex);
    }
    /**
     * TEF types in either case use SameCategoryRule; null, empty or other types get
     * ListeningFilter.
     */
    protected AnswerChecker createNavigationRule(String examType) {
        if (TextUtils.isEmpty(examType))
            return new ListeningFilter(questionNode, session);
        if (!examType.contains("TEF") && !examType.contains("tef"))
            return new ListeningFilter(questionNode, session);
        return new SameCategoryRule(questionNode);
    }
    /**
     * navigationRule is built last because createNavigationRule passes questionNode and session,
     * which must already be assigned.
     */
    public ExamController(ExamState state, QuestionNode node, AnswersCardResultModel[] resultModels, ExamPresenter host) {
        this.session = state;
        this.questionNode = node;
        this.answerCards = resultModels;
        this.host = host;
        this.navigationRule = createNavigationRule(state.examType);
        audioPlayer = AudioPlayer.getInstance();
    }
    /**
     * Passes the resume time to session.addPausedTime. Outside simulation mode it also refreshes
     * the collect and analysis buttons.
     */
    public void onResume() {
        session.addPausedTime(System.currentTimeMillis());
        if (!isSimulation()) {
            fragment.showCollectButton();
            fragment.updateAnalysisButton();
        }
    }
    protected void loadDrawables() {
        selectedBox = host.context.getResources().getDrawable(R.drawable.selection_box_selected);
        emptyRightBox = host.context.getResources().getDrawable(R.drawable.selection_box_empty_right);
        emptyBox = host.context.getResources().getDrawable(R.drawable.selection_box_empty);
        rightBox = host.context.getResources().getDrawable(R.drawable.selection_box_right);
        wrongBox = host.context.getResources().getDrawable(R.drawable.selection_box_wrong);
    }

    public boolean isSimulation() {
        return session.viewType == ExamMode.SIMULATION;
    }

    public boolean isListening() {
        return isListenQuestion;
    }

    /**
     * Does nothing in the base controller; ListeningController attaches its seek listener here.
     */
    public void bindSeekBar(SeekBar seekBar) {
        // DO nothing
    }
}
