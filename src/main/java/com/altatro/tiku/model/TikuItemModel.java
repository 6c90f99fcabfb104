/*
 * Tiku item: a group of questions with its own HTML content, audio, text and time limit.
 */
package com.altatro.tiku.model;

/**
 * 对应 后台 tiku 对象
 */
public class TikuItemModel {

	public long time_limit = 0;
	public String id = "";
	public String lang = "";
	public String exam_type = "";
	public String exam_id = "";
	public String html_content = "";
	public String audio_url = "";
	public String audio_original_text = "";

	public QuestionModel[] questions;

	/**
	 * Placeholder holding one blank QuestionModel whose answers array has a single null slot;
	 * QuestionNode returns it for out-of-range tiku indexes.
	 */
	public static TikuItemModel emptyTiKuItem() {
		TikuItemModel item = new TikuItemModel();
		item.questions = new QuestionModel[1];
		item.questions[0] = new QuestionModel();
		item.questions[0].answers = new AnswersModel[1];
		return item;
	}
}
