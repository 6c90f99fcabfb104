/*
 * Runs one exam session. An ExamPresenter is built from the launching Intent, loads the questions
 * and reports back through the ExamView callbacks implemented here. The question, answer card and
 * statistics fragments are all added to the same container, and each is put on the back stack
 * under its tag. A back-stack listener reads the top entry's name to set the presenter's view mode
 * and the toolbar buttons. The analysis ViewPager is refilled each time the analysis card opens
 * and shows only the tabs whose content exists.
 */
package com.altatro.tiku.ui.kaoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionModel;
import com.altatro.tiku.model.TikuItemModel;
import com.altatro.tiku.ui.main.BaseActivity;
import com.altatro.tiku.ui.views.LoadingProgressDrawable;
import com.altatro.tiku.ui.views.SlidingTabLayout;
import com.altatro.tiku.util.AppUtils;

import java.util.ArrayList;

/**
 * 考试主界面。
 * 该类中包含答题部分fragment、答题卡fragment、成绩面板。
 */
public class ExamActivity extends BaseActivity implements ExamView {

    /**
     * Shows the text passed to setTitle and, while the submit panel is up, the statistics title.
     */
    TextView timeInfoView;
    ViewPager analysisViewPager;
    PagerAdapter pagerAdapter;
    /**
     * Kept parallel to analysisFragments, so index i holds the tab title for fragment i; the
     * adapter takes its page count from this list.
     */
    ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Cleared and refilled by openAnalysisCard from the two fixed fragment instances below, so it
     * holds at most two entries.
     */
    ArrayList<AnalysisFragment> analysisFragments;
    /**
     * Created once in initViews, in analysis mode and audio mode, and reused for every question.
     */
    AnalysisFragment analysisFragment;
    AnalysisFragment analysisFragment2;
    SlidingTabLayout analysisTabs;
    LoadingProgressDrawable loadingDrawable;

    private TextView loadInfoView;
    private View blankView;
    private ExamPresenter presenter;
    private ImageView loadImage;
    /**
     * Assigned only by the first call to showExamFragment; later calls leave it unchanged.
     */
    private BaseExamFragment examFragment;
    private AnswerCardFragment answerCardFragment;
    private StatisticsFragment statisticsFragment;
    private View answerCardButton;
    /**
     * Given a click listener only in WRONG mode; in other modes it is hidden when the listeners
     * are set up.
     */
    public View deleteWrongView;
    private View skipButton;
    /**
     * Tracks which fragment onBackPressed and hideSubmitPanel treat as visible. It is set by hand
     * next to each transaction, because commits run later than the assignment.
     */
    private Fragment currentFragment;

    /**
     * These tags are also the back-stack entry names, so popBackStack and the back-stack listener
     * can find entries by them.
     */
    private final String answerCardTag = "answercard";
    private final String questionTag = "question";
    private final String statisticsTag = "statistics";

