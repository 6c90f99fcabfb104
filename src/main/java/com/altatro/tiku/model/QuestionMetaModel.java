/*
 * Per-question metadata: category, sub-category, difficulty, status and order.
 */
package com.altatro.tiku.model;

public class QuestionMetaModel {

	public String category;
	public String sub_category;
	public String difficulty;
	public int status;
	public int order;
}
