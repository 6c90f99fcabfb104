/*
 * Answer-sheet entry extended with correct answer, score and result type.
 */
package com.altatro.tiku.model;

public class UploadAnswerResultModel extends AnswersCardResultModel {
	public String correct_answer;
	public String score;
	public String result_type;
}
