/*
 * Hosts the login fragment declared in its layout and sets it up from the intent's mode extra; the
 * toolbar title works as a back button.
 */
package com.altatro.tiku.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altatro.tiku.R;
import com.altatro.tiku.ui.main.BaseActivity;

public class LoginActivity extends BaseActivity {

    private TextView navigationTitle;
    private LoginFragment loginFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login_activity);
        // Stops setup when the activity is already finishing, so the inherited toolbar and the
        // fragment are not touched.
        if (isFinishing()) {
            return;
        }
        this.navigationTitle=(TextView) toolbar.findViewById(R.id.navigation);

        this.setTranslucentStatus(true);
        int mode = getIntent().getIntExtra("mode", 0);
        this.loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_login);
        // Mode 0, the default when the extra is absent, keeps the fragment's default mode and
        // shows the account title. Any other mode is passed to switchMode, and mode 4 also
        // replaces the title with the VIP-restore text.
        if (mode != 0) {
            loginFragment.switchMode(mode);
        }else{
            navigationTitle.setText(getString(R.string.login_account_title));
        }
        if(mode==4){
            navigationTitle.setText(getString(R.string.login_vip_restore));
        }
        navigationTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

}
