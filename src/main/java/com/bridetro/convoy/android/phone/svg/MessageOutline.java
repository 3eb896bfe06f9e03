/*
 * Renders a 24x24 speech-bubble outline onto a Canvas, scaled uniformly and centered in the
 * requested area. All calls share static paints, path, matrix, scale and filter. configurePaints
 * resets the paints and reapplies the current filter and chosen stroke settings. The public draw
 * methods and the Drawable returned by getDrawable or getTintedDrawable all run the same routine.
 * The Drawable supplies its filter by setting the static field around each draw.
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

public class MessageOutline {

    //---------------------------------------------------------------------------------------------
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    private static float scale;
    protected static ColorFilter colorFilter = null;

    //---------------------------------------------------------------------------------------------
    public static void setColorTint(int color) {
        // SRC_IN keeps each drawn pixel's alpha and replaces its color, so the outline takes the
        // tint color; it applies from the next configurePaints call on.
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    //---------------------------------------------------------------------------------------------
    public static void clearColorTint(int color) {
        // The color argument is unused; the filter is just removed.
        colorFilter = null;
    }

    //---------------------------------------------------------------------------------------------
    public static void draw(Canvas canvas, int w, int h) {
        draw(canvas, w, h, 0, 0);
    }

    //---------------------------------------------------------------------------------------------
    public static void draw(Canvas canvas, int w, int h, int oX, int oY) {
        // Uses the smaller ratio so the square icon fits: for w=48, h=96, scale is 2.
        float scaleX = (float) w / 24;
        float scaleY = (float) h / 24;
        scale = (scaleX < scaleY) ? scaleX : scaleY;

        configurePaints();
        canvas.save();
        // Centers the scaled square: with w=48, h=96 and scale 2 the icon is 48x48, so the shift
        // is (0, 24) plus the caller's offset.
        canvas.translate(((float) w - 24 * scale) / 2f + oX, ((float) h - 24 * scale) / 2f + oY);

        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        // The stroke is fully transparent, so only the fill is visible, and the fill keeps the
        // default black of a reset Paint unless a filter recolors it.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        canvas.scale(1f, 1f);
        //Drawer: MessageOutline
        //Size: 24x24

        canvas.save();
        path.reset();
        // The outer outline runs from the top right across to the left and down to a tail at (2,
        // 22). It stops at (22, 4), and filling closes it back to its start.
        path.moveTo(22f,2f);
        path.lineTo(2f,2f);
        path.lineTo(2f,22f);
        path.lineTo(6f,18f);
        path.lineTo(22f,18f);
        path.lineTo(22f,4f);
        // The inner rectangle runs opposite to the outer outline, so the default non-zero fill
        // rule cuts it out and leaves a 2-unit-wide border with the tail notch.
        path.moveTo(20f,16f);
        path.lineTo(6f,16f);
        path.lineTo(4f,18f);
        path.lineTo(4f,4f);
        path.lineTo(20f,4f);
        // Scales the path into pixels here, so the canvas itself is only translated.
        path.transform(matrix);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        // Codes 3, 2, 0 and 1 make the stroke transparent and give it butt caps, miter joins and a
        // miter limit of 4 times scale.
        configurePaints(3,2,0,1);
        canvas.restore();
        configurePaints();
        canvas.restore();
    }

    //---------------------------------------------------------------------------------------------
    public static Drawable getDrawable(int size) {
        return new MessageOutlineDrawable(size);
    }

    //---------------------------------------------------------------------------------------------
    public static Drawable getTintedDrawable(int size, int color) {
        return new MessageOutlineDrawable(size, color);
    }

    //---------------------------------------------------------------------------------------------
    private static void configurePaints(Integer... params) {
        // Starting from reset paints means only the filter, antialiasing, styles and the listed
        // codes carry into the next drawing step.
        fillPaint.reset();
        strokePaint.reset();

        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Codes are applied in order with later ones winning; values other than 0 to 3 are
        // skipped.
        for (int param : params) {
            switch (param) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    strokePaint.setColor(Color.argb(0,0,0,0));
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private static class MessageOutlineDrawable extends Drawable {
        private int size = 0;
        private ColorFilter colorFilter = null;

        public MessageOutlineDrawable(int s) {
            size = s;
            // Initial bounds form a size-by-size square at the origin; draw uses the host's
            // current bounds, including their left and top as the offset.
            setBounds(0, 0, size, size);
            invalidateSelf();
        }

        public MessageOutlineDrawable(int s, int color) {
            this(s);
            colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void setAlpha(int a) {}

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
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
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Sets the shared filter only for this draw and resets it to null afterwards, which
            // also drops any tint set with setColorTint.
            MessageOutline.colorFilter = colorFilter;
            MessageOutline.draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);
            MessageOutline.colorFilter = null;
        }

        @Override
        public void setColorFilter(ColorFilter cF) {
            colorFilter = cF;
            invalidateSelf();
        }
    }
}
