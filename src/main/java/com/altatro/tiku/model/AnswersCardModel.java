/*
 * Answer sheet for one exam: exam id, simulation flag and per-question results.
 */
package com.altatro.tiku.model;

public class AnswersCardModel {
	public String exam_id;
	public boolean simulation;
	public AnswersCardResultModel[] results;
}