    private void initViews() {
        analysisFragments = new ArrayList<AnalysisFragment>();
        analysisViewPager = (ViewPager) findViewById(R.id.analysis_viewpager);
        View statusView = findViewById(R.id.status);
        // Sizing the spacer to the status bar height keeps the content below the translucent
        // status bar requested in onCreate.
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        statusView.setLayoutParams(layoutParams);
        analysisTabs = (SlidingTabLayout) findViewById(R.id.analysis_tabs);
        analysisFragment = new AnalysisFragment();
        analysisFragment.setData(presenter, AnalysisFragment.MODE_ANALYSIS);
        analysisFragment2 = new AnalysisFragment();
        analysisFragment2.setData(presenter, AnalysisFragment.MODE_AUDIO);

        // The adapter reads tabTitles and analysisFragments live, so changing those lists and
        // setting the adapter again changes the tabs.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may return a fragment the FragmentManager already holds for this item id,
                // so refreshContent runs on each call to make the page match the current question.
                AnalysisFragment fragment = (AnalysisFragment) super.instantiateItem(container, position);
                fragment.refreshContent();
                return fragment;
            }

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return analysisFragments.get(position);
            }

            // Keying pages by mode rather than by position keeps them apart. If only the audio tab
            // exists, it sits at position 0 but still gets its own id and does not reuse the
            // analysis fragment.
            @Override
            public long getItemId(int position) {
                return analysisFragments.get(position).mode;
            }
        };
        // A colour of 0x0 is fully transparent, so the selected tab gets no visible indicator.
        analysisTabs.setSelectedIndicatorColors(0x0);
        analysisTabs.setDistributeEvenly(true);
        analysisTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        analysisViewPager.setAdapter(pagerAdapter);
    }

    private void setupClickListeners() {
        // One listener serves all the buttons and dispatches on the view id; clicks from other ids
        // do nothing.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.answer_card) presenter.showAnswerCard();
                if(id == R.id.exam_back) onBackPressed();
                if(id == R.id.skip_button) {
                    // The download panel is hidden before the exam starts.
                    hideDownloadPanel();
                    presenter.startExam();
                }
                if(id == R.id.delete_wrong) {
                    // The answer card is marked before the exam fragment removes the question, so
                    // the card and the question list change together.
                    answerCardFragment.markDirty();
                    examFragment.removeCurrentQuestion();
                }
            }
        };

        deleteWrongView = findViewById(R.id.delete_wrong);
        if (presenter.state.viewType != ExamMode.WRONG)
            deleteWrongView.setVisibility(View.GONE);
        else
            deleteWrongView.setOnClickListener(clickListener);
        answerCardButton = findViewById(R.id.answer_card);
        View backView = findViewById(R.id.exam_back);
        answerCardButton.setOnClickListener(clickListener);
        backView.setOnClickListener(clickListener);
        timeInfoView = (TextView) findViewById(R.id.time_info);

        // skipButton is looked up in onCreate before this method is called; calling this any
        // earlier would leave it null.
        skipButton.setOnClickListener(clickListener);
    }

    /**
     * Clears busy 500 ms after showAnswerCard, so a second tap during that window is ignored.
     */
    Runnable resetBusyRunnable = new Runnable() {
        @Override
        public void run() {
            busy = false;
        }
    };
    /**
     * Also cleared by the back-stack listener on every change, whichever comes first.
     */
    boolean busy = false;

    /**
     * Returns early while busy, while finishing, before the presenter has supplied the card, or
     * when the card is already added. Otherwise it fills the card with the exam fragment's current
     * answers and adds it on top of the question.
     */
    @Override
    public void showAnswerCard(boolean enable) {
        if (busy || isFinishing()) {
            return;
        }
        if (answerCardFragment == null || answerCardFragment.isAdded())
            return;
        busy = true;
        AnswersCardResultModel[] list = examFragment.getAnswers();
        answerCardFragment.setCards(list);

        answerCardFragment.getView();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.question, answerCardFragment, answerCardTag);
        ft.addToBackStack(answerCardTag);
        // Set before commit, because the commit and the listener that syncs the mode both run
        // later.
        currentFragment = answerCardFragment;
        hideDeleteButton();
        ft.commit();
        getWindow().getDecorView().postDelayed(resetBusyRunnable, 500);
    }

    @Override
    public void updateLoadingText(String text) {
        loadInfoView.setText(text);
    }

    @Override
    public void showExamFragment(BaseExamFragment fragment) {
        // The first fragment supplied wins, so the click handlers and timer calls always refer to
        // one instance.
        if (examFragment == null) {
            examFragment = fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeexam);
        getSupportActionBar().hide();
        setTranslucentStatus(true);
        loadingDrawable = new LoadingProgressDrawable(this, R.drawable.test_loading_round, R.drawable.test_loading_paper);
        loadInfoView = (TextView) findViewById(R.id.load_info);
        blankView = findViewById(R.id.blank);
        loadImage = (ImageView) findViewById(R.id.load_img);
        skipButton = findViewById(R.id.skip_button);

        // The presenter must exist before setupClickListeners, which reads presenter.state, and
        // before initViews, which passes it to the analysis fragments.
        presenter = new ExamPresenter(this, new ExamState(getIntent()), this);
        // Needs loadImage and loadingDrawable, which are assigned above.
        startLoadingAnimation();
        setupClickListeners();
        initViews();
        // Sync the view mode and toolbar buttons with the fragment on top of the back stack
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Any back-stack change ends the answer-card debounce early.
                busy = false;
                int count = getSupportFragmentManager().getBackStackEntryCount();
                // With an empty stack there is no top entry to sync.
                if (count == 0)
                    return;
                String topTag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
                switch (topTag) {
                    case questionTag: {
                        presenter.setViewMode(ExamPresenter.MODE_QUESTION);
                        answerCardButton.setVisibility(View.VISIBLE);
                        // In WRONG mode the delete button is shown, and the early return skips
                        // hideDeleteButton, which would hide it again.
                        if (presenter.state.viewType == ExamMode.WRONG) {
                            showDeleteButton();
                            return;
                        } else {
                            hideDeleteButton();
                        }
                        break;
                    }
                    case answerCardTag: {
                        presenter.setViewMode(ExamPresenter.MODE_ANSWER_CARD);
                        answerCardButton.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case statisticsTag: {
                        presenter.setViewMode(ExamPresenter.MODE_STATISTICS);
                        answerCardButton.setVisibility(View.INVISIBLE);
                        break;
                    }
                }
            }
        });
        // Called last, so the listener and views are ready before the presenter starts reporting
        // results.
        presenter.loadQuestions(false);
    }

    /**
     * The drawable is rotated rather than the view: 1000 ms per turn, repeated forever. At
     * interpolatedTime 0.25 the angle is 90.
     */
    private void startLoadingAnimation() {

        loadAnimation.setInterpolator(new LinearInterpolator());
        loadAnimation.setDuration(1000);
        loadAnimation.setRepeatCount(Animation.INFINITE);
        loadImage.setImageDrawable(loadingDrawable);
        loadImage.setAnimation(loadAnimation);
        loadingDrawable.start();
        loadAnimation.start();
    }

    /**
     * Built when the field is initialized, before onCreate. It only reads loadingDrawable and
     * loadImage once it runs, and by then both are assigned.
     */
    Animation loadAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            loadingDrawable.setRotationAngle((int) (interpolatedTime * 360));
            loadImage.postInvalidate();
        }

        @Override
        protected Animation clone() throws CloneNotSupportedException {
            return super.clone();
        }
    };

    /**
     * Launches only for COLLECTED or WRONG; any other mode returns without starting anything. The
     * id travels under the "examtype" key.
     */
    public static void start(Activity activity, ExamMode viewType, String examId) {
        if (viewType == ExamMode.COLLECTED || viewType == ExamMode.WRONG) {
            Intent intent = new Intent(activity, ExamActivity.class);
            intent.putExtra("viewtype", viewType);
            intent.putExtra("examtype", examId);
            activity.startActivity(intent);
        }
    }

    public static void start(Activity activity, String title, ExamMode viewType, String examType, String examId) {
        // Runs without a category: both category ids are empty and the count is 0.
        startWithCategory(activity, title, viewType, examType, examId, "", "", 0);
    }

    public static void startWithCategory(Activity activity, String title, ExamMode viewType, String examType,
                                         String examId, String categoryId, String subcategoryId, int categoryCount) {
        // The Intent built here is handed to ExamState in onCreate, so these key names are its
        // contract with that class.
        Intent intent = new Intent(activity, ExamActivity.class);
        intent.putExtra("examtitle", title);
        intent.putExtra("viewtype", viewType);
        intent.putExtra("examid", examId);
        intent.putExtra("examtype", examType);
        intent.putExtra("categoryid", categoryId);
        intent.putExtra("subcategoryid", subcategoryId);
        intent.putExtra("categorycount", categoryCount);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The exam fragment may never have been supplied if loading did not finish, hence the null
        // check before its timer is stopped.
        if (examFragment != null)
            examFragment.controller.stopTimer();
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeping the screen on is limited to the time between onResume and onPause.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * True only after openAnalysisCard found content. While it is true, the back key goes to the
     * exam fragment instead of navigating.
     */
    private boolean analysisShown = false;

    public void closeAnalysisCard() {
        analysisShown = false;
        showAnalysisAudioStopped();
    }

    public boolean isAnalysisCardOpen() {
        return analysisShown;
    }

    void updateExamProgress(int newPosition, int size) {
        examFragment.jumpToQuestion(newPosition, size);
    }

    /**
     * Rebuilds the tabs for the current question. The analysis tab is added when analyze has text
     * or an audio URL. The audio tab is added when the question or the exam has
     * audio_original_text. Example: content present but no audio text gives one tab. Neither gives
     * a toast and returns false.
     */
    public boolean openAnalysisCard() {
        tabTitles.clear();
        analysisFragments.clear();
        QuestionModel model = presenter.getCurrentQuestion();
        TikuItemModel examModel = presenter.getTiku();
        boolean added = false;
        if (model.analyze != null && (!TextUtils.isEmpty(model.analyze.content) || !TextUtils.isEmpty(model.analyze.audio_url))) {
            tabTitles.add(getString(R.string.title1_analysis));
            analysisFragments.add(analysisFragment);
            added = true;
        }
        if (!TextUtils.isEmpty(model.audio_original_text) || !TextUtils.isEmpty(examModel.audio_original_text)) {
            tabTitles.add(getString(R.string.title2_analysis));
            analysisFragments.add(analysisFragment2);
            added = true;
        }
        if (added) {
            // Setting the adapter again makes the pager rebuild its pages from the new lists, and
            // instantiateItem then refreshes each one.
            analysisViewPager.setAdapter(pagerAdapter);
            analysisTabs.setViewPager(analysisViewPager);
        } else {
            showToast2(getString(R.string.toast_no_analysis));
        }
        analysisShown = added;
        return added;
    }

    void confirmExit() {
        ExamMode mode = presenter.state.viewType;
        // Only SIMULATION and CATEGORIES ask before leaving; every other mode finishes at once.
        if (mode != ExamMode.SIMULATION && mode != ExamMode.CATEGORIES) {
            finish();
            return;
        }
        String message = getString(R.string.alert_exit_exam);
        if (presenter.state.viewType == ExamMode.CATEGORIES) {
            message += getString(R.string.alert_exit_exam2);
        }
        final AlertDialog dialog = AppUtils.createDialog(this, 0, null, message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a simulation has its timer stopped here, but progress is saved in both
                // confirming modes before the screen closes.
                if (presenter.state.viewType == ExamMode.SIMULATION) {
                    examFragment.controller.stopTimer();
                }
                presenter.saveProgress();
                dialog.dismiss();
                finish();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Confirming stops the timer and hands the answers to the presenter; cancelling only closes
     * the dialog.
     */
    public void confirmSubmit(String text) {
        final AlertDialog dialog = AppUtils.createDialog(this, 0, null,
                text);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                examFragment.controller.stopTimer();
                presenter.submitAnswers();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void showToast(String text) {
        showToast2(text);
    }

    @Override
    public void onExamTimeout() {
        // The answer card is put up behind the timeout dialog.
        showAnswerCard(true);
        final AlertDialog dialog = AppUtils.createDialog(this, 0, null,
                getString(R.string.alert_exam_timeout));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                examFragment.controller.stopTimer();
                presenter.submitAnswers();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.bt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                examFragment.controller.stopTimer();
                presenter.saveProgress();
                dialog.dismiss();
                finish();
            }
        });
        // The dialog cannot be cancelled, so the user must either submit or save and leave.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void showQuestionView() {
        if (isFinishing()) {
            return;
        }
        // The first call adds the question fragment under the "question" entry. Later calls pop
        // back to that entry with flag 0, which keeps it and removes the card and statistics
        // entries above it.
        if (!examFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.question, examFragment, "question").addToBackStack("question").commit();
        } else {
            getSupportFragmentManager().popBackStack(questionTag, 0);
        }
        currentFragment = examFragment;
    }

    @Override
    public void hideDownloadPanel() {
        blankView.setVisibility(View.GONE);
    }

    @Override
    public void showSaving() {
        showProgress(getString(R.string.progress_waiting));
    }


    @Override
    public void showProgress() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideSubmitPanel() {
        // With the answer card under the panel, taking the panel off the back stack shows the card.
        if (answerCardFragment.isAdded() && currentFragment == statisticsFragment) {
            getSupportFragmentManager().popBackStack(answerCardTag, 0);
            currentFragment = answerCardFragment;
        }
    }

    @Override
    public void showSubmitPanel(boolean animation) {
        if (isFinishing()) {
            return;
        }
        timeInfoView.setText(R.string.statistics_title);
        if (statisticsFragment.isAdded()) {
            // The panel is under the answer card: taking the card off shows it again.
            getSupportFragmentManager().popBackStack(statisticsTag, 0);
            currentFragment = statisticsFragment;
            return;
        }
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        if (animation) {
            ft2.setCustomAnimations(R.anim.abc_slide_in_bottom, 0, 0, R.anim.abc_slide_out_bottom);
        } else {
            ft2.setCustomAnimations(0, 0, 0, R.anim.abc_slide_out_bottom);
        }
        // Stacked in the same container as the question and the card, above whatever is already
        // there.
        ft2.add(R.id.question, statisticsFragment, statisticsTag);
        ft2.addToBackStack(statisticsTag);
        currentFragment = statisticsFragment;
        ft2.commit();
    }

    @Override
    public void setTitle(String text) {
        timeInfoView.setText(text);
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void showDownloadPanel() {
        blankView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeleteButton() {
        deleteWrongView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDeleteButton() {
        deleteWrongView.setVisibility(View.GONE);
    }

    @Override
    public void showAnalysisAudioStopped() {
        // Reaches only the fragments on the current tabs, which is the list filled by the last
        // openAnalysisCard.
        for (AnalysisFragment fragment : analysisFragments) {
            fragment.showAudioStopped();
        }
    }

    @Override
    public void showAnswerCardFragment(AnswerCardFragment answerCardFragment2) {
        // Only stores the reference; showAnswerCard adds it later.
        this.answerCardFragment = answerCardFragment2;
    }

    @Override
    public void showStatisticsFragment(StatisticsFragment statisticsFragment2) {
        this.statisticsFragment = statisticsFragment2;
    }

    @Override
    public void showError() {
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void showAnswers(AnswersCardResultModel[] mRepo) {
        // The same array goes to both fragments, so the exam view and the card show the same
        // answers.
        examFragment.setAnswers(mRepo);
        answerCardFragment.setCards(mRepo);
    }

    /**
     * The order of the checks matters. An open analysis card takes the key first. With no fragment
     * shown, or with the statistics panel current, the activity finishes. On the exam it asks via
     * confirmExit. On the answer card it plays the slide-out and pops back to the exam.
     */
    @Override
    public void onBackPressed() {

        if (analysisShown) {
            examFragment.onQuestionChanged();
            return;
        }
        if (currentFragment == null) {
            finish();
            return;
        }
        if (currentFragment == statisticsFragment) {
            finish();
        } else if (currentFragment == examFragment) {
            confirmExit();
        } else if (currentFragment == answerCardFragment) {
            answerCardFragment.getView().setAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.fragment_slide_out));
            // Reset before super pops the card, so the next back press is handled as coming from
            // the exam.
            currentFragment = examFragment;
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public BaseExamFragment getExamFragment() {
        return examFragment;
    }

}
