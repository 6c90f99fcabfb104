/*
 * Callback interface reporting a current position out of a total.
 */
package com.altatro.tiku.ui.kaoshi;

public interface PositionListener {
    void onPositionChanged(int current, int total);
}
