/*
 * Operations the presenter calls on the exam screen: loading and download panels, titles and
 * toasts, the submit panel and answer card, and showing the exam, answer-card and statistics
 * fragments.
 */
package com.altatro.tiku.ui.kaoshi;

import com.altatro.tiku.model.AnswersCardResultModel;

public interface ExamView {
	void showProgress();
	void goBack();
	void showError();
	void showDownloadPanel();
	void showDeleteButton();
	void hideDeleteButton();
	void showAnalysisAudioStopped();
	void showToast(String msg);
	void showSubmitPanel(boolean animate);
	void hideSubmitPanel();
	void hideLoading();
	void onExamTimeout();
	void showLoading();
	void updateLoadingText(String str);
	void setTitle(String title);
	void showAnswerCard(boolean enabled);
	void showQuestionView();
	void showSaving();
	void hideDownloadPanel();
	void showAnswers(AnswersCardResultModel[] uploadResultModel);
	void showAnswerCardFragment(AnswerCardFragment fragment);
	void showStatisticsFragment(StatisticsFragment fragment);
	void showExamFragment(BaseExamFragment fragment);
	/**
	 * Returns the exam fragment already on screen, which the presenter binds to the results after
	 * an upload.
	 */
	BaseExamFragment getExamFragment();
}
