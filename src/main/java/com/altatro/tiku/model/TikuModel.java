/*
 * Root of the parsed exam JSON: an array of exam categories.
 */
package com.altatro.tiku.model;

public class TikuModel {

	public ExamModel[] categories;
}
