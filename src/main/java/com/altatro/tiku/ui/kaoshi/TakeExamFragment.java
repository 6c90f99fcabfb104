/*
 * Drives the screen where an exam is taken, using the controller and views from BaseExamFragment.
 * The previous and next buttons and the question counter forward to the controller. Outside
 * simulation mode, the analysis and bookmark tool buttons toggle the analysis card and the
 * bookmark. The card slides open from toggleAnalysisCard and closes through onQuestionChanged,
 * which also pauses audio. showNextPartDialog asks before moving on to the next part.
 */
package com.altatro.tiku.ui.kaoshi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.util.AppUtils;

public class TakeExamFragment extends BaseExamFragment {

	/**
	 * 查看提示操作
	 */
	private View analysisCard;
	protected TextView questionOrderView;
	/**
	 * Loaded in onAttach; plain and selected icons are swapped as the analysis card opens and
	 * closes and as the bookmark state changes.
	 */
	private Drawable answerIcon;
	private Drawable answerIconSelected;
	private Drawable collectIcon;
	private Drawable collectIconSelected;
	protected View previousButton2;
	protected View nextButton2;
	AlertDialog nextPartDialog;

	@Override
	public void onResume() {
		// The current item is reselected first, then onItemClick is given the current question
		// index.
		super.onResume();
		if (controller != null) {
			controller.selectItem(controller.getCurrentIndex());
			controller.onItemClick(controller.getQuestionIndex());
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (controller != null) {
			// Tool buttons get their listeners only outside simulation mode.
			controller.onResume();
			if (!controller.isSimulation()) {
				initToolButtons();
			}
		}
	}

	@Override
	public void onCollectStateChanged(boolean status) {
		if (status) {
			collectButton.setImageDrawable(this.collectIconSelected);
		} else {
			collectButton.setImageDrawable(this.collectIcon);
		}
	}

	@Override
	public void showNextPartDialog() {
		// A dialog already on screen is not stacked with a second one.
		if (nextPartDialog != null && nextPartDialog.isShowing()) {
			return;
		}
		nextPartDialog = AppUtils.createDialog(getActivity(), 0, getString(R.string.alert_item_title),
				getString(R.string.alert_next_part));
		nextPartDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.bt_confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming moves to the part after the current index, with position 0.
						controller.goTo(controller.getCurrentIndex() + 1, 0);
					}
				});
		nextPartDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bt_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						nextPartDialog.dismiss();
					}
				});
		nextPartDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			// The controller's timer is stopped when onDestroy runs, after the super call.
			controller.stopTimer();
		}
	}

	@Override
	void bindViews() {
		previousButton2 = rootView.findViewById(R.id.previous);
		nextButton2 = rootView.findViewById(R.id.next);
		questionOrderView = (TextView) this.rootView.findViewById(R.id.question_order);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.next) {
					controller.nextQuestion();
				}
				if (id == R.id.previous) {
					controller.movePrevious();
				}

				if (id == R.id.question_order) {
					toggleFlingBar();
				}

			}
		};
		nextButton2.setOnClickListener(clickListener);
		previousButton2.setOnClickListener(clickListener);
		questionOrderView.setOnClickListener(clickListener);
	}

	public void initToolButtons() {
		rootView.findViewById(R.id.tools);
		analysisCard = getActivity().findViewById(R.id.analysis_card);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hidden or invisible tool buttons ignore clicks.
				int visible = v.getVisibility();
				if (visible != View.VISIBLE) {
					return;
				}
				int id = v.getId();
				// The bookmark branch casts the controller to ListeningController, so it needs
				// that controller type.
				if (id == R.id.analysis) {
					toggleAnalysisCard();
				} else if (id == R.id.collect) {
					((ListeningController) controller).toggleBookmark();
				}
			}
		};

		analysisButton.setOnClickListener(clickListener);
		collectButton.setOnClickListener(clickListener);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Icons are loaded once the fragment has a context, before the view callbacks use them.
		answerIcon =getResources().getDrawable(R.drawable.exam_answer_icon);
		answerIconSelected = getResources().getDrawable(R.drawable.exam_answer_icon_selected);
		collectIcon = getResources().getDrawable(R.drawable.exam_collect_icon);
		collectIconSelected = getResources().getDrawable(R.drawable.exam_collect_icon_selected);
	}

	/**
	 * 开启或关闭分析界面
	 */
	private void toggleAnalysisCard() {
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.analysis_card_item_open);
		ExamActivity activity = (ExamActivity) getActivity();
		// An open card is closed through onQuestionChanged. A closed card opens only when the
		// activity's openAnalysisCard reports success; it is then shown with the open animation
		// and the selected icon.
		if (activity.isAnalysisCardOpen()) {
			onQuestionChanged();
		} else if (activity.openAnalysisCard()) {
			analysisCard.setVisibility(View.VISIBLE);
			analysisCard.startAnimation(anim);
			analysisButton.setImageDrawable(answerIconSelected);
		}
	}

	/**
	 * The card stays visible while the close animation plays and is set to GONE only when the
	 * animation ends.
	 */
	private Animation.AnimationListener analysisCloseListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			analysisCard.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	@Override
	public void onQuestionChanged() {
		ExamActivity a = (ExamActivity) getActivity();
		// Returns early when the card is already shut. Otherwise audio is paused and the activity
		// marks the card closed before the close animation starts.
		if (!a.isAnalysisCardOpen()) {
			return;
		}
		controller.audioPlayer.pause();

		a.closeAnalysisCard();
		Animation anim = AnimationUtils.loadAnimation(getContext(),
				R.anim.analysis_card_item_close);
		analysisCard.startAnimation(anim);
		analysisButton.setImageDrawable(answerIcon);
		anim.setAnimationListener(analysisCloseListener);
	}
}
