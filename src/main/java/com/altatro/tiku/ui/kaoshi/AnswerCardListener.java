package com.altatro.tiku.ui.kaoshi;

/**
 * What the answer card uses to read counts, answers and position, and to navigate.
 */
public interface AnswerCardListener {
	void showQuestion(OptionViewHolder viewHolder, String answer, int currentQuestion);
	public boolean setAnswered(int index, boolean isCorrect); 
	public int getCount();
	public String getAnswerText(int itemIndex, int questionIndex);
	public void onItemClick(int position);
	public int getCurrentIndex();
	public void selectItem(int position);
}
