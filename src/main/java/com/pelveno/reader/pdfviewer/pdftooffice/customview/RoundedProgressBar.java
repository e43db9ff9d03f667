/*
 * Draws a pill-shaped bar in two passes, first a full-width track in the disabled colour, then a
 * blue fill over it whose width is the stored percent of the view width. setProgress clamps the
 * value and calls invalidate, which leads to the next onDraw.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelveno.reader.pdfviewer.pdftooffice.R;

/**
 * A rounded bar filled to the percent given to setProgress.
 */
public class RoundedProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percent) {
        // Out-of-range input is clamped: 130 draws a full bar and -5 an empty one.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(getResources().getColor(R.color.disabled));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Reuses rect with only its right edge moved: at 40 percent of a 250 px wide view the fill
        // ends at x = 100, and the same radius keeps both ends rounded.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(getResources().getColor(R.color.blue));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
