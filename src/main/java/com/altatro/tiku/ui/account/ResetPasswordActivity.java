/*
 * Lets the user request a password reset by email. A submit click checks the field and either
 * shows an alert on empty input or runs ResetPasswordTask. The task shows a blocking spinner and
 * calls AuthApi.resetPassword off the main thread. It then toasts failure on a null reply, or
 * shows the returned text in a dialog whose OK button closes the screen.
 */
package com.altatro.tiku.ui.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.altatro.tiku.R;
import com.altatro.tiku.api.AuthApi;
import com.altatro.tiku.util.AppUtils;
import com.altatro.tiku.ui.main.BaseActivity;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	public void onClick(View v) {
		// Looked up on each click. Only emptiness is checked here, so a value of spaces passes and
		// is sent as typed.
		EditText editEmail = ((EditText) findViewById(R.id.editEmail));		
		if(TextUtils.isEmpty(editEmail.getText().toString())){
			AlertDialog dialog = new AlertDialog.Builder(ResetPasswordActivity.this).create();
			dialog.setTitle(getString(R.string.app_name));
			dialog.setMessage(getString(R.string.login_forgotpw_inputempty));
			dialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {}
				});
			dialog.show();
		} else{
			AsyncTask<String, Object, String> resetSyncTask = new ResetPasswordTask();
			// executeOnExecutor needs API 11; older devices fall back to execute().
			if (AppUtils.isSdkAtLeast11()) {
				resetSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						editEmail.getText().toString());
			} else {
				resetSyncTask.execute(editEmail.getText().toString());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		bindToolbarViews();
		setTranslucentStatus(true);
		setSubTitleText(getString(R.string.login_forgotpw_title));
		setupBackButton();
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() is null when nothing has focus. That exception is caught,
                    // so finish() below still runs.
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    // ignore
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	private class ResetPasswordTask extends AsyncTask<String, Object, String>{
		
		private ProgressDialog progressDialog;
		
		@Override
		protected String doInBackground(String... args) {
			// A new AuthApi is built for each request from this activity. A null return is treated
			// as failure in onPostExecute.
			AuthApi restApi = new AuthApi(ResetPasswordActivity.this);
			return restApi.resetPassword(args[0]);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ResetPasswordActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.alert_loading));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(String value) {
			// A screen destroyed meanwhile (e.g. rotated) has lost its windows, so nothing is shown.
			// The fragment manager tells this on every API level, unlike isDestroyed() (API 17).
			if (getSupportFragmentManager().isDestroyed())
				return;
			progressDialog.dismiss();
			
			if(value == null){
				Toast.makeText(getApplicationContext(), getString(R.string.login_forgotpw_fail), Toast.LENGTH_LONG).show();
			} else {
				AlertDialog dialog = new AlertDialog.Builder(ResetPasswordActivity.this).create();
				dialog.setTitle(getString(R.string.app_name));
				// The string returned by resetPassword becomes the message. Only the OK button
				// closes the screen, because dismissing the dialog any other way leaves it open.
				dialog.setMessage(value);
				dialog.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            		ResetPasswordActivity.this.finish();
            	}
				});
				dialog.show();
			}
		}
	}

}
