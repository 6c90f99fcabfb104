/*
 * Holds one option row: its root, selection box and label.
 */
package com.altatro.tiku.ui.kaoshi;

import android.view.View;
import android.widget.TextView;

class OptionViewHolder {
    View rootView;
    View optionBox;
    TextView label;
}
