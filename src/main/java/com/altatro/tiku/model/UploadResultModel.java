/*
 * Results and score for one exam; Jackson leaves createtime out of JSON.
 */
package com.altatro.tiku.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class UploadResultModel {
	public String exam_id;
	public String simulation;
	public UploadAnswerResultModel[] results;
	public UploadScoreResultModel score;

	@JsonIgnore
	public long createtime;
}
