/*
 * An abstract exam screen that pages through question items with an outer ViewPager, where each
 * page is a QuestionAreaFragment with its own inner pager of sub-questions. The host supplies data
 * through setQuestionNode, which also sizes the fragment cache, and wires in an ExamController
 * through setController. Page changes are passed to the controller, whose session holds the
 * current item and question indices. A fling bar lists the current item's questions as numbered
 * cells for direct jumps and opens and closes with animations. Subclasses attach their own toolbar
 * behaviour in bindViews.
 */
package com.altatro.tiku.ui.kaoshi;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.AnalysisModel;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionModel;
import com.altatro.tiku.model.QuestionNode;
import com.altatro.tiku.ui.main.TabActivity;
import com.altatro.tiku.ui.views.QuestionViewPager;

abstract public class BaseExamFragment extends Fragment {

    protected ViewPager viewPager;
    protected View previousButton;
    protected View nextButton;
    protected ImageView analysisButton;
    protected ImageView collectButton;
    protected TextView orderText;
    protected View rootView;
    QuestionNode questionNode;
    /**
     * Cache of page fragments with one slot per item, filled lazily by the adapter's getItem; a
     * null slot means that page has not been created yet.
     */
    protected QuestionAreaFragment[] areaFragments;
    protected ExamController controller;
    protected FragmentPagerAdapter pagerAdapter;
    protected AnswersCardResultModel[] answers;
    protected View flingBar;
    private ViewGroup flingScroll;
    private TextView flingInfo;
    /**
     * Targets requested through setCurrentItem or setCurrentSubItem while the view did not exist
     * yet; a stored 0 is treated as no request.
     */
    private int pendingItemIndex = 0;
    private int pendingSubItemIndex = 0;
    private int selectedColor;
    private int unselectedColor;
    private int orderColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only setController supplies a controller, so an instance restored from saved state has
        // none; it restarts at TabActivity and finishes the current activity rather than running
        // without one.
        if (savedInstanceState != null && controller == null && getActivity() != null) {
            startActivity(new Intent(getActivity(), TabActivity.class));
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderColor = getResources().getColor(R.color.exam_order_color);
        // rootView is kept across view recreation, so the pager, adapter and page listener are
        // built only once; the lookups below run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_examfragment, container, false);
            viewPager = (ViewPager) rootView.findViewById(R.id.outer_viewpager);
            ((QuestionViewPager) viewPager).setObserver(controller);
            pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    return null == questionNode ? 0 : questionNode.tikuItemSize();
                }

                @Override
                public Fragment getItem(int position) {
                    // A missing page is created and cached, so later calls for the same position
                    // return the same fragment.
                    QuestionAreaFragment fragment = areaFragments[position];
                    if (null == fragment) {
                        fragment = new QuestionAreaFragment();
                        fragment.setItemModel(questionNode.getTiku(position));
                        fragment.setObserver(controller);
                        areaFragments[position] = fragment;
                    }
                    return fragment;
                }

