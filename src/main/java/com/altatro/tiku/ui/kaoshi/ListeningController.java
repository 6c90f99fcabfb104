/*
 * Reviews exam items with no navigation limits, so the base controller's move checks and prompts
 * do not apply. Item audio toggles between play, pause and resume, and progress goes to the
 * fragment unless the user is dragging the seek bar. Bookmarks are a map from question id to
 * parent item id, loaded in onResume and copied to ExamDataManager on each toggle. Deleting
 * removes a question from stored mistakes and removes its item from the node. onResume must run
 * before onItemClick or toggleBookmark, because both read the bookmark map.
 */
package com.altatro.tiku.ui.kaoshi;

import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.altatro.tiku.R;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionNode;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Listening review controller. Its timer methods do nothing, every question can be selected and
 * canSwipe always allows the move. Item audio plays through its own callback and supports
 * seeking.
 */
public class ListeningController extends ExamController {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the first user drag until 300 ms after release; while it is true, playback
     * progress does not overwrite the dragged position.
     */
    private boolean seeking = false;
    private Runnable clearSeekingTask = new Runnable() {
        @Override
        public void run() {
            seeking = false;
        }
    };

    /**
     * Progress arrives in milliseconds and is passed on in seconds. Example: total 185000 and
     * current 62000 become 185 and 62.
     */
    private final AudioListener audioCallback2 = new AudioListener() {
        @Override
        public void onCompleted() {
            fragment.setCurrentMarked(false);
        }

        @Override
        public void onProgress(int total, int current) {
            if (!seeking)
                fragment.updateAudioProgress(total / 1000, current / 1000);
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            host.showToast(R.string.toast_play_audio_failed);
        }
    };
    /**
     * Qids deleted during this controller's lifetime; onItemClick uses this set to hide the delete
     * button.
     */
    private HashSet<String> deletedQids = new HashSet<>();
    /**
     * Stays null until onResume calls loadBookmarks.
     */
    private HashMap<String, String> bookmarks;

    public ListeningController(ExamState session, QuestionNode questionNode, AnswersCardResultModel[] resultModels, ExamPresenter host) {
        super(session, questionNode, resultModels, host);
    }

    /**
     * Plays with no callback and no visited tracking, so a question clip can be replayed and
     * reports no progress.
     */
    private void playQuestionAudio(int position) {
        String audioUrl = questionNode.getTiku(session.getItemIndex()).questions[position].audio_url;
        audioPlayer.play(audioUrl, null);
    }

    /**
     * Builds a one-entry JSON array. Example: parent "p1" and qid "q9" give
     * [{"uuid":"p1","qids":["q9"]}] with the leading space.
     */
    private String buildPayload(String parentId, String qid) {
        return " [{\"uuid\":\"" + parentId + "\",\"qids\":[\"" + qid + "\"]}]";
    }

    private void loadBookmarks() {
        bookmarks = ExamDataManager.getCollectedQuestionMap(session.examType);
    }

    /**
     * For the item's own URL it switches between pause and resume; any other URL starts the item
     * audio fresh. setCurrentMarked mirrors whether audio is playing.
     */
    @Override
    public void toggleAudio() {
        String audioUrl = questionNode.getTiku(session.getItemIndex()).audio_url;
        if (audioPlayer.isCurrentUrl(audioUrl)) {
            if (audioPlayer.isPaused()) {
                audioPlayer.resume();
                fragment.setCurrentMarked(true);
            } else {
                audioPlayer.pause();
                fragment.setCurrentMarked(false);
            }
        } else {
            audioPlayer.play(audioUrl, audioCallback2);
            fragment.setCurrentMarked(true);
        }
    }

    @Override
    public void bindSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    public void playCurrentAudio() {
        playQuestionAudio(session.getQuestionIndex());
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        if (!audioPlayer.isPaused()) {
            audioPlayer.pause();
            fragment.setCurrentMarked(false);
        }
    }

    @Override
    public void movePrevious() {
        if (session.getQuestionIndex() == 0) {
            if (session.getItemIndex() - 1 < 0)
                return;
            goTo(session.getItemIndex() - 1, questionNode.getTiku(session.getItemIndex() - 1).questions.length - 1);
        } else {
            goTo(session.getItemIndex(), session.getQuestionIndex() - 1);
        }
    }

    @Override
    public void startTimer() {
    }

    @Override
    public void stopTimer() {
    }

    @Override
    public boolean canSelectQuestion(int position) {
        return true;
    }

