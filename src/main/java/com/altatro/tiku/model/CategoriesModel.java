/*
 * Category tree node whose sub_categories nest the same type; Jackson leaves progressInfo out of
 * JSON.
 */
package com.altatro.tiku.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CategoriesModel {
	public String abbr;
	public String exam_type;
	public String id;
	public String lang;
	public String title;
	public int count;
	public CategoriesModel[] sub_categories;
	@JsonIgnore
	public String progressInfo;
}
