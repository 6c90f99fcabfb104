/*
 * Overall score detail: correct, incorrect and unknown counts, level and score.
 */
package com.altatro.tiku.model;

public class UploadScoreDeatilModel {
	public int correct_count;
	public int incorrect_count;
	public int unknown_count;

	public String level;
	public float score;
}
