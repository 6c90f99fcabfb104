/*
 * Rows a history list reads. isSection tells section rows apart from the other rows.
 */
package com.altatro.dict.ui.widget;

public interface HistoryItem {
    boolean isSection();

    String getTitle();

    String getExp();

    String getOrgWord();

    int getRecordType();

    int getType();

    int getHistorySearchCount();
}
