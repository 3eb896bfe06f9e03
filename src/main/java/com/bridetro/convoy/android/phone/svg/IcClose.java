/*
 * Draws a close glyph onto a Canvas: an X of four thick line segments in stroke color #65B0BB,
 * fitted to a pixel box by a uniform scale and centered. The five-argument draw sets the static
 * scale, then builds each segment in the one static Path. Each path is pre-scaled by the matrix
 * and placed by mirroring the canvas about a pivot. Between segments applyPaintStyles rebuilds
 * both static paints from scale and cf, so each style list must restore the full stroke. Draws
 * share all static state and must not overlap, and the nested Drawable passes its filter through
 * cf for one draw.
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

public class IcClose {
  private static float scale;

  private static final Paint fillPaint = new Paint();
  private static final Paint strokePaint = new Paint();
  private static final Path path = new Path();
  private static final Matrix matrix = new Matrix();

  /**
   * Copied onto both paints by applyPaintStyles; with SRC_IN it replaces the #65B0BB stroke color.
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
    float vectW = 59f;
    float vectH = 61f;

    float scaleX = pixelW / vectW ;
    float scaleY = pixelH / vectH ;

    // For a 118x118 box, scaleX is 2.0 and scaleY is 118 / 61, about 1.93. Scale is therefore
    // about 1.93, and the 59x61 box just fits vertically.
    scale = (scaleX < scaleY) ? scaleX : scaleY; // take minimum

    applyPaintStyles();

    canvas.save();
    // With scale about 1.93 the box is about 114x118, so it shifts about 2 pixels right and 0
    // down.
    canvas.translate(left+ (pixelW - (scale * vectW))/2, top + (pixelH - (scale * vectH))/2);

    matrix.reset();
    // Paths are scaled by this matrix, not the canvas, so every canvas translate and pivot below
    // is multiplied by scale.
    matrix.setScale(scale,scale);

    canvas.save();
    strokePaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setStrokeCap(Paint.Cap.BUTT);
    strokePaint.setStrokeJoin(Paint.Join.MITER);
    strokePaint.setStrokeMiter(4 * scale);

    canvas.scale(1.0f, 1.0f);

    canvas.save();
    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER);

    canvas.save();
    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER);

    canvas.save();
    fillPaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setStrokeWidth(1 * scale);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);

    canvas.save();
    // The visible color; the fill is transparent, so only strokes show.
    strokePaint.setColor(Color.parseColor("#65B0BB"));
    strokePaint.setStrokeWidth(5 * scale);
    // Together with the next translate this nets to one scaled unit right and down, for example 2
    // pixels each at scale 2.0.
    canvas.translate(-51.0f * scale, -142.0f * scale);

    canvas.save();
    canvas.translate(52.0f * scale, 143.0f * scale);

    canvas.save();
    // Mirrors top-to-bottom about y 43.5, turning (26.5, 58.5)-(56, 29) into (26.5, 28.5)-(56,
    // 58).
    canvas.translate(41.5f * scale, 43.5f * scale);
    canvas.scale(1.0f,-1.0f);
    canvas.translate(-41.5f * scale, -43.5f * scale);

    path.reset();
		path.moveTo(26.5f, 58.5f);
		path.lineTo(56.0f, 29.0f);

		path.transform(matrix);
    canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

      canvas.restore();
      // Rebuilds the stroke for the next segment, and order matters. The later 5-unit width, round
      // join and #65B0BB color override the thin width, miter join and transparent color listed
      // before them. A list without IAG_STROKE_COLOR would leave the next segment invisible.
      applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH_THIN, IAG_STROKE_JOIN_ROUND, IAG_STROKE_COLOR, IAG_STROKE_WIDTH);
      // No mirror here: the segment is drawn as given, from (26.5, 30.5) to (56, 1).
      canvas.save();
      path.reset();
		path.moveTo(26.5f, 30.5f);
		path.lineTo(56.0f, 1.0f);

		path.transform(matrix);
    canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

      canvas.restore();
      applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH_THIN, IAG_STROKE_JOIN_ROUND, IAG_STROKE_COLOR, IAG_STROKE_WIDTH);

    canvas.save();
    // Mirrors on both axes about (15.5, 43.5), so (0.5, 58.5)-(30, 29) becomes (30.5, 28.5)-(1,
    // 58).
    canvas.translate(15.5f * scale, 43.5f * scale);
    canvas.scale(-1.0f,-1.0f);
    canvas.translate(-15.5f * scale, -43.5f * scale);

    path.reset();
		path.moveTo(0.5f, 58.5f);
		path.lineTo(30.0f, 29.0f);

		path.transform(matrix);
    canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

      canvas.restore();
      applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH_THIN, IAG_STROKE_JOIN_ROUND, IAG_STROKE_COLOR, IAG_STROKE_WIDTH);

    canvas.save();
    // Mirrors left-to-right about x 15.5, so (0.5, 30.5)-(30, 1) becomes (30.5, 30.5)-(1, 1). The
    // four segments thus run from corners (1, 1), (56, 1), (1, 58) and (56, 58) toward the middle.
    canvas.translate(15.5f * scale, 15.5f * scale);
    canvas.scale(-1.0f,1.0f);
    canvas.translate(-15.5f * scale, -15.5f * scale);

    path.reset();
		path.moveTo(0.5f, 30.5f);
		path.lineTo(30.0f, 1.0f);

		path.transform(matrix);
    canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);

      canvas.restore();
      applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH_THIN, IAG_STROKE_JOIN_ROUND, IAG_STROKE_COLOR, IAG_STROKE_WIDTH);

    // This restore and the next pop the two translates that net to the one-unit offset. The last
    // restore below undoes the centering translate, so the caller's canvas matrix comes back
    // unchanged.
    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH_THIN, IAG_STROKE_JOIN_ROUND, IAG_STROKE_COLOR, IAG_STROKE_WIDTH);

    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER, IAG_FILL_ALPHA, IAG_STROKE_WIDTH_THIN, IAG_STROKE_JOIN_ROUND);
    strokePaint.setColor(Color.parseColor("#65B0BB"));
    strokePaint.setStrokeWidth(5 * scale);

    canvas.restore();
    applyPaintStyles(IAG_STROKE_ALPHA, IAG_STROKE_CAP, IAG_STROKE_JOIN_MITER, IAG_STROKE_MITER);
    fillPaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setColor(Color.parseColor("#65B0BB"));
    strokePaint.setStrokeWidth(5 * scale);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);

    canvas.restore();
    applyPaintStyles();

    canvas.restore();
  }


  public static Drawable getDrawable(int size) {
    return new IcCloseDrawable(size);
  }
  public static Drawable getTintedDrawable(int size, int color) {
    return new IcCloseDrawable(size, color);
  }

  private static class IcCloseDrawable extends Drawable {
    private int size = 0;
    private ColorFilter cf = null;

    public IcCloseDrawable(int size) {
      this.size = size;
      setBounds(0, 0, size, size);
      invalidateSelf();
    }

    public IcCloseDrawable(int size, int color) {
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
      // The static draw reads only IcClose.cf, so the instance filter is set there for one call.
      // Nulling it afterwards also drops any tint from setColorTint.
      IcClose.cf = this.cf;
      IcClose.draw(canvas, b.width(), b.height(), b.left, b.top);
      IcClose.cf = null;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
      // Takes effect on the next draw; invalidateSelf asks the host to redraw.
      this.cf = cf;
      invalidateSelf();
    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }
  }

  // Style attribute indices understood by applyPaintStyles
  private static final Integer IAG_STROKE_WIDTH_THIN = 0;
	private static final Integer IAG_STROKE_JOIN_ROUND = 1;
	private static final Integer IAG_STROKE_MITER = 2;
	/**
	 * Case 3 sets width 5 and case 0 sets width 1, so whichever comes later in a list wins.
	 */
	private static final Integer IAG_STROKE_WIDTH = 3;
	private static final Integer IAG_FILL_ALPHA = 4;
	private static final Integer IAG_STROKE_JOIN_MITER = 5;
	private static final Integer IAG_STROKE_COLOR = 6;
	private static final Integer IAG_STROKE_CAP = 7;
	private static final Integer IAG_STROKE_ALPHA = 8;

  // Resets both paints, then applies the given style attributes in order
  private static void applyPaintStyles(Integer... style) {
    // reset also removes the color filter, so cf is copied back on every call.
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

    // Entries apply in list order, and width and miter values use the current scale; an empty list
    // leaves plain antialiased fill and stroke paints.
    for(int s : style) {
      switch (s) {
				case 0: 
		 			strokePaint.setStrokeWidth(1 * scale);
					break;
				case 1: 
		 			strokePaint.setStrokeJoin(Paint.Join.ROUND);
					break;
				case 2: 
		 			strokePaint.setStrokeMiter(4 * scale);
					break;
				case 3: 
		 			strokePaint.setStrokeWidth(5 * scale);
					break;
				case 4: 
		 			fillPaint.setColor(Color.argb(0, 0, 0, 0));
					break;
				case 5: 
		 			strokePaint.setStrokeJoin(Paint.Join.MITER);
					break;
				case 6: 
		 			strokePaint.setColor(Color.parseColor("#65B0BB"));
					break;
				case 7: 
		 			strokePaint.setStrokeCap(Paint.Cap.BUTT);
					break;
				case 8: 
		 			strokePaint.setColor(Color.argb(0, 0, 0, 0));
					break;
      }
    }

  }


}
