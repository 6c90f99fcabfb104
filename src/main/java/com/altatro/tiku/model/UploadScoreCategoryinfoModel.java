/*
 * Category identity in a score result: abbr, exam type, id, language and title.
 */
package com.altatro.tiku.model;

public class UploadScoreCategoryinfoModel {

	public String abbr;
	public String exam_type;
	public String id;
	public String lang;
	public String title;
}
