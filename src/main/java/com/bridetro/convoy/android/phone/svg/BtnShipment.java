/*
 * The static draw method stores the scale, resets both paints through applyStyles, rebuilds the
 * path and scales it with the shared matrix. It then paints the path with fill and then stroke,
 * inside canvas saves that each have a matching restore. The nested drawable reuses draw, passing
 * its bounds as the size and offset, and places its own colour filter in the static field only
 * while it draws. A tint from setColorTint therefore affects later draws until it is cleared or a
 * drawable from this class draws.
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

/**
 * Draws a 110 by 80 shipment icon on a canvas, scaled to fit and centred. Every draw call shares
 * the static paints, path and matrix below.
 */
public class BtnShipment {
	/**
	 * Written by each draw call before applyStyles, which reads it for stroke width and miter
	 * limit.
	 */
	private static float scale;

	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	
	private static final Path path = new Path();
	
	private static final Matrix matrix = new Matrix();
	
	/**
	 * Tint that every applyStyles call puts on both paints; when it is null, the paints keep their
	 * own colours.
	 */
	protected static ColorFilter colorFilter = null;
	
	public static void setColorTint(int color) {
		// SRC_IN replaces the painted colour with the tint and keeps the painted alpha.
		colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
	
	public static void clearColorTint(int color) {
		colorFilter = null;
	}
	
	public static void draw(Canvas canvas, int canvasWidth, int canvasHeight) {
		draw(canvas, canvasWidth, canvasHeight, 0, 0);
	}
	
	public static void draw(Canvas canvas, int canvasWidth, int canvasHeight, int offsetX, int offsetY) {
		float scaleX = (float)canvasWidth / 110;
		float scaleY = (float)canvasHeight / 80;
		
		// The smaller factor is used so the whole 110 by 80 icon fits. For a 220 by 80 canvas,
		// scaleX is 2 and scaleY is 1, so scale is 1.
		scale = (scaleX < scaleY) ? scaleX : scaleY;
		
		float extraWidth = canvasWidth - (110 * scale);
		float extraHeight = canvasHeight - (80 * scale);
		// Splits the leftover space evenly. In that example extraWidth is 220 - 110 = 110, so tX
		// is 55 and tY is 0.
		float tX = extraWidth / 2;
		float tY = extraHeight / 2;
		
		// This must follow the scale assignment, because the reset paints take their widths from
		// scale.
		applyStyles();
		
		canvas.save();
		canvas.translate(tX  + offsetX, tY + offsetY);
		
		matrix.reset();
		// The path is scaled rather than the canvas, so the translations below must be multiplied
		// by scale themselves.
		matrix.setScale(scale, scale);
		
 
    canvas.save();
    strokePaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setStrokeCap(Paint.Cap.BUTT);
    strokePaint.setStrokeJoin(Paint.Join.MITER);
    strokePaint.setStrokeMiter(scale * 4);
    canvas.scale(1.000000f, 1.000000f);
    canvas.save();
    
    
    canvas.restore();
    applyStyles(5, 4, 3, 1);
    canvas.save();
    
    
    canvas.restore();
    applyStyles(5, 4, 3, 1);
    canvas.save();
    fillPaint.setColor(Color.argb(0, 0, 0, 0));
    strokePaint.setStrokeWidth(scale * 1.000000f);
    canvas.save();
    canvas.save();
    canvas.save();
    // The path spans x 206 to 316 and y 30 to 110, so this moves its corner (206, 30) to the
    // origin. With scale 1 and tX 55, the corner ends up 55 pixels from the left edge.
    canvas.translate(scale * -206.000000f, scale * -30.000000f);
    canvas.save();
    // This is set after the reset so it survives. The stroke colour stays fully transparent, so
    // only the fill is visible.
    fillPaint.setColor(Color.parseColor("#65B0BC"));
    // The shared path keeps its contours between calls, so it is cleared before each rebuild.
    path.reset();
    path.moveTo(291.000000f, 102.500000f);
    path.cubicTo(286.860000f, 102.500000f, 283.500000f, 99.140000f, 283.500000f, 95.000000f);
    path.cubicTo(283.500000f, 90.860000f, 286.860000f, 87.500000f, 291.000000f, 87.500000f);
    path.cubicTo(295.140000f, 87.500000f, 298.500000f, 90.860000f, 298.500000f, 95.000000f);
    path.cubicTo(298.500000f, 99.140000f, 295.140000f, 102.500000f, 291.000000f, 102.500000f);
    path.lineTo(291.000000f, 102.500000f);
    path.moveTo(298.500000f, 57.500000f);
    path.lineTo(308.300000f, 70.000000f);
    path.lineTo(286.000000f, 70.000000f);
    path.lineTo(286.000000f, 57.500000f);
    path.lineTo(298.500000f, 57.500000f);
    path.moveTo(231.000000f, 102.500000f);
    path.cubicTo(226.860000f, 102.500000f, 223.500000f, 99.140000f, 223.500000f, 95.000000f);
    path.cubicTo(223.500000f, 90.860000f, 226.860000f, 87.500000f, 231.000000f, 87.500000f);
    path.cubicTo(235.140000f, 87.500000f, 238.500000f, 90.860000f, 238.500000f, 95.000000f);
    path.cubicTo(238.500000f, 99.140000f, 235.140000f, 102.500000f, 231.000000f, 102.500000f);
    path.lineTo(231.000000f, 102.500000f);
    path.moveTo(301.000000f, 50.000000f);
    path.lineTo(286.000000f, 50.000000f);
    path.lineTo(286.000000f, 30.000000f);
    path.lineTo(216.000000f, 30.000000f);
    path.cubicTo(210.450000f, 30.000000f, 206.000000f, 34.450000f, 206.000000f, 40.000000f);
    path.lineTo(206.000000f, 95.000000f);
    path.lineTo(216.000000f, 95.000000f);
    path.cubicTo(216.000000f, 103.280000f, 222.720000f, 110.000000f, 231.000000f, 110.000000f);
    path.cubicTo(239.280000f, 110.000000f, 246.000000f, 103.280000f, 246.000000f, 95.000000f);
    path.lineTo(276.000000f, 95.000000f);
    path.cubicTo(276.000000f, 103.280000f, 282.720000f, 110.000000f, 291.000000f, 110.000000f);
    path.cubicTo(299.280000f, 110.000000f, 306.000000f, 103.280000f, 306.000000f, 95.000000f);
    path.lineTo(316.000000f, 95.000000f);
    path.lineTo(316.000000f, 70.000000f);
    path.lineTo(301.000000f, 50.000000f);
    path.lineTo(301.000000f, 50.000000f);
    // The path is rebuilt every draw, so this in-place scaling never compounds across calls.
    path.transform(matrix);
    canvas.drawPath(path, fillPaint);
    canvas.drawPath(path, strokePaint);
    canvas.restore();
    // The codes give a transparent stroke with butt caps, miter joins, a miter limit of 4 times
    // scale, a transparent fill and a stroke width of scale; the next line sets the fill colour
    // again.
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BC"));
    canvas.restore();
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BC"));
    canvas.restore();
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BC"));
    canvas.restore();
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BC"));
    canvas.restore();
    applyStyles(5, 4, 3, 1);
    fillPaint.setColor(Color.parseColor("#65B0BC"));
    strokePaint.setStrokeWidth(scale * 1.000000f);
    canvas.restore();
    // Leaves both paints with only the tint, anti-aliasing and fill or stroke style set.
    applyStyles();
    canvas.restore();
	}

	public static Drawable getDrawable(int size) {
		return new BtnShipmentDrawable(size);
	}

	public static Drawable getTintedDrawable(int size, int color) {
		return new BtnShipmentDrawable(size, color);
	}

	/**
	 * Clears both paints, then applies the codes in order. Codes outside 0 to 5 are ignored, and a
	 * later code overrides an earlier one for the same setting.
	 */
	private static void applyStyles(Integer... styles) {
		fillPaint.reset();
		strokePaint.reset();
		
		if(colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}
		
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		for(int style : styles) {
			switch(style) {
			case 0:
				strokePaint.setStrokeWidth(1 * scale);
				break;
			case 1:
				strokePaint.setStrokeMiter(4 * scale);
				break;
			case 2:
				fillPaint.setColor(Color.argb(0, 0, 0, 0));
				break;
			case 3:
				strokePaint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 4:
				strokePaint.setStrokeCap(Paint.Cap.BUTT);
				break;
			case 5:
				strokePaint.setColor(Color.argb(0, 0, 0, 0));
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Drawable that draws the shape into its current bounds, using a colour filter it holds per
	 * instance.
	 */
	private static class BtnShipmentDrawable extends Drawable {

		private int size = 0;
		private ColorFilter colorFilter = null;

		public BtnShipmentDrawable(int size) {
			this.size = size;
			// The bounds start square at size; draw uses whatever bounds are current when it runs.
			this.setBounds(0, 0, size, size);
			this.invalidateSelf();
		}
		
		public BtnShipmentDrawable(int size, int color) {
			this(size);
			this.colorFilter = new PorterDuffColorFilter(color,
					PorterDuff.Mode.SRC_IN);
		}

		@Override
		public void setAlpha(int alpha) {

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

			// The instance filter is installed only for this call and then set to null, which also
			// removes any tint set with setColorTint.
			BtnShipment.colorFilter = this.colorFilter;
			// The bounds' left and top are passed so the shape is centred within the bounds.
			BtnShipment.draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);			
			BtnShipment.colorFilter = null;
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			this.colorFilter = cf;
			this.invalidateSelf();
		}

		@Override
		public int getOpacity() {
			// Translucent, because the area around the shape and any centring margin are left
			// unpainted.
			return PixelFormat.TRANSLUCENT;
		}
	};
}
