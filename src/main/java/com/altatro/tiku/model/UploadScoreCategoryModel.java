/*
 * Score breakdown for one category: rate, score, weight, level and answer counts.
 */
package com.altatro.tiku.model;

public class UploadScoreCategoryModel {
	public String score_rate;
	public UploadScoreCategoryinfoModel category;
	public float score;
	public float weight;
	public String level;

	public String correct_count;
	public String incorrect_count;
	public String unknown_count;
}
