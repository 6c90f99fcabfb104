/*
 * Exam category holding its tiku items, exam time and download files.
 */
package com.altatro.tiku.model;

import java.util.ArrayList;

/**
 * 对应 后台 categories对象
 */
public class ExamModel {

	public String id;
	public ArrayList<String> downloadfiles;

	public String title;
	public long exam_time;
	public TikuItemModel[] tiku;

	/**
	 * Placeholder with one empty tiku item and an empty file list, so tiku[0] and downloadfiles
	 * are non-null.
	 */
	public static ExamModel emptyExamModel() {
		ExamModel model = new ExamModel();
		model.tiku = new TikuItemModel[1];
		model.tiku[0] = TikuItemModel.emptyTiKuItem();
		model.downloadfiles = new ArrayList<String>();
		return model;
	}

}