    @Override
    public boolean canSwipe(int direction, boolean childCanScroll) {
        return true;
    }

    /**
     * Called at the end of each handled onItemClick; it does nothing here.
     */
    public void onQuestionLoaded() {
    }

    /**
     * The local map decides the direction. The fragment is updated first, then the map, then
     * storage.
     */
    public void toggleBookmark() {
        String qid = questionNode.getTiku(session.getItemIndex()).questions[session.getQuestionIndex()].qid;
        String parentId = questionNode.getTiku(session.getItemIndex()).id;
        if (bookmarks.containsKey(qid)) {
            fragment.onCollectStateChanged(false);
            bookmarks.remove(qid);
            removeBookmark();
        } else {
            fragment.onCollectStateChanged(true);
            bookmarks.put(qid, parentId);
            addBookmark();
        }
    }

    /**
     * Adds the payload to the stored collection and flips the stored collected flag for the parent
     * item and qid.
     */
    public void addBookmark() {
        String qid = questionNode.getTiku(session.getItemIndex()).questions[session.getQuestionIndex()].qid;
        String parentId = questionNode.getTiku(session.getItemIndex()).id;
        ExamDataManager.addCollectedQuestion(session.examType, buildPayload(parentId, qid));
        ExamDataManager.toggleCollectedQuestion(session.examType, parentId, qid);
    }

    public void removeBookmark() {
        String qid = questionNode.getTiku(session.getItemIndex()).questions[session.getQuestionIndex()].qid;
        String parentId = questionNode.getTiku(session.getItemIndex()).id;
        ExamDataManager.removeCollectedQuestion(session.examType, buildPayload(parentId, qid));
        ExamDataManager.toggleCollectedQuestion(session.examType, parentId, qid);
    }

    /**
     * The qid is remembered so a later click hides the delete button for it. deleteItem receives the
     * item index, not the question index.
     */
    public void deleteCurrentQuestion() {
        String qid = questionNode.getTiku(session.getItemIndex()).questions[session.getQuestionIndex()].qid;
        deletedQids.add(qid);
        String parentId = questionNode.getTiku(session.getItemIndex()).id;
        ExamDataManager.removeMistakeQuestion(session.examType, buildPayload(parentId, qid));
        questionNode.deleteItem(session.getItemIndex());
    }

    @Override
    public void onItemClick(int position) {
        if (session.getQuestionIndex() == position && !suppressSelect) {
            suppressSelect = false;
            return;
        }
        session.setQuestionIndex(position);
        String actualOrder = (questionNode.getQuestionIndex(session.getItemIndex(), session.getQuestionIndex()) + 1) + "/" + questionNode.questionSize();
        fragment.setOrderText(actualOrder);
        String qid = questionNode.getTiku(session.getItemIndex()).questions[session.getQuestionIndex()].qid;
        fragment.onCollectStateChanged(bookmarks.containsKey(qid));
        fragment.updateAnalysisButton();
        fragment.onQuestionChanged();
        onQuestionLoaded();
        // A deleted question hides the delete button. Otherwise, WRONG and COLLECTED views show
        // it.
        if (deletedQids.contains(qid)) {
            host.view.hideDeleteButton();
        } else if (session.viewType == ExamMode.WRONG || session.viewType == ExamMode.COLLECTED) {
            host.view.showDeleteButton();
        }
    }

    @Override
    public void selectItem(int position) {
        pausePlayback();
        session.setItemIndex(position);
        host.view.setTitle(questionNode.getCurrentCategory(session.getItemIndex()).title + "  ");
    }

    @Override
    public boolean hasNextQuestion() {
        if (session.getItemIndex() + 1 >= questionNode.tikuItemSize()) {
            host.showToast(R.string.toast_last_question);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBookmarks();
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Last dragged position in seconds; seekTo scales it by 1000, so 42 seeks to 42000 ms.
        private int progress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                this.progress = progress;
                fragment.updateAudioProgress(audioPlayer.getDuration() / 1000, this.progress);
                seeking = true;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // If another URL is loaded, it starts the item audio instead, and the dragged position
            // is not applied.
            if (seeking) {
                String audioUrl = questionNode.getTiku(session.getItemIndex()).audio_url;
                if (audioPlayer.isCurrentUrl(audioUrl)) {
                    audioPlayer.seekTo(progress * 1000);
                } else {
                    toggleAudio();
                }
            }
            // seeking stays true for 300 ms after release, so progress callbacks in that window
            // are ignored.
            mainHandler.postDelayed(clearSeekingTask, 300);
        }
    };
}
