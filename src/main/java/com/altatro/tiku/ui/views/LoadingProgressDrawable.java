/*
 * Draws two drawables centred in its bounds: the paper fixed, the round one rotated about the
 * centre by angle degrees. Callers animate it by calling setRotationAngle again and again; each
 * call invalidates, so draw runs once more. Alpha and colour filter go to both layers, and the
 * intrinsic size is the larger of the two in each dimension.
 */
package com.altatro.tiku.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The loading sign: a paper image with a round image turning over it by the rotation angle.
 */
public class LoadingProgressDrawable extends Drawable {
    private final Drawable round, paper;
    /**
     * In degrees, as Canvas.rotate takes them; start resets it to 0.
     */
    private int angle;

    public LoadingProgressDrawable(Context context, int roundId, int paperId) {
        round = context.getResources().getDrawable(roundId);
        paper = context.getResources().getDrawable(paperId);
    }

    public void start() {
        setRotationAngle(0);
    }

    public void setRotationAngle(int angle) {
        this.angle = angle;
        invalidateSelf();
    }

    private static void center(Drawable d, Rect b) {
        // The halves are truncated, so an odd size loses a pixel. For example a 25-pixel-wide
        // image in bounds centred at 50 spans 38 to 62.
        int w = d.getIntrinsicWidth() / 2, h = d.getIntrinsicHeight() / 2;
        d.setBounds(b.centerX() - w, b.centerY() - h, b.centerX() + w, b.centerY() + h);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        center(paper, b);
        paper.draw(canvas);
        // save and restore limit the rotation to the round layer, so the paper and any later
        // drawing on the canvas stay upright.
        canvas.save();
        canvas.rotate(angle, b.exactCenterX(), b.exactCenterY());
        center(round, b);
        round.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(round.getIntrinsicWidth(), paper.getIntrinsicWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(round.getIntrinsicHeight(), paper.getIntrinsicHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        round.setAlpha(alpha);
        paper.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        round.setColorFilter(colorFilter);
        paper.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the opacity of the two layers.
        return PixelFormat.TRANSLUCENT;
    }
}
