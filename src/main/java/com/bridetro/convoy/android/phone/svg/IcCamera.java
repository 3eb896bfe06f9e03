/*
 * Draws a camera glyph onto a Canvas from fixed path coordinates: a rounded body with a
 * ring-shaped lens, scaled uniformly to fit a pixel box and centered in it. Both draw overloads
 * end in the five-argument one. That method stores the scale in a static field, then builds the
 * shape in a static Path that is filled and stroked with two static Paints. applyPaintStyles
 * rebuilds those paints from the static scale and color filter, so scale has to be set before it
 * runs. The nested Drawable wraps this routine and hands its own filter over through cf for one
 * draw.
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

public class IcCamera {
  /**
   * Set by each draw before applyPaintStyles reads it; like the other statics it is shared, so
   * draws must not overlap.
   */
  private static float scale;

  private static final Paint fillPaint = new Paint();
  private static final Paint strokePaint = new Paint();
  private static final Path path = new Path();
  private static final Matrix matrix = new Matrix();

  /**
   * Copied onto both paints by applyPaintStyles; with SRC_IN the opaque black fill takes the tint
   * color.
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
    float vectW = 60f;
    float vectH = 54f;

    float scaleX = pixelW / vectW ;
    float scaleY = pixelH / vectH ;

    // Keeps the 60x54 aspect ratio: for a 120x120 box, scaleX is 2.0 and scaleY about 2.22, so
    // scale is 2.0. A zero width or height gives scale 0 and nothing visible.
    scale = (scaleX < scaleY) ? scaleX : scaleY; // take minimum

    applyPaintStyles();

    canvas.save();
    // Centers the scaled box: with scale 2.0 it is 120x108, so it shifts 0 across and (120 - 108)
    // / 2 = 6 down.
    canvas.translate(left+ (pixelW - (scale * vectW))/2, top + (pixelH - (scale * vectH))/2);

    matrix.reset();
    // The path is scaled by this matrix rather than by the canvas, so later canvas translates are
    // given in scaled pixels.
    matrix.setScale(scale,scale);

    canvas.save();
    // Zero alpha means the stroke pass leaves no visible marks, and the icon comes from the fill
    // alone.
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
    // Moves the shape's corner (184, 71) to the origin; at scale 2.0 the scaled point (368, 142)
    // lands on (0, 0).
    canvas.translate(-184.0f * scale, -71.0f * scale);

    canvas.save();

    // The body runs clockwise on screen, the radius-15 circle around (214, 101) runs the other
    // way, and the radius-9 circle runs clockwise again. The default winding fill therefore leaves
    // a ring-shaped hole with a filled disc inside it.
    path.reset();
		path.moveTo(190.0f, 77.0f);
		path.lineTo(199.0f, 77.0f);
		path.lineTo(205.0f, 71.0f);
		path.lineTo(223.0f, 71.0f);
		path.lineTo(229.0f, 77.0f);
		path.lineTo(238.0f, 77.0f);
		path.cubicTo(241.31f, 77.0f, 244.0f, 79.69f, 244.0f, 83.0f);
		path.lineTo(244.0f, 119.0f);
		path.cubicTo(244.0f, 122.31f, 241.31f, 125.0f, 238.0f, 125.0f);
		path.lineTo(190.0f, 125.0f);
		path.cubicTo(186.69f, 125.0f, 184.0f, 122.31f, 184.0f, 119.0f);
		path.lineTo(184.0f, 83.0f);
		path.cubicTo(184.0f, 79.69f, 186.69f, 77.0f, 190.0f, 77.0f);
		path.lineTo(190.0f, 77.0f);
		path.moveTo(214.0f, 86.0f);
		path.cubicTo(205.72f, 86.0f, 199.0f, 92.72f, 199.0f, 101.0f);
		path.cubicTo(199.0f, 109.28f, 205.72f, 116.0f, 214.0f, 116.0f);
		path.cubicTo(222.28f, 116.0f, 229.0f, 109.28f, 229.0f, 101.0f);
		path.cubicTo(229.0f, 92.72f, 222.28f, 86.0f, 214.0f, 86.0f);
		path.lineTo(214.0f, 86.0f);
		path.moveTo(214.0f, 92.0f);
		path.cubicTo(218.97f, 92.0f, 223.0f, 96.03f, 223.0f, 101.0f);
		path.cubicTo(223.0f, 105.97f, 218.97f, 110.0f, 214.0f, 110.0f);
		path.cubicTo(209.03f, 110.0f, 205.0f, 105.97f, 205.0f, 101.0f);
		path.cubicTo(205.0f, 96.03f, 209.03f, 92.0f, 214.0f, 92.0f);
		path.lineTo(214.0f, 92.0f);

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

    // Pops the save taken before the centering translate, leaving the caller's canvas matrix as it
    // was.
    canvas.restore();
  }


  public static Drawable getDrawable(int size) {
    return new IcCameraDrawable(size);
  }
  public static Drawable getTintedDrawable(int size, int color) {
    return new IcCameraDrawable(size, color);
  }

  private static class IcCameraDrawable extends Drawable {
    private int size = 0;
    private ColorFilter cf = null;

    public IcCameraDrawable(int size) {
      this.size = size;
      // Default square bounds; when the host sets other bounds, draw fits and centers the glyph in
      // that rectangle instead.
      setBounds(0, 0, size, size);
      invalidateSelf();
    }

    public IcCameraDrawable(int size, int color) {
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
      // applyPaintStyles reads the filter only from the static field. Setting it back to null
      // afterwards also drops any tint set earlier through setColorTint.
      IcCamera.cf = this.cf;
      IcCamera.draw(canvas, b.width(), b.height(), b.left, b.top);
      IcCamera.cf = null;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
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
    // reset clears the color filter too, so cf is applied again afterwards on every call.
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

    // Entries apply in order, so a later one wins when two touch the same property; widths and
    // miters use the current scale.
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
