package com.altatro.tiku.model;

/**
 * 对应 后台 analyze 对象
 */
public class AnalysisModel {

	public String content;
	/**
	 * Field names match the backend JSON keys, so renaming one breaks the mapping.
	 */
	public String audio_url;
}
