/*
 * Draws a vector icon from hard-coded 88x88 design coordinates onto an Android Canvas, scaled
 * uniformly and centred in a requested area, and also offers it as a square Drawable. All drawing
 * state (scale, both paints, the path, the matrix and the colour filter) lives in static fields
 * shared by every call, so draws must run one at a time. configurePaints rebuilds the paints
 * before each shape, and the inner Drawable sets the static filter only for the length of its own
 * draw call.
 */
package com.bridetro.convoy.android.phone.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BtnAddToCalendar {

    /**
     * Set by each draw call before configurePaints runs, because options 0 and 1 multiply stroke
     * sizes by it.
     */
    private static float scale;
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    
    /**
     * Applied to both paints by every configurePaints call; SRC_IN keeps each pixel's alpha and
     * replaces its colour, so the white fill takes the tint while fully transparent strokes stay
     * invisible.
     */
    protected static ColorFilter colorFilter = null;

    /**
     * Affects later direct draw calls until cleared, but any Drawable draw sets this field back to
     * null afterwards.
     */
    public static void setColorTint(int color) {
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void clearColorTint(int color) {
        colorFilter = null;
    }

    public static void draw(Canvas canvas, int width, int height) {
        draw(canvas, width, height, 0, 0);
    }

    public static void draw(Canvas canvas, int width, int height, int offsetX, int offsetY) {
        // The icon is designed on an 88x88 grid; fit it into the target area keeping the aspect ratio
        float widthScale = (float)width / 88.0f;
        float heightScale = (float)height / 88.0f;
        // The smaller ratio keeps the whole icon inside the area: for 176x88, widthScale 2 and
        // heightScale 1 give scale 1.
        scale = (widthScale < heightScale) ? widthScale : heightScale;

        configurePaints();

        canvas.save();

        // Centres the scaled icon, then adds the offset; for 176x88 at scale 1, x shifts by (176 -
        // 88) / 2 = 44 and y by 0.
        canvas.translate((width - 88.0f * scale) / 2.0f + offsetX, (height - 88.0f * scale) / 2.0f + offsetY);

        matrix.reset();
        // Scaling is applied to path points through this matrix, not to the canvas, so the canvas
        // only ever carries translations.
        matrix.setScale(scale, scale);

        canvas.save();

        // Zero alpha, so the strokes drawn later leave no visible mark.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4.0f * scale);
        canvas.scale(1.0f, 1.0f);

        canvas.save();
        canvas.restore();

        configurePaints(6, 5, 3, 1);
        canvas.save();
        canvas.restore();

        configurePaints(6, 5, 3, 1);
        canvas.save();
        fillPaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeWidth(1.0f * scale);
        canvas.save();
        // This translation and the next one cancel out, leaving the canvas at the centred origin.
        canvas.translate(-519.0f * scale, -365.0f * scale);

        canvas.save();

        canvas.translate(519.0f * scale, 365.0f * scale);
        canvas.save();
        fillPaint.setColor(Color.parseColor("#D3D3D3"));
        path.reset();
        path.transform(matrix);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(6, 5, 3, 1, 2, 0);
        fillPaint.setColor(Color.parseColor("#D3D3D3"));
        canvas.save();
        // Overrides the grey set a line above; configurePaints resets the colour, so it must be
        // set after that call.
        fillPaint.setColor(Color.parseColor("#FFFFFF"));
        path.reset();
        // Inner rectangle traced opposite to the outer outline below, so under the default winding
        // fill rule it stays a hollow window.
        path.moveTo(58.0f, 60.0f);
        path.lineTo(58.0f, 36.0f);
        path.lineTo(30.0f, 36.0f);
        path.lineTo(30.0f, 60.0f);
        path.lineTo(58.0f, 60.0f);
        path.lineTo(58.0f, 60.0f);
        // Outer outline with tabs on the top edge at x 32-36 and 52-56 and corners rounded with
        // radius 4.
        path.moveTo(52.0f, 24.0f);
        path.lineTo(56.0f, 24.0f);
        path.lineTo(56.0f, 28.0f);
        path.lineTo(58.0f, 28.0f);
        path.cubicTo(60.21f, 28.0f, 62.0f, 29.79f, 62.0f, 32.0f);
        path.lineTo(62.0f, 60.0f);
        path.cubicTo(62.0f, 62.21f, 60.21f, 64.0f, 58.0f, 64.0f);
        path.lineTo(30.0f, 64.0f);
        path.cubicTo(27.78f, 64.0f, 26.0f, 62.2f, 26.0f, 60.0f);
        path.lineTo(26.0f, 32.0f);
        path.cubicTo(26.0f, 29.78f, 27.78f, 28.0f, 30.0f, 28.0f);
        path.lineTo(32.0f, 28.0f);
        path.lineTo(32.0f, 24.0f);
        path.lineTo(36.0f, 24.0f);
        path.lineTo(36.0f, 28.0f);
        path.lineTo(52.0f, 28.0f);
        path.lineTo(52.0f, 24.0f);
        path.lineTo(52.0f, 24.0f);
        // Plus sign centred on (44, 48) with 4-unit-wide arms, traced the same way as the outline
        // so it is filled inside the window.
        path.moveTo(42.0f, 40.0f);
        path.lineTo(46.0f, 40.0f);
        path.lineTo(46.0f, 46.0f);
        path.lineTo(52.0f, 46.0f);
        path.lineTo(52.0f, 50.0f);
        path.lineTo(46.0f, 50.0f);
        path.lineTo(46.0f, 56.0f);
        path.lineTo(42.0f, 56.0f);
        path.lineTo(42.0f, 50.0f);
        path.lineTo(36.0f, 50.0f);
        path.lineTo(36.0f, 46.0f);
        path.lineTo(42.0f, 46.0f);
        path.lineTo(42.0f, 40.0f);
        path.lineTo(42.0f, 40.0f);
        // Must follow the last point, since transform only moves points already in the path.
        path.transform(matrix);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(6, 5, 3, 1, 2, 0, 4);
        fillPaint.setColor(Color.parseColor("#FFFFFF"));

        // With the restores below, this closes every save opened above, returning the canvas to
        // its state before the call, centring translation included.
        canvas.restore();
        configurePaints(6, 5, 3, 1, 2, 0);
        fillPaint.setColor(Color.parseColor("#FFFFFF"));
        canvas.restore();
        configurePaints(6, 5, 3, 1, 2, 0);
        fillPaint.setColor(Color.parseColor("#FFFFFF"));
        canvas.restore();
        configurePaints(6, 5, 3, 1);
        fillPaint.setColor(Color.parseColor("#FFFFFF"));
        strokePaint.setStrokeWidth(1.0f * scale);
        canvas.restore();
        configurePaints();
        canvas.restore();
    }

    public static Drawable getDrawable(int size) {
        return new BtnAddToCalendarDrawable(size);
    }

    public static Drawable getTintedDrawable(int size, int color) {
        return new BtnAddToCalendarDrawable(size, color);
    }
    
    // Resets both paints, then applies each numbered option in order
    private static void configurePaints(Integer... settings) {
        fillPaint.reset();
        strokePaint.reset();
        
        // Reapplied after every reset because reset also drops the filter.
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Unknown numbers are ignored; options 0 and 1 read the static scale, so draw must set it
        // first.
        for (Integer option : settings) {
            switch (option) {
                case 0:
                    strokePaint.setStrokeWidth(1.0f * scale);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4.0f * scale);
                    break;
                case 2:
                    fillPaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                case 3:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 4:
                    fillPaint.setColor(Color.parseColor("#D3D3D3"));
                    break;
                case 5:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 6:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Square Drawable of a fixed intrinsic size; its bounds decide where and how large the icon is
     * drawn.
     */
    private static class BtnAddToCalendarDrawable extends Drawable {

        private int size = 0;
        private ColorFilter colorFilter = null;

        public BtnAddToCalendarDrawable(int size) {
            this.size = size;
            // Bounds start at 0..size on both axes; a later setBounds changes the drawn area but
            // not the intrinsic size.
            setBounds(0, 0, size, size);
            invalidateSelf();
        }

        public BtnAddToCalendarDrawable(int size, int color) {
            this(size);
            // Stored per instance; it reaches the shared paints only during this Drawable's draw.
            colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Swaps this instance's filter into the shared field for one call, then sets it to
            // null, which also discards any tint set through setColorTint.
            BtnAddToCalendar.colorFilter = colorFilter;
            BtnAddToCalendar.draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);
            BtnAddToCalendar.colorFilter = null;
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            // Replaces any tint from the two-argument constructor; passing null removes it.
            colorFilter = cf;
            invalidateSelf();
        }
    }
}
