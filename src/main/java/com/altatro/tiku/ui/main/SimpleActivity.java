/*
 * Shows one of two static screens, chosen by an int extra in the launching intent. The static
 * starters put the type into the intent. onCreate reads it, falling back to TYPE_ABOUT_US, and
 * inflates the matching layout. Only the purchase screen wires a button, which launches
 * PurchaseWebActivity for a result. A successful result marks the account as VIP and closes this
 * screen.
 */
package com.altatro.tiku.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.altatro.tiku.R;
import com.altatro.tiku.ui.account.AccountHelper;

public class SimpleActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "type";

    private static final int TYPE_ABOUT_US = 1;
    private static final int TYPE_PURCHASE_INFO = 2;

    private int requestCode = 100;

    /**
     * Any type other than TYPE_PURCHASE_INFO gets the same layout as TYPE_ABOUT_US, so a missing
     * or unknown extra still shows a screen.
     */
    private int getLayoutResId(int type) {
        if (type == TYPE_ABOUT_US){
            return R.layout.actiity_about_us;
        } else if (type == TYPE_PURCHASE_INFO){
            return R.layout.activity_purchase_info;
        } else {
            return R.layout.actiity_about_us;
        }
    }

    private void setupPurchaseButton(int type){
        // Only the purchase layout is looked up for action_purchase, so the about layout never
        // needs that view.
        if (type != TYPE_PURCHASE_INFO)
            return;

        findViewById(R.id.action_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(SimpleActivity.this, PurchaseWebActivity.class), requestCode);
            }
        });
    }

    public static void startAboutUs(Activity activity){
        Intent intent = new Intent(activity, SimpleActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_ABOUT_US);
        activity.startActivity(intent);
    }

    public static void startPurchaseInfo(Activity activity){
        Intent intent = new Intent(activity, SimpleActivity.class);
        intent.putExtra(EXTRA_TYPE, TYPE_PURCHASE_INFO);
        activity.startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both checks are needed: a cancelled purchase or a result from another request must not
        // grant VIP.
        if (resultCode == RESULT_OK && requestCode == this.requestCode){
            AccountHelper.setVip(true);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_ABOUT_US);
        setContentView(getLayoutResId(type));

        setTranslucentStatus(true);

        bindToolbarViews();
        setTitleText(getString(R.string.app_name));
        setupBackButton();

        setupPurchaseButton(type);
    }
}
