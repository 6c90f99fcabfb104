/*
 * Score result: total score, overall detail and per-category breakdown.
 */
package com.altatro.tiku.model;

public class UploadScoreResultModel {
	public float total_score;
	public UploadScoreDeatilModel detail;
	public UploadScoreCategoryModel[] category_detail;
}
