/*
 * Renders a fixed 60x60 vector icon onto a Canvas, scaled uniformly to fit the requested width and
 * height and centered in it. Callers either call draw directly or wrap the same routine in a
 * Drawable from getDrawable or getTintedDrawable. Every call shares one static set of paints,
 * path, matrix, scale and color filter. configurePaints rebuilds the paints from that filter and
 * the current scale. So a tint set with setColorTint must be in place before draw runs, and scale
 * must be computed before configurePaints uses it.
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

public class IcSatelliteDrawer {

    //---------------------------------------------------------------------------------------------
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    /**
     * Pixels per artwork unit for the draw in progress, read by configurePaints when it sets the
     * stroke miter.
     */
    private static float scale;
    /**
     * Applied to both paints on each configurePaints call, so every draw made while it is non-null
     * is tinted; the Drawable sets it around its own draw and nulls it afterwards.
     */
    protected static ColorFilter colorFilter = null;

    //---------------------------------------------------------------------------------------------
    public static void setColorTint(int color) {
        // SRC_IN keeps the alpha of each drawn pixel and replaces its color with the tint, so the
        // icon becomes a single-color silhouette.
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    //---------------------------------------------------------------------------------------------
    public static void clearColorTint(int color) {
        // The color argument is not used; any non-null filter is simply dropped.
        colorFilter = null;
    }

    //---------------------------------------------------------------------------------------------
    public static void draw(Canvas canvas, int w, int h) {
        draw(canvas, w, h, 0, 0);
    }

    //---------------------------------------------------------------------------------------------
    public static void draw(Canvas canvas, int w, int h, int oX, int oY) {
        // The smaller axis ratio wins so the whole icon fits: for w=120, h=60, scaleX is 2 and
        // scaleY is 1, so scale is 1.
        float scaleX = (float) w / 60;
        float scaleY = (float) h / 60;
        scale = (scaleX < scaleY) ? scaleX : scaleY;

        configurePaints();
        canvas.save();
        // Centers the scaled 60-unit square in the free space: with w=120, h=60 and scale 1, the
        // shift is (30, 0) plus the caller's offset.
        canvas.translate(((float) w - 60 * scale) / 2f + oX, ((float) h - 60 * scale) / 2f + oY);

        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        // The stroke color is fully transparent, so the stroke pass draws nothing visible and only
        // the fill shows.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        canvas.scale(1f, 1f);
        canvas.save();
        fillPaint.setColor(Color.parseColor("#4A4A4A"));
        // The path coordinates start at (65, 1671), so this shift moves that point to the origin:
        // at scale 2, (125, 1731) becomes (250, 3462) after the matrix, and (120, 120) after this
        // translation.
        canvas.translate(-65f * scale, -1671f * scale);
        //Drawer: IcSatelliteDrawer
        //Size: 60x60

        canvas.save();
        // The last subpath is a 60-unit rounded square with corners of radius about 6.67, traced
        // counterclockwise on screen. The jagged line and the two arcs inside it are traced the
        // other way, so the default non-zero fill rule leaves them as cut-outs.
        path.reset();
        path.moveTo(71.67f,1721f);
        path.lineTo(83.33f,1706f);
        path.lineTo(91.67f,1716f);
        path.lineTo(103.33f,1701f);
        path.lineTo(118.33f,1721f);
        path.lineTo(71.67f,1721f);
        path.moveTo(71.67f,1701f);
        path.lineTo(71.67f,1694.33f);
        path.cubicTo(80.87f,1694.33f, 88.33f, 1686.87f, 88.33f, 1677.67f);
        path.lineTo(95.0f,1677.67f);
        path.cubicTo(95.0f,1690.55f, 84.55f,1701f, 71.67f,1701f);
        path.lineTo(71.67f,1701f);
        path.moveTo(71.67f,1677.67f);
        path.lineTo(81.67f,1677.67f);
        path.cubicTo(81.67f,1683.19f, 77.19f,1687.67f, 71.67f,1687.67f);
        path.lineTo(71.67f,1677.67f);
        path.moveTo(118.33f,1671f);
        path.lineTo(71.67f,1671f);
        path.cubicTo(67.98f,1671f, 65f,1673.98f, 65f,1677.67f);
        path.lineTo(65f,1724.33f);
        path.cubicTo(65f,1728.02f, 67.98f,1731f, 71.67f,1731f);
        path.lineTo(118.33f,1731f);
        path.cubicTo(122.02f,1731f, 125f,1728.02f, 125f,1724.33f);
        path.lineTo(125f,1677.67f);
        path.cubicTo(125f,1673.97f, 122f,1671f, 118.33f,1671f);
        path.lineTo(118.33f,1671f);
        // Scales the path coordinates into pixels, so the canvas only needs translating and stroke
        // widths are not scaled again by the canvas.
        path.transform(matrix);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(4,3,0,1,2);
        canvas.restore();
        configurePaints(4,3,0,1);
        fillPaint.setColor(Color.parseColor("#4A4A4A"));
        canvas.restore();
        configurePaints();
        canvas.restore();
    }

    //---------------------------------------------------------------------------------------------
    public static Drawable getDrawable(int size) {
        return new IcSatelliteDrawerDrawable(size);
    }

    //---------------------------------------------------------------------------------------------
    public static Drawable getTintedDrawable(int size, int color) {
        return new IcSatelliteDrawerDrawable(size, color);
    }

    //---------------------------------------------------------------------------------------------
    private static void configurePaints(Integer... params) {
        // Each call starts from a reset Paint, so any setting the drawing needs must be reapplied
        // through a code or set directly afterwards.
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

        // The codes are applied in the order given, so a later code overrides an earlier one that
        // sets the same property; unknown codes are ignored.
        for (int param : params) {
            switch (param) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case 2:
                    fillPaint.setColor(Color.parseColor("#4A4A4A"));
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    strokePaint.setColor(Color.argb(0,0,0,0));
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private static class IcSatelliteDrawerDrawable extends Drawable {
        private int size = 0;
        private ColorFilter colorFilter = null;

        public IcSatelliteDrawerDrawable(int s) {
            size = s;
            // The bounds start as a size-by-size square at the origin; draw later reads whatever
            // bounds the host has set instead.
            setBounds(0, 0, size, size);
            invalidateSelf();
        }

        public IcSatelliteDrawerDrawable(int s, int color) {
            this(s);
            colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * Alpha is not stored, so changes to it have no effect on the output.
         */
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
            // Lends this instance's filter to the shared static field for the duration of one
            // draw, then nulls it, which also discards any tint set earlier through setColorTint.
            IcSatelliteDrawer.colorFilter = colorFilter;
            IcSatelliteDrawer.draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);
            IcSatelliteDrawer.colorFilter = null;
        }

        @Override
        public void setColorFilter(ColorFilter cF) {
            colorFilter = cF;
            invalidateSelf();
        }
    }
}
