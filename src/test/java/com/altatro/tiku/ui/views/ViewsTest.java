/*
 * Robolectric checks that the shared views work when built with their code constructors instead of
 * being inflated from a layout. The ring chart must measure to a fixed density-scaled size and
 * draw one section onto a bitmap, and the web wrapper must hold a WebView, not be loading, and
 * accept onDestroy.
 */
package com.altatro.tiku.ui.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The shared views, made in code as well as from a layout. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void ringChartMadeInCodeMeasuresAndDraws() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Covers both the one-argument constructor and the one with a null attribute set and a
        // zero style.
        for (CircleRatioView ring : new CircleRatioView[]{new CircleRatioView(host), new CircleRatioView(host, null, 0)}) {
            int wrap = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
            ring.measure(wrap, wrap);
            // Under an AT_MOST limit of 1000 px the ring settles at 100 dp converted to pixels,
            // for example 200 px at density 2.
            assertEquals((int) (100 * host.getResources().getDisplayMetrics().density), ring.getMeasuredWidth());
            ring.layout(0, 0, ring.getMeasuredWidth(), ring.getMeasuredHeight());
            // Sections are set only after layout, and drawing onto a bitmap of the laid-out size
            // must not throw.
            ring.setSections(new int[]{0xff0000ff}, new float[]{0.5f});
            ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void webWrapperMadeInCodeHasItsWebView() {
        ExProgressWebView web = new ExProgressWebView(Robolectric.buildActivity(Activity.class).setup().get());
        assertNotNull(web.getWebView());
        assertFalse(web.isLoading());
        web.onDestroy();
    }
}
