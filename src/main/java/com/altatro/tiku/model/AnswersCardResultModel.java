/*
 * One answer-sheet entry per question; type defaults to 999 and Jackson leaves it out of JSON.
 */
package com.altatro.tiku.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnswersCardResultModel {
	public String qid = "";
	public String answer = "";
	public int duration = 0;
	public int tikuitem_index = 0;
	public int question_index = 0;

	@JsonIgnore
	public int type = 999;
}
