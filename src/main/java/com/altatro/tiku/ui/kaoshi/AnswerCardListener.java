package com.altatro.tiku.ui.kaoshi;

/**
 * What the answer area and pagers use to read answers and position, and to navigate.
 */
public interface AnswerCardListener {
	void showOption(OptionViewHolder viewHolder, String optionId, int questionIndex);
	public boolean canSwipe(int direction, boolean childCanScroll); 
	public int getQuestionIndex();
	public String selectAnswer(int optionIndex, int questionIndex);
	public void onItemClick(int position);
	public int getCurrentIndex();
	public void selectItem(int position);
}
