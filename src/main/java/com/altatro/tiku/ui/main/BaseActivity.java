/*
 * Base class for the app's activities: onCreate ensures the application is initialised, and
 * setContentView looks for an optional toolbar, grows it by the status bar height and installs it
 * as the action bar. bindToolbarViews must run after setContentView, and setupBackButton after
 * bindToolbarViews, because each step reads what the previous one set; the title setters do
 * nothing until then. It also keeps a single progress dialog and a reusable toast, and colours the
 * status bar according to the API level.
 */
package com.altatro.tiku.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.altatro.tiku.R;
import com.altatro.tiku.EuApplication;
import com.altatro.tiku.util.AppUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    private TextView titleView, subTitleView;
    private View backButtonView;
    public String currentTag;

    private Toast toast;

    ProgressDialog progressDialog = null;

    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusFlag(boolean open) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (open) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void setTitleText(final String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setContentAlpha(float alpha) {
        if (toolbar != null) {
            toolbar.setAlpha(alpha);
        }
    }

    /**
     * From KitKat on, only the translucent flag is toggled; the colour branches serve older
     * builds.
     */
    public void setTranslucentStatus(boolean useTranslucent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusFlag(useTranslucent);
        } else if (useTranslucent) {
            setStatusBarColor(this, Color.TRANSPARENT);
        } else {
            setStatusBarColorDefault(this);
        }
    }

    /**
     * A new dialog is made only when none is showing, so a second call while one is up keeps the
     * first message. The dialog cannot be cancelled with back, so each show needs a matching
     * dismissProgress.
     */
    protected void showProgress(String info) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(info);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void showMessageDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(
                AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * One Toast is kept and its text replaced, so repeated calls reuse the same toast object.
     */
    public void showToast2(String info) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT);
        }
        toast.setText(info);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EuApplication.ensureInitialized(this);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setup toolbar
        if (toolbar != null) {
            // The toolbar grows by the status bar height and is padded down by the same amount, so
            // its content keeps its original height below the bar; for a fixed 56 px toolbar and a
            // 24 px bar, it becomes 80 px tall with 24 px top padding.
            toolbar.getLayoutParams().height += getStatusBarHeight();
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            toolbar.setTitleTextColor(Color.WHITE);
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public int getStatusBarHeight() {
        return AppUtils.getStatusBarHeight(this);
    }

    protected void setupBackButton() {
        if (backButtonView != null) {
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            };
            backButtonView.setOnClickListener(ocl);
            // The layout must also contain an R.id.back view, which gets the same back action;
            // without it, this call throws.
            findViewById(R.id.back).setOnClickListener(ocl);
            backButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early when setContentView found no toolbar, leaving the title, subtitle and back
     * views null, so the setters that use them do nothing.
     */
    protected void bindToolbarViews() {
        if (getSupportActionBar() == null) return;
        subTitleView = (TextView) toolbar.findViewById(R.id.sub_title);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        backButtonView = toolbar.findViewById(R.id.exam_back);
    }

    protected void setStatusBarColorDefault(Activity activity) {
        setStatusBarColor(activity, getResources().getColor(R.color.app_color));
    }

    /**
     * 修改状态栏颜色，支持4.4以上版本
     */
    protected void setStatusBarColor(Activity activity, int statusColor) {
        // Lollipop and later clear translucency and colour the bar directly; KitKat makes it
        // translucent and draws a tinted view behind it through SystemBarTintManager; earlier
        // builds are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusColor);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(statusColor);
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    protected void setSubTitleText(final String title) {
        if (subTitleView != null) {
            subTitleView.setText(title);
        }
    }
}
