package com.altatro.tiku.ui.kaoshi;

import com.altatro.tiku.model.AnswersCardResultModel;

/**
 * Screen operations ExamPresenter drives. getExamFragment must return the TakeExamFragment passed
 * to showExamFragment, since the presenter casts it.
 */
public interface ExamView {
	void showProgress();
	void hideProgress();
	void showError();
	void showContent();
	void hideContent();
	void showAudioProgress();
	void hideAudioProgress();
	void showToast(String msg);
	void showSubmitPanel(boolean isDelay);
	void hideSubmitPanel();
	void hideLoading();
	void onLoadSuccess();
	void showLoading();
	void updateLoadingText(String str);
	void setTitle(String title);
	void setBackEnabled(boolean enabled);
	void showBackButton();
	void showSaving();
	void hideSaving();
	void showAnswers(AnswersCardResultModel[] uploadResultModel);
	void showAnswerCardFragment(AnswerCardFragment fragment);
	void showStatisticsFragment(StatisticsFragment fragment);
	void showExamFragment(BaseExamFragment fragment);
	BaseExamFragment getExamFragment();
}
