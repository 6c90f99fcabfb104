/*
 * Draws a ring chart made of a background disc, coloured pie sections laid clockwise from the top,
 * and a smaller front disc that covers their centres. What remains is a ring of width
 * ringThickness. Radius, thickness and both colours come from XML attributes, defaulting to 50dp,
 * 20dp, a light grey and white. onMeasure limits radius and thickness to the measured size, and
 * setSections turns fractions of a circle into whole-degree sweeps and requests a redraw.
 */
package com.altatro.tiku.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.altatro.tiku.R;

public class CircleRatioView extends View {

    /**
     * The back colour is drawn under the sections, and the front colour covers the centre.
     */
    int backColor = 0,frontColor = 0;

    RectF bounds;

    public CircleRatioView(Context context) {
        this(context, null);
    }

    float ringThickness = 0f;

    /**
     * colors and sections are read by the same index, so colors needs at least as many entries as
     * sections.
     */
    public void setSections(int[] colors, float[] sections){
        if(colors == null || sections == null){
            return;
        }
        int total = 0;
        for (float temp : sections){
            total+=temp;
        }
        if(total>1)return;
        this.sectionColors = colors;
        sectionAngles = new int[sections.length];
        int i = 0;
        for (float temp : sections){
            // Fractions become whole degrees by truncation: 0.25 gives 90 and 0.333 gives 119.
            this.sectionAngles[i++] = (int)(temp*360);
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    private int sectionColors[],sectionAngles[];

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        paint.setColor(this.backColor);
        int w = canvas.getWidth();
        int h =canvas.getHeight();
        // Both discs are centred on the canvas and use the radius as limited in onMeasure.
        canvas.drawCircle(w / 2, h / 2, radius, paint);
        bounds.left = w / 2 - radius;
        bounds.top = h / 2 - radius;
        bounds.right = w / 2 + radius;
        bounds.bottom = h / 2 + radius;

        // Sweeps start at 270 degrees, which is straight up on the Android canvas, and advance
        // clockwise.
        int start = startAngle;
        if(sectionAngles!=null){
            for(int i = 0,len = sectionAngles.length;i<len;i++){
                paint.setColor(sectionColors[i]);
                // useCenter true draws filled wedges, and the front disc drawn afterwards turns
                // them into ring segments.
                canvas.drawArc(bounds,start,sectionAngles[i],true,paint);
                start+=sectionAngles[i];
            }
        }
        paint.setColor(frontColor);
        canvas.drawCircle(w / 2, h / 2, radius-ringThickness, paint);
    }

    private int startAngle = 270;

    Paint paint;

    private float radius = 0f;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;
        // For wrap_content the view asks for exactly its diameter.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) radius * 2, MeasureSpec.EXACTLY);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) radius * 2, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthSize = this.getMeasuredWidth()/2;
        heightSize = this.getMeasuredHeight()/2;
        widthSize = widthSize>=heightSize?heightSize:widthSize;
        // The radius shrinks to half the smaller measured side; for example, a 160 by 120 view
        // caps it at 60. Thickness is then capped at half of that radius.
        radius = widthSize>=radius?radius:widthSize;
        ringThickness = ringThickness>radius /2?radius/2:ringThickness;
        paint.setColor(this.backColor);
        paint.setAntiAlias(true);
    }

    public CircleRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.circleRatioView);

        ringThickness = 20 * getResources().getDisplayMetrics().density;
        ringThickness = a.getDimension(R.styleable.circleRatioView_circle_thickness, ringThickness);
        radius = 50 *getResources().getDisplayMetrics().density;
        radius = a.getDimension(R.styleable.circleRatioView_circle_radius,radius);
        backColor = a.getColor(R.styleable.circleRatioView_back_color,Color.parseColor("#f2f2f2"));
        frontColor = a.getColor(R.styleable.circleRatioView_front_color,Color.WHITE);
        paint = new Paint();
        bounds = new RectF();
        a.recycle();
    }

    public CircleRatioView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not used; all styling comes from attrs.
        this(context, attrs);
    }
}
