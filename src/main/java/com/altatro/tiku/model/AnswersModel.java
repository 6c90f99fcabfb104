package com.altatro.tiku.model;

/**
 * 对应 后台 answers 对象
 */
public class AnswersModel {

	public int type = 1;  // -2 选中选项    1 正确选项
	public String title = "";
	/**
	 * getCorrectAnswer copies this id into answer or correct_answer, depending on type.
	 */
	public String id = "";
}
