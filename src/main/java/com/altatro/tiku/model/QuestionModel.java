/*
 * Single question with content, audio, scores, answer options and analysis.
 */
package com.altatro.tiku.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 对应 后台的 questions 对象
 */
public class QuestionModel {

	public String qid = "";
	public String content = "";
	public int sub_category;
	public String audio_url = "";
	public String audio_original_text = "";
	public String score_correct;
	public String score_incorrect;


	public String html_content;

	public QuestionMetaModel meta;

	public AnswersModel[] answers;
	public AnalysisModel analyze;
	public long time_limit;


	/**
	 * Position across the whole exam, assigned by QuestionNode.initTikuModel; Jackson ignores it.
	 */
	@JsonIgnore
	public int _index;


}