                @Override
                public long getItemId(int position) {
                    // Item ids come from the item model's hashCode, and FragmentPagerAdapter uses
                    // the id in each fragment's tag, so pages are keyed by their model rather than
                    // their position.
                    return questionNode.getTiku(position).hashCode();
                }
            };
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The controller first gets the new item and then the question index currently
                    // shown in that item's inner pager, so it tracks both levels; the fling bar is
                    // closed because its cells describe the previous item.
                    controller.selectItem(position);
                    controller.onItemClick(areaFragments[position].viewPager.getCurrentItem());
                    hideFlingBar();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        View toolbarGroup = rootView.findViewById(R.id.tools);
        previousButton = rootView.findViewById(R.id.previous);
        nextButton = rootView.findViewById(R.id.next);
        analysisButton = (ImageView) toolbarGroup.findViewById(R.id.analysis);
        collectButton = (ImageView) toolbarGroup.findViewById(R.id.collect);
        orderText = (TextView) toolbarGroup.findViewById(R.id.question_order);

        flingBar = rootView.findViewById(R.id.fling_bar);
        flingScroll = (ViewGroup) flingBar.findViewById(R.id.fling_scroll);
        flingInfo = (TextView) flingBar.findViewById(R.id.fling_info);

        bindViews();

        selectedColor = getResources().getColor(R.color.app_color);
        unselectedColor = getResources().getColor(R.color.unselected_txt);
        // Apply positions requested before the view pager existed
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The item is applied before the sub-item, so the sub-item index goes to the inner
                // pager of the newly selected item; each move is also written into the
                // controller's session.
                if (pendingItemIndex != 0) {
                    viewPager.setCurrentItem(pendingItemIndex);
                    controller.session.setItemIndex(pendingItemIndex);
                }
                if (pendingSubItemIndex != 0) {
                    areaFragments[viewPager.getCurrentItem()].viewPager.setCurrentItem(pendingSubItemIndex);
                    controller.session.setQuestionIndex(pendingSubItemIndex);
                }
            }
        }, 100);
        return rootView;
    }

    abstract void bindViews();

    /**
     * The analysis button is hidden only when the item and the current question both have empty
     * audio_original_text and there is either no analysis or one whose audio_url and content are
     * both empty; any single non-empty field shows it.
     */
    public void updateAnalysisButton() {
        int currentQuestionIndex = controller.getQuestionIndex();
        QuestionModel currentQuestionModel = questionNode
                .getTiku(controller.getCurrentIndex()).questions[currentQuestionIndex];
        AnalysisModel analysisModel = currentQuestionModel.analyze;

        if (TextUtils.isEmpty(questionNode.getTiku(controller.getCurrentIndex()).audio_original_text)
                && TextUtils.isEmpty(currentQuestionModel.audio_original_text)
                && (analysisModel == null
                || TextUtils.isEmpty(analysisModel.audio_url) && TextUtils.isEmpty(analysisModel.content))) {
            analysisButton.setVisibility(View.INVISIBLE);
        } else {
            analysisButton.setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentMarked(boolean marked) {
        // Marked maps to audio level 1 and unmarked to 0 on the current page; nothing happens if
        // that page has not been created.
        QuestionAreaFragment currentFragment = areaFragments[controller.session.getItemIndex()];
        if (currentFragment == null) {
            return;
        }
        if (marked) {
            currentFragment.setAudioLevel(1);
        } else {
            currentFragment.setAudioLevel(0);
        }
    }

    public void showCollectButton() {
        collectButton.setVisibility(View.VISIBLE);
    }

    public void updateAudioProgress(int duration, int position) {
        QuestionAreaFragment currentFragment = areaFragments[controller.session.getItemIndex()];
        if (currentFragment == null) {
            return;
        }
        // A position of 0 is reported whenever duration is 0.
        currentFragment.updateProgress(duration, duration == 0 ? 0 : position);
    }

    public void setOrderText(String text) {
        orderText.setText(text);
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onQuestionChanged() {

    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onCollectStateChanged(boolean collected) {

    }

    protected void toggleFlingBar() {
        if (flingBar.getVisibility() == View.VISIBLE) {
            hideFlingBar();
        } else {
            showFlingBar();
        }
    }

    /**
     * Cells are reused between openings, and only the missing ones are inflated: with 3 existing
     * cells and 5 questions, cells tagged 3 and 4 are added. Each tag holds the question's index
     * within the current item.
     */
    private void showFlingBar() {
        if (flingBar.getVisibility() == View.VISIBLE) {
            return;
        }
        int children = flingScroll.getChildCount();
        int total = questionNode.getTiku(controller.getCurrentIndex()).questions.length;
        for (int i = children; i < total; i++) {
            TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.fling_bar_item, flingScroll, false);
            textView.setTag(i);
            flingScroll.addView(textView);
            textView.setOnClickListener(cardClickListener);
        }
        highlightFlingItem(controller.getQuestionIndex());
        flingBar.setVisibility(View.VISIBLE);
        // While the bar is open, the order label uses background level 1 tinted with the app
        // colour and white text; hideFlingBar reverses this.
        orderText.getBackground().setLevel(1);
        orderText.getBackground().setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        orderText.setTextColor(0xffffffff);
        flingInfo.setText(String.format(getString(R.string.question_count), total));

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.exam_exam_order_open);
        flingBar.startAnimation(animation);
    }

    /**
     * Only the first total cells are touched and made visible, so spare cells left from a longer
     * item stay hidden. Labels show the 1-based overall question number from questionNode, not the
     * index inside the item.
     */
    private void highlightFlingItem(int index) {
        int total = questionNode.getTiku(controller.getCurrentIndex()).questions.length;

        for (int i = 0; i < total; i++) {
            TextView textView = (TextView) flingScroll
                    .getChildAt(i);
            textView.setText("" + (questionNode.getQuestionIndex(controller.getCurrentIndex(), i) + 1));
            textView.setVisibility(View.VISIBLE);
            if (index == i) {
                textView.getBackground().setLevel(1);
                textView.setTextColor(selectedColor);
            } else {
                textView.getBackground().setLevel(0);
                textView.setTextColor(unselectedColor);
            }
        }
    }

    /**
     * The tag is an index within the current item, so goTo keeps the current item and moves only
     * the inner question.
     */
    View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer tag = (Integer) v.getTag();
            controller.goTo(controller.getCurrentIndex(), tag);
            highlightFlingItem(tag);
        }
    };

    /**
     * The bar stays visible until the close animation ends, when closeAnimationListener hides it.
     */
    public void hideFlingBar() {
        if (flingBar.getVisibility() == View.GONE) {
            return;
        }
        orderText.getBackground().setLevel(0);
        orderText.getBackground().setColorFilter(0, PorterDuff.Mode.DST_OVER);
        orderText.setTextColor(orderColor);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.exam_exam_order_close);
        animation.setAnimationListener(closeAnimationListener);
        flingBar.startAnimation(animation);
    }

    private Animation.AnimationListener closeAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Every cell is hidden so that the next highlightFlingItem re-shows only as many cells
            // as the next item needs.
            int children = flingScroll.getChildCount();
            for (int i = 0; i < children; i++) {
                ((TextView) flingScroll.getChildAt(i)).setVisibility(View.GONE);
            }
            flingBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Empty hook that subclasses may override.
     */
    public void showNextPartDialog() {
    }

    /**
     * Requires the controller to be an UploadAnswerAdapter. When only one item remains, it is
     * deleted and the activity finishes instead of showing an empty pager.
     */
    public void removeCurrentQuestion() {
        if (areaFragments.length == 1) {
            ((UploadAnswerAdapter) controller).deleteCurrentQuestion();
            getActivity().finish();
            return;
        }
        int index = viewPager.getCurrentItem();
        int length = areaFragments.length;
        QuestionAreaFragment[] fragments = new QuestionAreaFragment[length - 1];
        // The slot at index is dropped by shifting the rest left: with length 4 and index 1, slot
        // 0 is kept and slots 2 and 3 move to 1 and 2.
        System.arraycopy(areaFragments, 0, fragments, 0, index);
        System.arraycopy(areaFragments, index + 1, fragments, index, length - 1 - index);
        areaFragments = fragments;
        ((UploadAnswerAdapter) controller).deleteCurrentQuestion();
        answers = questionNode.getAnswer();
        // A new adapter is set so the pager rebuilds its pages from the shortened cache instead of
        // keeping fragments at their old positions.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return null == questionNode ? 0 : questionNode.tikuItemSize();
            }

            @Override
            public Fragment getItem(int position) {
                QuestionAreaFragment fragment = areaFragments[position];
                if (null == fragment) {
                    fragment = new QuestionAreaFragment();
                    fragment.setItemModel(questionNode.getTiku(position));
                    fragment.setObserver(controller);
                    areaFragments[position] = fragment;
                }
                return fragment;
            }

            @Override
            public long getItemId(int position) {
                return questionNode.getTiku(position).hashCode();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // If the removed item was the last one, the view moves back one: with length 4 and index 3
        // the new length is 3, so index becomes 2.
        if (index >= areaFragments.length) {
            index--;
        }
        controller.session.setItemIndex(index);
        controller.session.setQuestionIndex(0);
        viewPager.setCurrentItem(index);
        areaFragments[index].viewPager.setCurrentItem(0);
        // The label reads overall question number over the total, for example "8/20" when the
        // first question of the new item is question 8.
        setOrderText((questionNode.getQuestionIndex(index, 0) + 1) + "/" + questionNode.questionSize());
    }

    public void jumpToQuestion(int index, int count) {
        // A refused jump only shows a message with the 1-based overall number of the target
        // question; the title and position stay unchanged.
        if (!controller.canSelectQuestion(index)) {
            String toast =
                    getString(R.string.toast_cant_jump,
                            questionNode.getQuestionIndex(index, count) + 1);
            controller.host.showMessage(toast);
            return;
        }
        controller.host.updateTitle();
        controller.goTo(index, count);
    }

    public AnswersCardResultModel[] getAnswers() {
        return answers;
    }

    public void setAnswers(AnswersCardResultModel[] answers) {
        this.answers = answers;
        // Before the view exists there is no adapter, and the pages read the new answers when they
        // are first built.
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void setQuestionNode(QuestionNode questionNode) {
        this.questionNode = questionNode;
        // Setting a node resets the cache, so fragments built for a previous node are no longer
        // reused.
        areaFragments = new QuestionAreaFragment[questionNode.tikuItemSize()];
    }

    public void setController(ExamController controller) {
        this.controller = controller;
        // The controller gets a link back to this fragment, and any pages or pager that already
        // exist are pointed at the new controller.
        controller.setFragment(this);
        if (null != areaFragments) {
            for (QuestionAreaFragment fragment : areaFragments) {
                if (fragment != null) {
                    fragment.setObserver(this.controller);
                }
            }
        }
        if (null != viewPager) {
            ((QuestionViewPager) viewPager).setObserver(this.controller);
        }
    }

    public void setCurrentItem(int index) {
        // Without a view the index is stored and applied by the delayed task in onCreateView.
        if (null == viewPager) {
            pendingItemIndex = index;
            return;
        }
        viewPager.setCurrentItem(index);
    }

    public void setCurrentSubItem(int index) {
        if (null == viewPager) {
            pendingSubItemIndex = index;
            return;
        }
        // The sub-item is applied to the inner pager of whichever outer item is currently shown.
        areaFragments[viewPager.getCurrentItem()].viewPager.setCurrentItem(index);
    }

}
