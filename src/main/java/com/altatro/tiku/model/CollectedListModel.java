/*
 * Pairs a uuid with the list of collected question ids.
 */
package com.altatro.tiku.model;

import java.util.ArrayList;

public class CollectedListModel {
	public String uuid;

	public ArrayList<String> qids;//收藏的字符串数组

}
