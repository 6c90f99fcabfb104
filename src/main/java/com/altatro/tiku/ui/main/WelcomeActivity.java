/*
 * Splash screen that places a logo over a tiled background and waits for the application's
 * storage-permission initialisation. It then opens TabActivity after a one-second delay and
 * finishes itself. The welcome layout found in setupLogo is also the view the delayed start is
 * posted on, so setupLogo runs before the initialisation is started.
 */
package com.altatro.tiku.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.altatro.tiku.R;
import com.altatro.tiku.EuApplication;
import com.altatro.tiku.api.ExamDataManager;
import com.altatro.tiku.model.ExamTypeModel;
import com.altatro.tiku.util.AppUtils;

import app.common.base.callback.AvatarListener;

import okhttp3.Request;

import java.io.IOException;

public class WelcomeActivity extends AppCompatActivity {

    int launchStep = 0;
    int launchAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        setupLogo();
        // The callback's arguments are ignored, so the app moves on to the tab screen whatever the
        // outcome.
        EuApplication.initWithStoragePermission(this, new AvatarListener() {

            @Override
            public void onResult(boolean arg0, String arg1) {
                openTabActivityDelayed();
            }

        });
    }

    private FrameLayout welcomeLayout;

    private void setupLogo() {
        ImageView logoView = (ImageView) findViewById(R.id.logo);
        welcomeLayout = (FrameLayout) findViewById(R.id.welcome);
        int vheight = this.getResources().getDisplayMetrics().heightPixels;
        int width = this.getResources().getDisplayMetrics().widthPixels;
        int barheight = AppUtils.getStatusBarHeight(this);
        float logoHeight = getResources().getDimension(R.dimen.logo_height);
        // Logo centred around the upper third of the screen, below the status bar
        int paddingTop = (int) ((vheight / 3) - (logoHeight / 2.0f)) - barheight;
        // Example: on a 1920px-high screen with a 200px logo and a 60px status bar, the top
        // padding is 640 - 100 - 60 = 480px.
        logoView.setPadding(0, paddingTop, 0, 0);
        // Index 0 places the background beneath the logo and the other children of the layout.
        welcomeLayout.addView(new LaunchBackgroundView(this), 0);
    }

    private void openTabActivityDelayed() {
        // Without the layout there is nothing to post the delayed start on, so the activity just
        // closes.
        if(welcomeLayout == null){
            finish();
            return;
        }
        welcomeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, TabActivity.class));
                WelcomeActivity.this.finish();
            }
        }, 1000);
    }

    private void loadExamTypes() {
        // An IOException and a null result both show the same short toast.
        ExamDataManager.fetchExamTypes(this, false, new ExamDataManager.ResultCallback<ExamTypeModel[]>() {
            @Override
            public void onFailure(Request call, IOException e) {
                Toast.makeText(WelcomeActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ExamTypeModel[] result) {
                if (result == null) {
                    Toast.makeText(WelcomeActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills itself with the app colour and then paints the launch bitmap tiled in both directions
     * on top of it, so transparent parts of the bitmap show the colour.
     */
    static class LaunchBackgroundView extends View {

        private final Shader backgroundShader;

        private final int backgroundColor;

        private final Paint paint;

        public LaunchBackgroundView(Context context) {

            super(context);
            Bitmap backgroundBitmap = loadBackgroundBitmap();
            // The bitmap is decoded once per view; REPEAT tiles it across the whole canvas in both
            // directions.
            backgroundShader = new BitmapShader(backgroundBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            backgroundColor = getResources().getColor(R.color.app_color);
            paint = new Paint();
        }

        private Bitmap loadBackgroundBitmap() {
            return BitmapFactory.decodeResource(getResources(), R.drawable.launchpage_bg);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(backgroundColor);
            paint.setShader(backgroundShader);
            canvas.drawPaint(paint);
        }

    }

}
