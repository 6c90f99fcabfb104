/*
 * View modes; SIMULATION drives timing, WRONG and COLLECTED enable deleting.
 */
package com.altatro.tiku.ui.kaoshi;

public enum ExamMode {
    SIMULATION, BROWSE, CATEGORIES, COLLECTED, WRONG
}
