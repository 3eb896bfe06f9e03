/*
 * Draws a clipboard glyph onto a Canvas from fixed path coordinates: a rounded board with a clip
 * bump on top, plus a small circle and three bars. The five-argument draw picks a uniform scale
 * that fits the 54x60 vector box into the pixel box, centers it, and fills one static Path with a
 * static Paint. All draws share the static scale, paints, path, matrix and filter, so they must
 * not overlap. Scale must also be set before applyPaintStyles reads it. The nested Drawable passes
 * its own filter through cf for the length of one draw.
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

public class IcClipboard {
  private static float scale;

  private static final Paint fillPaint = new Paint();
  private static final Paint strokePaint = new Paint();
  private static final Path path = new Path();
  private static final Matrix matrix = new Matrix();

  /**
   * Reapplied to both paints by every applyPaintStyles call; SRC_IN swaps the black fill for the
   * tint color.
   */
  protected static ColorFilter cf = null;

  public static void setColorTint(int color) {
    cf = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
  }

  public static void clearColorTint(int color) {
    cf = null;
  }

  public static void draw(Canvas canvas, final int pixelW, final int pixelH) {
    draw(canvas, pixelW, pixelH, 0, 0);
  }

  public static void draw(Canvas canvas, final int pixelW, final int pixelH, final int left, final int top) {
    float vectW = 54f;
    float vectH = 60f;

    float scaleX = pixelW / vectW ;
    float scaleY = pixelH / vectH ;

    // For a 108x108 box, scaleX is 108 / 54 = 2.0 and scaleY is 108 / 60 = 1.8, so the smaller 1.8
    // keeps the whole shape inside.
    scale = (scaleX < scaleY) ? scaleX : scaleY; // take minimum

    applyPaintStyles();

    canvas.save();
    // With scale 1.8 the shape is 97.2x108, so it shifts (108 - 97.2) / 2 = 5.4 right and 0 down.
    canvas.translate(left+ (pixelW - (scale * vectW))/2, top + (pixelH - (scale * vectH))/2);

    matrix.reset();
    // Scaling the path instead of the canvas means each later canvas translate must already be
    // multiplied by scale.
    matrix.setScale(scale,scale);

    canvas.save();
    // Zero alpha keeps the stroke pass invisible, so only the fill shows.
    strokePaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setStrokeCap(Paint.Cap.BUTT);
    strokePaint.setStrokeJoin(Paint.Join.MITER);
    strokePaint.setStrokeMiter(4 * scale);

    canvas.scale(1.0f, 1.0f);

    canvas.save();
    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN, IAG_STROKE_MITER);

    canvas.save();
    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN, IAG_STROKE_MITER);

    canvas.save();
    fillPaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setStrokeWidth(1 * scale);

    canvas.save();
    fillPaint.setColor(Color.parseColor("#000000"));
    // (65, 65) is the top-left of the shape's bounds, so at scale 1.8 the scaled point (117, 117)
    // is moved to (0, 0).
    canvas.translate(-65.0f * scale, -65.0f * scale);

    canvas.save();

    path.reset();
		// The three bars and the small circle run opposite to the outer outline from (113, 71). Under
		// the default winding fill they come out as holes, so keep their direction if the
		// coordinates change.
		path.moveTo(107.0f, 89.0f);
		// Bars start at x 77, are each 6 tall, and are 30, 30 and 21 wide.
		path.lineTo(77.0f, 89.0f);
		path.lineTo(77.0f, 83.0f);
		path.lineTo(107.0f, 83.0f);
		path.lineTo(107.0f, 89.0f);
		path.moveTo(107.0f, 101.0f);
		path.lineTo(77.0f, 101.0f);
		path.lineTo(77.0f, 95.0f);
		path.lineTo(107.0f, 95.0f);
		path.lineTo(107.0f, 101.0f);
		path.moveTo(98.0f, 113.0f);
		path.lineTo(77.0f, 113.0f);
		path.lineTo(77.0f, 107.0f);
		path.lineTo(98.0f, 107.0f);
		path.lineTo(98.0f, 113.0f);
		// Circle of radius 3 around (92, 74), just below the clip bump.
		path.moveTo(92.0f, 71.0f);
		path.cubicTo(93.66f, 71.0f, 95.0f, 72.34f, 95.0f, 74.0f);
		path.cubicTo(95.0f, 75.66f, 93.66f, 77.0f, 92.0f, 77.0f);
		path.cubicTo(90.34f, 77.0f, 89.0f, 75.66f, 89.0f, 74.0f);
		path.cubicTo(89.0f, 72.34f, 90.34f, 71.0f, 92.0f, 71.0f);
		path.lineTo(92.0f, 71.0f);
		// Rounded board spanning 65..119 across and 71..125 down. The two curves between x 83.54
		// and 100.46 raise the clip bump to y 65, giving the full 54x60 box.
		path.moveTo(113.0f, 71.0f);
		path.lineTo(100.46f, 71.0f);
		path.cubicTo(99.2f, 67.52f, 95.9f, 65.0f, 92.0f, 65.0f);
		path.cubicTo(88.1f, 65.0f, 84.8f, 67.52f, 83.54f, 71.0f);
		path.lineTo(71.0f, 71.0f);
		path.cubicTo(67.69f, 71.0f, 65.0f, 73.69f, 65.0f, 77.0f);
		path.lineTo(65.0f, 119.0f);
		path.cubicTo(65.0f, 122.31f, 67.69f, 125.0f, 71.0f, 125.0f);
		path.lineTo(113.0f, 125.0f);
		path.cubicTo(116.31f, 125.0f, 119.0f, 122.31f, 119.0f, 119.0f);
		path.lineTo(119.0f, 77.0f);
		path.cubicTo(119.0f, 73.69f, 116.31f, 71.0f, 113.0f, 71.0f);
		path.lineTo(113.0f, 71.0f);

		// Applied once per draw, since path.reset above discards the previous scaled shape.
		path.transform(matrix);
    canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

      canvas.restore();
      applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH, IAG_FILL_COLOR);
      canvas.restore();
      applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH);
      fillPaint.setColor(Color.parseColor("#000000"));

    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN, IAG_STROKE_MITER);
    fillPaint.setColor(Color.parseColor("#000000"));
    strokePaint.setStrokeWidth(1 * scale);

    canvas.restore();
    applyPaintStyles();

    // Undoes the centering translate, leaving the caller's canvas matrix unchanged.
    canvas.restore();
  }


  public static Drawable getDrawable(int size) {
    return new IcClipboardDrawable(size);
  }
  public static Drawable getTintedDrawable(int size, int color) {
    return new IcClipboardDrawable(size, color);
  }

  private static class IcClipboardDrawable extends Drawable {
    private int size = 0;
    private ColorFilter cf = null;

    public IcClipboardDrawable(int size) {
      this.size = size;
      // Initial square bounds; a host may replace them, and draw then fits the glyph into the new
      // rectangle.
      setBounds(0, 0, size, size);
      invalidateSelf();
    }

    public IcClipboardDrawable(int size, int color) {
      this(size);
      this.cf = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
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
      final Rect b = getBounds();
      // The static draw reads only IcClipboard.cf, so the instance filter is placed there and
      // cleared afterwards. Clearing it also discards a tint from setColorTint.
      IcClipboard.cf = this.cf;
      IcClipboard.draw(canvas, b.width(), b.height(), b.left, b.top);
      IcClipboard.cf = null;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
      // Used from the next draw on; invalidateSelf asks the host to redraw.
      this.cf = cf;
      invalidateSelf();
    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }
  }

  // Style attribute indices understood by applyPaintStyles
  private static final Integer IAG_STROKE_WIDTH = 0;
	private static final Integer IAG_FILL_COLOR = 1;
	private static final Integer IAG_STROKE_MITER = 2;
	private static final Integer IAG_FILL_ALPHA = 3;
	private static final Integer IAG_STROKE_JOIN = 4;
	private static final Integer IAG_STROKE_CAP = 5;
	private static final Integer IAG_STROKE_ALPHA = 6;

  // Resets both paints, then applies the given style attributes in order
  private static void applyPaintStyles(Integer... style) {
    // reset drops the color filter, which is why cf is copied back right after.
    fillPaint.reset();
    strokePaint.reset();
    if(cf != null) {
      fillPaint.setColorFilter(cf);
      strokePaint.setColorFilter(cf);
    }
    fillPaint.setAntiAlias(true);
    strokePaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint.setStyle(Paint.Style.STROKE);

    // Applied in list order, with later entries overriding earlier ones; an empty list leaves just
    // antialiased fill and stroke paints.
    for(int s : style) {
      switch (s) {
				case 0: 
		 			strokePaint.setStrokeWidth(1 * scale);
					break;
				case 1: 
		 			fillPaint.setColor(Color.parseColor("#000000"));
					break;
				case 2: 
		 			strokePaint.setStrokeMiter(4 * scale);
					break;
				case 3: 
		 			fillPaint.setColor(Color.argb(0, 0, 0, 0));
					break;
				case 4: 
		 			strokePaint.setStrokeJoin(Paint.Join.MITER);
					break;
				case 5: 
		 			strokePaint.setStrokeCap(Paint.Cap.BUTT);
					break;
				case 6: 
		 			strokePaint.setColor(Color.argb(0, 0, 0, 0));
					break;
      }
    }

  }


}
