/*
 * Draws one fixed vector shape, laid out in a 76 by 80 box, onto an Android canvas, scaled evenly
 * to fit and centred, and wraps that drawing in a Drawable. The draw method first stores a scale
 * in a static field. applyStyles then rebuilds the two shared paints from that scale and the
 * static colour filter. The shared path is rebuilt, scaled by the shared matrix and painted with
 * fill and then stroke. All drawing state is static, so a tint set with setColorTint applies to
 * later draws until it is cleared or a drawable from this class draws.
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

public class BtnMap {
	/**
	 * Uniform scale from the latest draw call. applyStyles reads it for stroke width and miter, so
	 * it must be set before applyStyles runs.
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
		// SRC_IN keeps the alpha of what is painted and replaces its colour with the tint, so
		// transparent areas stay transparent.
		colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
	}
	
	public static void clearColorTint(int color) {
		colorFilter = null;
	}
	
	public static void draw(Canvas canvas, int canvasWidth, int canvasHeight) {
		draw(canvas, canvasWidth, canvasHeight, 0, 0);
	}
	
	public static void draw(Canvas canvas, int canvasWidth, int canvasHeight, int offsetX, int offsetY) {
		float scaleX = (float)canvasWidth / 76;
		float scaleY = (float)canvasHeight / 80;
		
		// The smaller factor keeps the whole 76 by 80 shape inside the canvas. A 152 by 80 canvas
		// gives scaleX 2 and scaleY 1, so scale is 1.
		scale = (scaleX < scaleY) ? scaleX : scaleY;
		
		float extraWidth = canvasWidth - (76 * scale);
		float extraHeight = canvasHeight - (80 * scale);
		// Leftover space is split evenly. In that example extraWidth is 152 - 76 = 76, so tX is 38
		// and tY is 0.
		float tX = extraWidth / 2;
		float tY = extraHeight / 2;
		
		// This runs only after scale is set, because the reset paints take their widths from it.
		applyStyles();
		
		// Every save in this method has a matching restore, so the canvas goes back to the state
		// the caller gave it.
		canvas.save();
		canvas.translate(tX  + offsetX, tY + offsetY);
		
		matrix.reset();
		// The path is scaled rather than the canvas, so a stroke width of scale times 1 is applied
		// only once.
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
    // Together with the next translate, this moves the canvas by scale times (-321, -30). With
    // scale 2, the path corner (321, 30) becomes (642, 60) after the matrix and lands at (0, 0).
    canvas.translate(scale * 620.000000f, 0.000000f);
    canvas.save();
    canvas.save();
    canvas.translate(scale * -941.000000f, scale * -30.000000f);
    canvas.save();
    // This is set after the paint reset so the reset does not wipe it. The stroke keeps its fully
    // transparent colour, so only the fill shows.
    fillPaint.setColor(Color.parseColor("#65B0BB"));
    // The shared path keeps its contours between calls, so it must be cleared before each rebuild.
    path.reset();
    path.moveTo(329.420000f, 38.420000f);
    path.cubicTo(324.770000f, 38.420000f, 321.000000f, 42.190000f, 321.000000f, 46.840000f);
    path.lineTo(321.000000f, 90.170000f);
    path.lineTo(355.440000f, 55.730000f);
    path.cubicTo(354.940000f, 53.540000f, 354.680000f, 51.350000f, 354.680000f, 49.070000f);
    path.cubicTo(354.680000f, 45.240000f, 355.530000f, 41.620000f, 357.170000f, 38.420000f);
    path.lineTo(329.420000f, 38.420000f);
    path.lineTo(329.420000f, 38.420000f);
    path.moveTo(384.160000f, 110.000000f);
    path.cubicTo(388.810000f, 110.000000f, 392.580000f, 106.230000f, 392.580000f, 101.580000f);
    path.lineTo(392.580000f, 71.520000f);
    path.cubicTo(389.380000f, 76.320000f, 385.460000f, 81.410000f, 381.170000f, 86.840000f);
    path.lineTo(377.840000f, 91.050000f);
    path.lineTo(374.560000f, 86.840000f);
    path.cubicTo(368.960000f, 79.890000f, 364.030000f, 73.450000f, 360.540000f, 67.520000f);
    path.cubicTo(359.110000f, 65.070000f, 357.880000f, 62.670000f, 356.920000f, 60.230000f);
    path.lineTo(339.780000f, 77.370000f);
    path.lineTo(372.410000f, 110.000000f);
    path.lineTo(384.160000f, 110.000000f);
    path.lineTo(384.160000f, 110.000000f);
    path.moveTo(321.000000f, 101.580000f);
    path.cubicTo(321.000000f, 106.230000f, 324.770000f, 110.000000f, 329.420000f, 110.000000f);
    path.lineTo(366.430000f, 110.000000f);
    path.lineTo(336.790000f, 80.360000f);
    path.lineTo(321.000000f, 96.150000f);
    path.lineTo(321.000000f, 101.580000f);
    path.lineTo(321.000000f, 101.580000f);
    path.moveTo(377.840000f, 84.740000f);
    path.cubicTo(388.830000f, 70.550000f, 396.790000f, 59.890000f, 396.790000f, 49.240000f);
    path.cubicTo(396.790000f, 38.630000f, 388.370000f, 30.000000f, 377.840000f, 30.000000f);
    path.cubicTo(367.320000f, 30.000000f, 358.890000f, 38.630000f, 358.890000f, 49.240000f);
    path.cubicTo(358.890000f, 59.890000f, 366.770000f, 70.550000f, 377.840000f, 84.740000f);
    path.lineTo(377.840000f, 84.740000f);
    path.moveTo(386.260000f, 48.950000f);
    path.cubicTo(386.260000f, 53.600000f, 382.490000f, 57.370000f, 377.840000f, 57.370000f);
    path.cubicTo(373.190000f, 57.370000f, 369.420000f, 53.600000f, 369.420000f, 48.950000f);
    path.cubicTo(369.420000f, 44.300000f, 373.190000f, 40.530000f, 377.840000f, 40.530000f);
    path.cubicTo(382.490000f, 40.530000f, 386.260000f, 44.300000f, 386.260000f, 48.950000f);
    path.lineTo(386.260000f, 48.950000f);
    // The path is scaled in place, and it is rebuilt on every draw, so the scaling never builds up
    // across calls.
    path.transform(matrix);
    canvas.drawPath(path, fillPaint);
    canvas.drawPath(path, strokePaint);
    canvas.restore();
    // Codes 5, 4, 3, 1, 2 and 0 give a transparent stroke with butt caps, miter joins, a miter
    // limit of 4 times scale, a transparent fill and a stroke width of 1 times scale; the fill
    // colour is then set again.
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BB"));
    canvas.restore();
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BB"));
    canvas.restore();
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BB"));
    canvas.restore();
    applyStyles(5, 4, 3, 1, 2, 0);
    fillPaint.setColor(Color.parseColor("#65B0BB"));
    canvas.restore();
    applyStyles(5, 4, 3, 1);
    fillPaint.setColor(Color.parseColor("#65B0BB"));
    strokePaint.setStrokeWidth(scale * 1.000000f);
    canvas.restore();
    applyStyles();
    canvas.restore();
	}

	public static Drawable getDrawable(int size) {
		return new BtnMapDrawable(size);
	}

	public static Drawable getTintedDrawable(int size, int color) {
		return new BtnMapDrawable(size, color);
	}

	/**
	 * Resets both paints, then applies each code in order. Codes outside 0 to 5 are ignored, an
	 * empty call applies none, and a later code overrides an earlier one that touches the same
	 * setting.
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
	 * Renders the shape into its bounds and holds its own colour filter, which it places in the
	 * shared static field only while drawing.
	 */
	private static class BtnMapDrawable extends Drawable {

		private int size = 0;
		private ColorFilter colorFilter = null;

		public BtnMapDrawable(int size) {
			this.size = size;
			// The bounds start at size by size; draw always uses the current bounds, so a host
			// that changes them changes the drawn size.
			this.setBounds(0, 0, size, size);
			this.invalidateSelf();
		}
		
		public BtnMapDrawable(int size, int color) {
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

			// The static filter is set for this call and then set to null, so a tint from
			// setColorTint does not last past a draw by any drawable of this class.
			BtnMap.colorFilter = this.colorFilter;
			// Passing the bounds' left and top centres the shape inside the bounds rather than at
			// the canvas origin.
			BtnMap.draw(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top);			
			BtnMap.colorFilter = null;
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
