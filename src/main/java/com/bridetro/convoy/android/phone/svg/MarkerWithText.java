/*
 * Draws a 24x42 map-pin shape onto a Canvas, scaled uniformly and centered in the given area. If
 * the static textToDraw is set, it also writes that text over the pin in black. The drawing runs
 * through one static set of paints, path, matrix and scale, which configurePaints rebuilds from a
 * list of numeric codes. Tinting reaches the pin only through the static colorFilter that
 * configurePaints copies onto both paints. getDrawable and getTintedDrawable wrap the same routine
 * in a Drawable that installs its own filter just for the length of each draw.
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

public class MarkerWithText {

    //---------------------------------------------------------------------------------------------
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    /**
     * Pixels per artwork unit for the current draw, used by configurePaints for stroke width and
     * miter and by the text placement.
     */
    private static float scale;
    protected static ColorFilter colorFilter = null;
    
    /**
     * Read on each draw, including draws made through the Drawable wrappers, so it must be set
     * before drawing; a null value skips the text entirely.
     */
    public static String textToDraw;

    //---------------------------------------------------------------------------------------------
    public static void setColorTint(int color) {
        // SRC_IN recolors every drawn pixel of the pin to the tint while keeping its alpha; it
        // takes effect on the next configurePaints call.
        colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    //---------------------------------------------------------------------------------------------
    public static void clearColorTint(int color) {
        // The color argument is ignored; the filter is just dropped.
        colorFilter = null;
    }

    //---------------------------------------------------------------------------------------------
    public static void draw(Canvas canvas, int w, int h) {
        draw(canvas, w, h, 0, 0);
    }

    //---------------------------------------------------------------------------------------------
    public static void draw(Canvas canvas, int w, int h, int oX, int oY) {
        // The artwork is taller than it is wide, so in a square area height decides: for w=h=84,
        // scaleX is 3.5, scaleY is 2, and scale is 2.
        float scaleX = (float) w / 24;
        float scaleY = (float) h / 42;
        scale = (scaleX < scaleY) ? scaleX : scaleY;

        configurePaints();
        canvas.save();
        // Centers the 24x42 scaled box: with w=h=84 and scale 2 it is 48x84, so the shift is (18,
        // 0) plus the caller's offset.
        canvas.translate(((float) w - 24 * scale) / 2f + oX, ((float) h - 42 * scale) / 2f + oY);

        matrix.reset();
        matrix.setScale(scale, scale);
        canvas.save();
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);
        canvas.scale(1f, 1f);
        canvas.save();
        canvas.restore();
        // Codes 8, 7, 5 and 3 make the stroke transparent and give it butt caps, miter joins and a
        // miter limit of 4 times scale.
        configurePaints(8,7,5,3);
        canvas.save();
        canvas.restore();
        configurePaints(8,7,5,3);
        canvas.save();
        fillPaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeWidth(1f * scale);
        canvas.save();
        fillPaint.setColor(Color.parseColor("#fb7064"));
        strokePaint.setColor(Color.parseColor("#fb7064"));
        // The shape spans about 22x39.7 units, so a one-unit shift keeps it and the half-unit
        // outer edge of its one-unit stroke inside the 24x42 box.
        canvas.translate(1f * scale, 1f * scale);
        //Drawer: MarkerWithText
        //Size: 24x42

        canvas.save();
        path.reset();
        // A single closed teardrop: rounded at the top around x = 11, narrowing to the tip near
        // (11, 39.7) at the bottom.
        path.moveTo(11.02f,39.71f);
        path.cubicTo(11.03f,39.73f, 11.04f,39.73f, 11.05f,39.73f);
        path.cubicTo(11.66f,39.73f, 11.58f,38.76f, 11.69f,37.26f);
        path.cubicTo(12.33f,28.4f, 21.98f,18.06f, 21.98f,11.63f);
        path.cubicTo(21.98f,5.21f, 17.12f,0f, 11.13f,0f);
        path.cubicTo(11.09f,0f, 11.05f,0f, 11.02f,0f);
        path.cubicTo(10.98f,0f, 10.94f,0f, 10.91f,0f);
        path.cubicTo(4.92f,0f, 0.06f,5.21f, 0.06f,11.63f);
        path.cubicTo(0.06f,18.06f, 9.7f,28.4f, 10.34f,37.26f);
        path.cubicTo(10.45f,38.76f, 10.38f,39.73f, 10.99f,39.73f);
        path.cubicTo(11f,39.73f, 11.01f,39.73f, 11.02f,39.71f);
        // The path now holds pixel coordinates, and the later redraws reuse it as-is without
        // resetting it.
        path.transform(matrix);
        // Both fill and stroke use the same coral color here, so the stroke adds half a unit of
        // width around the fill.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0);
        canvas.save();
        fillPaint.setColor(Color.parseColor("#fb7064"));
        canvas.save();
        canvas.restore();
        // Later codes win: 8 clears the stroke color but 0 sets it to black, and 6 clears the fill
        // but 4 and 2 set it back to coral, so the stroke ends up black with a one-unit width.
        configurePaints(8,7,5,3,6,1,4,0,2);
        canvas.save();
        // Stroking before filling lets the fill cover the inner half of the black stroke, leaving
        // a thin outline just outside the pin.
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0,2);
        canvas.save();
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0,2);
        canvas.save();
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0,2);
        canvas.save();
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0,2);
        canvas.save();
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(path, fillPaint);
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0,2);
        canvas.restore();
        configurePaints(8,7,5,3,6,1,4,0);
        fillPaint.setColor(Color.parseColor("#fb7064"));
        canvas.restore();
        configurePaints(8,7,5,3,6,1);
        fillPaint.setColor(Color.parseColor("#fb7064"));
        strokePaint.setColor(Color.parseColor("#fb7064"));
        canvas.restore();
        configurePaints(8,7,5,3);
        fillPaint.setColor(Color.parseColor("#fb7064"));
        strokePaint.setColor(Color.parseColor("#fb7064"));
        strokePaint.setStrokeWidth(1f * scale);
        canvas.restore();
        configurePaints();
        canvas.restore();
        
        // The text is drawn after the last restore, in the caller's canvas coordinates, so it is
        // placed and sized like the marker: at (7.25, 20.5) of the 24x42 artwork with a 17.5-unit
        // text size, which is (65, 82) and 70 px in a 168 px square. The tint is not applied to it.
        if (textToDraw != null) {
	        // A new default Paint keeps the text out of the shared paints and their color filter.
	        Paint paintText = new Paint();
	        paintText.setColor(Color.BLACK);
	        paintText.setTextSize(17.5f * scale);
	        // The y value is the text baseline, and the default left alignment puts the text's
	        // start at the x value.
	        canvas.drawText(textToDraw, ((float) w - 24 * scale) / 2f + oX + 7.25f * scale, ((float) h - 42 * scale) / 2f + oY + 20.5f * scale, paintText);
        }
    }

    //---------------------------------------------------------------------------------------------
    public static Drawable getDrawable(int size) {
        return new MarkerWithTextDrawable(size);
    }

    //---------------------------------------------------------------------------------------------
    public static Drawable getTintedDrawable(int size, int color) {
        return new MarkerWithTextDrawable(size, color);
    }

    //---------------------------------------------------------------------------------------------
    private static void configurePaints(Integer... params) {
        // Each call resets both paints and reapplies the filter, so anything set directly on a
        // paint is lost at the next call.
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

        // Codes are applied left to right and later ones overwrite earlier ones for the same
        // property; values outside 0 to 8 do nothing.
        for (int param : params) {
            switch (param) {
                case 0:
                    strokePaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeWidth(1f * scale);
                    break;
                case 2:
                    fillPaint.setColor(Color.parseColor("#fb7064"));
                    break;
                case 3:
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case 4:
                    fillPaint.setColor(Color.parseColor("#fb7064"));
                    break;
                case 5:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 6:
                    fillPaint.setColor(Color.argb(0,0,0,0));
                    break;
                case 7:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 8:
                    strokePaint.setColor(Color.argb(0,0,0,0));
                    break;
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    private static class MarkerWithTextDrawable extends Drawable {
        private int size = 0;
        private ColorFilter colorFilter = null;

        public MarkerWithTextDrawable(int s) {
            size = s;
            // The bounds are square but the artwork is 24x42, so the pin is fitted by height: at
            // size 84 the scale is 2 and the pin is centered with 18 px on each side.
            setBounds(0, 0, size, size);
            invalidateSelf();
        }

        public MarkerWithTextDrawable(int s, int color) {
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
            // Lends this instance's filter to the static field for one draw and then nulls it,
            // which also clears any tint set earlier with setColorTint; textToDraw is left
            // untouched.
            MarkerWithText.colorFilter = colorFilter;
            MarkerWithText.draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);
            MarkerWithText.colorFilter = null;
        }

        @Override
        public void setColorFilter(ColorFilter cF) {
            colorFilter = cF;
            invalidateSelf();
        }
    }
}
