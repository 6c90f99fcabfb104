/*
 * Shows the activity_main_tab layout and has no other behavior.
 */
package com.altatro.tiku;

import android.app.Activity;
import android.os.Bundle;

public class MyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
    }
}
