/*
 * Exam type entry: id, language and title.
 */
package com.altatro.tiku.model;

public class ExamTypeModel {
	public String id;
	public String lang;
	public String title;
}
