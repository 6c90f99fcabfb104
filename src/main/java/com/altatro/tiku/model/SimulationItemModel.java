/*
 * One mock exam entry: id, answer start date, title and purchase flag.
 */
package com.altatro.tiku.model;

public class SimulationItemModel {

	// 当前模考id
	public String id;
	// 当前模考开始答题日期
	public String answer_date;
	public String title;
	public boolean need_purchase;
}
