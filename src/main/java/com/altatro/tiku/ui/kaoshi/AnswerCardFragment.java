/*
 * Shows the exam's answer sheet: one card per question, grouped by the categories of a
 * `QuestionNode`, under a header with the answered count, and a bottom button. The button's job
 * comes from the presenter's state. After a finished exam it opens the statistics through
 * `showSubmitPanel`. In wrong-answer or collected views, or when the exam was opened from
 * categories, it goes back. Otherwise it asks for confirmation before submitting, naming how many
 * questions are unanswered. `setExamController` must come first, since both `onCreateView` and
 * `setCards` read the presenter's state. The root view is built once and reused.
 */
package com.altatro.tiku.ui.kaoshi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.model.AnswersCardResultModel;
import com.altatro.tiku.model.QuestionNode;

public class AnswerCardFragment extends Fragment {

	ListView cardListView;
	TextView uploadButton;
	ProgressBar progressBar;
	TextView progressText;
	private View progressHeader;

	private ExamPresenter examController;
	AnswersCardResultModel[] cards;
	private ViewGroup rootView;
	private boolean statisticsMode = false;
	private boolean goExamMode = false;

	/**
	 * The question index at which each category starts, passed with the category titles to the
	 * adapter.
	 */
	int[] categoryStartIndexes;
	AnswerCardAdapter cardAdapter;
	private QuestionNode questionNode;
	/**
	 * Set by `markDirty` so the next `setupAdapter` builds a new adapter even if one exists.
	 */
	private boolean dirty=false;

	/**
	 * A card counts as answered when its answer text is non-empty; `cards` must already be set.
	 */
	private int countAnswered() {
		int cnt = 0;
		for (AnswersCardResultModel card : cards) {
			if (!TextUtils.isEmpty(card.answer)) {
				cnt++;
			}
		}
		return cnt;
	}

	private void setupAdapter() {

		// With no question node there is no adapter, and the list stays empty until the node is
		// set and `onCreateView` runs again.
		if(questionNode == null) {
			return;
		}

		// The adapter is built once and reused, and it is built again only when marked dirty.
		if(cardAdapter == null || dirty) {
			categoryStartIndexes = new int[questionNode.getCategoryCount()];
			String[] categoryTitles = new String[questionNode.getCategoryCount()];
			for (int i = 0; i < categoryStartIndexes.length; i++) {
				categoryStartIndexes[i] = questionNode.getNextCategoryStartIndexInQuestions(i);
				categoryTitles[i] = questionNode.getCategoryTitle(i);
			}
			cardAdapter = new AnswerCardAdapter((ExamActivity) getActivity(), cards, categoryTitles, categoryStartIndexes);
			cardListView.setAdapter(cardAdapter);
		}
	}

	public AnswerCardFragment() {
		// Required empty public constructor
	}

	/**
	 * The go-exam text is set last, so it wins when both modes hold; when neither holds, the
	 * layout's own text stays.
	 */
	private void updateButtonText() {
		if(statisticsMode) {
			uploadButton.setText(R.string.answercard_viewstatistics);
		}
		if(goExamMode) {
			uploadButton.setText(R.string.answercard_go_exam);
		}
	}

	private void updateModes() {
		// Statistics mode means the exam has finished; go-exam mode means a wrong-answer or
		// collected view, or an exam opened from categories.
		this.statisticsMode = examController.state.state == ExamState.STATE_FINISHED;
		goExamMode = examController.state.viewType == ExamMode.WRONG || examController.state.viewType == ExamMode.COLLECTED ||
				examController.state.previousMode == ExamMode.CATEGORIES;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(progressBar!=null) {
			progressText.setText("" + countAnswered() + "/" + cards.length);

			// The percentage is rounded down by integer division: 7 of 20 answered gives 35, 1 of
			// 3 gives 33.
			int ratio = countAnswered() * 100 / cards.length;
			progressBar.setProgress(ratio);
		}
	}

	@Override
	public View getView() {
		return this.rootView;
	}

	public void markDirty() {
		this.dirty = true;
	}

	public void setCards(AnswersCardResultModel[] cards) {
		// Modes are refreshed first, so the button text and header removal below follow the
		// presenter's current state.
		updateModes();

		this.cards = cards;
		// Before the adapter exists, the cards are only stored, and `setupAdapter` picks them up
		// when it builds the adapter.
		if(cardAdapter!=null) {
			cardAdapter.setAnswers(cards);
			cardAdapter.notifyDataSetChanged();
			updateButtonText();
			// Go-exam mode has no progress header; the count check avoids removing a header that
			// was never added.
			if(this.goExamMode && cardListView.getHeaderViewsCount()>0) {
				cardListView.removeHeaderView(progressHeader);
			}
		}
	}

	public void setCardsAndQuestions(AnswersCardResultModel[] cards, QuestionNode questionNode) {
		// The node is only read by `setupAdapter`, so the card groups change on the next
		// `onCreateView`.
		this.questionNode = questionNode;
		setCards(cards);
	}

	public void setExamController(ExamPresenter examController) {
		this.examController = examController;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		updateModes();

		// Inflation and the click listener happen once; later calls only replay the animation,
		// refresh the button text and check the adapter.
		if(rootView == null) {
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_answercard,
					container, false);
			cardListView = (ListView) rootView.findViewById(R.id.list);
			cardListView.setDivider(null);

			progressHeader = inflater.inflate(
					R.layout.answercard_progress, cardListView, false);
			progressBar = (ProgressBar) progressHeader.findViewById(R.id.progressbar);
			progressText = (TextView) progressHeader.findViewById(R.id.progressbar_text);
			// The progress header is added only outside go-exam mode, and `setCards` may remove it
			// later.
			if(!goExamMode)
				cardListView.addHeaderView(progressHeader);

			uploadButton = (TextView) rootView.findViewById(R.id.upload);
			uploadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(goExamMode) {
						examController.view.goBack();
					} else {
						if(!statisticsMode) {
							// With 20 cards and 17 answered, 3 goes into the warning; with 0 left,
							// the plain confirmation text is used.
							int leftAnswer = cards.length - countAnswered();
							String msg = leftAnswer != 0 ? getString(R.string.alert_upload_answer_msg, leftAnswer) : getString(R.string.alert_upload_answer_msg1);
							((ExamActivity) getActivity()).confirmSubmit(msg);
						} else {
							examController.showSubmitPanel();
						}
					}
				}
			});
		}
		// The slide-in animation is set again each time the view is handed out, so it plays on
		// every return to the sheet.
		rootView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_in));
		updateButtonText();
		setupAdapter();
		return rootView;
	}
}
