/*
 * Draws vector map pins and round button icons onto an Android Canvas, each drawn at its own fixed
 * design size and fitted into a rectangle the caller supplies. Every icon has a short overload
 * that passes its native frame with AspectFit, and a full version that does the drawing. The full
 * version saves the canvas state, asks resizingBehaviorApply for a destination rectangle, then
 * translates and scales so the hard-coded coordinates land inside that rectangle. It fills its
 * shapes in a fixed order, so later shapes paint over earlier ones. Each save is matched by a
 * restore, so the caller's matrix and clip are unchanged when the call returns.
 */
package com.bridetro.convoy.android.phone.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * All members are static, and every draw call allocates its own Path and Paint objects, so calls
 * share no drawing state with each other.
 */
public class Icons {

	public static Context context;

	/**
	 * resizingBehaviorApply turns each value into a destination rectangle. The draw methods then
	 * scale x and y separately by that rectangle's size over the native frame, so only Stretch can
	 * change the icon's proportions.
	 */
	public enum ResizingBehavior {
		AspectFit,   // The content is proportionally resized to fit into the target rectangle.
		AspectFill,  // The content is proportionally resized to completely fill the target rectangle.
		Stretch,     // The content is stretched to match the entire target rectangle.
		Center,      // The content is centered in the target rectangle, but it is NOT resized.
	}

	/**
	 * The target equals the 31×47 native frame, so resizingBehaviorApply returns the frame itself.
	 * The translate is then 0,0 and the scale is 1,1: the pin is drawn at design size from the
	 * canvas origin.
	 */
	public static void drawPin(Canvas canvas, String text) {
		drawPin(canvas,new RectF(0,0, 31, 47) , ResizingBehavior.AspectFit, text);
	}

	/**
	 * Paints in back-to-front order: a translucent ground shadow, the blue pin body, the thin
	 * outline rings, the white disc, and finally the text. Moving a step changes what stays
	 * visible.
	 */
	public static void drawPin(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, String text) {
		//// General Declarations
		int pinImageColor = Color.argb(255, 255, 255, 255);
		// All five colours are opaque ARGB values. The outline colour is applied with setColor
		// only, so it is a flat fill.
		int outlineGradientColor = Color.argb(255, 35, 95, 151);
		int backgroundColor = Color.argb(255, 52, 150, 243);
		int shadowImageColor = Color.argb(255, 0, 0, 0);
		int pinTextColor = Color.argb(255, 0, 0, 0);


		//// Frames
		RectF frame = new RectF(0, 0, 31, 47);


		//// Subframes
		RectF pinFrame = new RectF(0.5f, 0.5f, 30.5f, 44.1f);
		// The text box is 30 units wide and 18 tall, covering y 6.51 to 24.51 over the white disc
		// (4.5 to 26.5). The layout wraps at 30 units, and anything past 18 units of height is
		// clipped away.
		RectF textFrame = new RectF(1, 6.51f, 31, 24.51f);
		RectF emptyFrame = new RectF(0, 0, 31, 45.35f);
		// A 10×2 ellipse centred near x 15.45, just below the pin tip at y 44.1, used as the
		// ground shadow.
		RectF shadowFrame = new RectF(10.45f, 44.3f, 20.45f, 46.3f);


		// Scale the drawing into the target frame according to the resizing behavior.
		canvas.save();
		// Example with a target of (0,0,100,47): the x scale is 100/31≈3.23 and the y scale is 1,
		// so AspectFit picks 1. The result is a 31×47 box centred at (50,23.5), which gives
		// (34.5,0,65.5,47), a translate of 34.5,0 and a scale of 1,1.
		RectF resizedFrame = Icons.resizingBehaviorApply(resizing, frame, targetFrame);
		// The PointF objects are built only to read their x and y back, so this is the same as
		// translating by resizedFrame.left and resizedFrame.top.
		canvas.translate(new PointF(resizedFrame.left, resizedFrame.top).x, new PointF(resizedFrame.left, resizedFrame.top).y);
		// The scale uses the frame's own 31 and 47. Changing the native frame means changing these
		// divisors as well.
		canvas.scale(resizedFrame.width() / 31, resizedFrame.height() / 47);


		//// Group 2
		{
			//// Oval Drawing
			canvas.saveLayerAlpha(null, 128, Canvas.ALL_SAVE_FLAG);
			// The saveLayerAlpha just above opens an offscreen layer at alpha 128 of 255. The
			// restore after drawPath composites it at about half opacity. That restore must come
			// before the next group, or every later shape would also be half transparent.
			RectF ovalRect = new RectF(shadowFrame.left, shadowFrame.top, shadowFrame.right, shadowFrame.bottom);
			Path ovalPath = new Path();
			ovalPath.addOval(ovalRect, Path.Direction.CW);
			Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ovalPaint.setStyle(Paint.Style.FILL);
			ovalPaint.setColor(shadowImageColor);
			canvas.drawPath(ovalPath, ovalPaint);
			canvas.restore();


		}

		//// Group
		{
			//// Bezier Drawing
			Path bezierPath = new Path();
			// The first subpath is a circle of radius 11 around (15.5,15.5), built from four cubic
			// quarter arcs. Under the EVEN_ODD rule set below, it cuts a hole out of the outer pin
			// shape.
			bezierPath.moveTo(15.5f, 26.5f);
			bezierPath.cubicTo(9.42f, 26.5f, 4.5f, 21.58f, 4.5f, 15.5f);
			bezierPath.cubicTo(4.5f, 9.43f, 9.42f, 4.5f, 15.5f, 4.5f);
			bezierPath.cubicTo(21.58f, 4.5f, 26.5f, 9.43f, 26.5f, 15.5f);
			bezierPath.cubicTo(26.5f, 21.58f, 21.58f, 26.5f, 15.5f, 26.5f);
			bezierPath.close();
			// The outer pin is a radius-15 circle around the same centre whose lower sides run in
			// straight lines to the tip at (15.47,44.1).
			bezierPath.moveTo(30.5f, 15.5f);
			bezierPath.cubicTo(30.5f, 7.22f, 23.78f, 0.5f, 15.5f, 0.5f);
			bezierPath.cubicTo(7.22f, 0.5f, 0.5f, 7.22f, 0.5f, 15.5f);
			bezierPath.cubicTo(0.5f, 21.51f, 4.05f, 26.69f, 9.15f, 29.08f);
			bezierPath.lineTo(9.08f, 29.08f);
			bezierPath.lineTo(15.47f, 44.1f);
			bezierPath.lineTo(21.94f, 29.08f);
			bezierPath.lineTo(21.84f, 29.08f);
			bezierPath.cubicTo(26.95f, 26.69f, 30.5f, 21.51f, 30.5f, 15.5f);
			bezierPath.close();
			Paint bezierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// With EVEN_ODD, a point is filled only if it lies inside an odd number of subpaths.
			// The blue body therefore becomes a ring plus the tail, leaving the centre open. The
			// fill type only needs to be set before drawPath.
			bezierPath.setFillType(Path.FillType.EVEN_ODD);
			bezierPaint.setStyle(Paint.Style.FILL);
			bezierPaint.setColor(backgroundColor);
			canvas.drawPath(bezierPath, bezierPaint);


		}

		//// Group 4
		{
			//// Bezier 2 Drawing
			Path bezier2Path = new Path();
			// This path has four subpaths: circles of radius 10.5 and 11.5, an inner pin of radius
			// 14.5 with its tip at 42.83, and an outer pin of radius 15.5 with its tip at 45.37.
			// Worked under EVEN_ODD, radius 11 lies in three subpaths and is filled. Radius 10
			// lies in four and stays empty. Radius 13 lies in two and stays empty, and radius 15
			// lies in one and is filled. The result is two thin outline rings.
			bezier2Path.moveTo(15.5f, 5f);
			bezier2Path.cubicTo(9.71f, 5f, 5f, 9.71f, 5f, 15.5f);
			bezier2Path.cubicTo(5f, 21.29f, 9.71f, 26f, 15.5f, 26f);
			bezier2Path.cubicTo(21.29f, 26f, 26f, 21.29f, 26f, 15.5f);
			bezier2Path.cubicTo(26f, 9.71f, 21.29f, 5f, 15.5f, 5f);
			bezier2Path.lineTo(15.5f, 5f);
			bezier2Path.close();
			bezier2Path.moveTo(15.5f, 27f);
			bezier2Path.cubicTo(9.16f, 27f, 4f, 21.84f, 4f, 15.5f);
			bezier2Path.cubicTo(4f, 9.16f, 9.16f, 4f, 15.5f, 4f);
			bezier2Path.cubicTo(21.84f, 4f, 27f, 9.16f, 27f, 15.5f);
			bezier2Path.cubicTo(27f, 21.84f, 21.84f, 27f, 15.5f, 27f);
			bezier2Path.lineTo(15.5f, 27f);
			bezier2Path.close();
			bezier2Path.moveTo(9.83f, 29.58f);
			bezier2Path.lineTo(15.47f, 42.83f);
			bezier2Path.lineTo(21.18f, 29.58f);
			bezier2Path.lineTo(19.69f, 29.58f);
			bezier2Path.lineTo(21.63f, 28.63f);
			bezier2Path.cubicTo(26.72f, 26.25f, 30f, 21.09f, 30f, 15.5f);
			bezier2Path.cubicTo(30f, 7.51f, 23.5f, 1f, 15.5f, 1f);
			bezier2Path.cubicTo(7.51f, 1f, 1f, 7.51f, 1f, 15.5f);
			bezier2Path.cubicTo(1f, 21.09f, 4.28f, 26.25f, 9.37f, 28.63f);
			bezier2Path.lineTo(11.4f, 29.58f);
			bezier2Path.lineTo(9.83f, 29.58f);
			bezier2Path.close();
			bezier2Path.moveTo(15.46f, 45.37f);
			bezier2Path.lineTo(8.67f, 29.4f);
			bezier2Path.cubicTo(3.39f, 26.8f, 0f, 21.38f, 0f, 15.5f);
			bezier2Path.cubicTo(0f, 6.95f, 6.95f, 0f, 15.5f, 0f);
			bezier2Path.cubicTo(24.05f, 0f, 31f, 6.95f, 31f, 15.5f);
			bezier2Path.cubicTo(31f, 21.37f, 27.62f, 26.79f, 22.35f, 29.39f);
			bezier2Path.lineTo(15.46f, 45.37f);
			bezier2Path.close();
			Paint bezier2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bezier2Path.setFillType(Path.FillType.EVEN_ODD);
			bezier2Paint.setStyle(Paint.Style.FILL);
			bezier2Paint.setColor(outlineGradientColor);
			canvas.drawPath(bezier2Path, bezier2Paint);

		}

		{
			//// Oval 2 Drawing
			RectF oval2Rect = new RectF(4.5f, 4.5f, 26.5f, 26.5f);
			Path oval2Path = new Path();
			oval2Path.addOval(oval2Rect, Path.Direction.CW);
			Paint oval2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			oval2Paint.setStyle(Paint.Style.FILL);
			oval2Paint.setColor(pinImageColor);
			canvas.drawPath(oval2Path, oval2Paint);

		}

		//// pinText Drawing
		String pinTextContent = text;
		// The text size of 14 is in design units and grows or shrinks with the canvas scale set
		// above. One line fits in the 18-unit box, but a wrapped second line is mostly clipped.
		TextPaint pinTextPaint = new TextPaint();
		pinTextPaint.setColor(pinTextColor);
		pinTextPaint.setTextSize(14);
		// Line spacing is a multiplier of 1 with no extra spacing and no font padding. Each
		// wrapped line is centred within the 30-unit width.
		StaticLayout pinTextTextHeight = new StaticLayout(pinTextContent, pinTextPaint, (int) textFrame.width(), Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
		// A StaticLayout always draws from the current origin, so the clip and translate move it
		// into the text box. The inner restore removes both before the outer restore runs.
		canvas.save();
		canvas.clipRect(textFrame);
		canvas.translate(textFrame.left, textFrame.top);
		pinTextTextHeight.draw(canvas);
		canvas.restore();

		// Pairs with the save before resizingBehaviorApply and undoes the translate and scale set
		// for this pin.
		canvas.restore();
	}

	/**
	 * Same as the short drawPin overload: 1:1 scale at the origin in the 31×47 frame.
	 */
	public static void drawPinFlipped(Canvas canvas, String text) {
		drawPinFlipped(canvas,new RectF(0,0, 31, 47) , ResizingBehavior.AspectFit, text);
	}

	/**
	 * The same pin mirrored top to bottom: each y value in drawPin becomes 47 − y. For example,
	 * the pin centre moves from 15.5 to 31.5 and the tip from 44.1 to 2.9, so the tip points up
	 * and the shadow sits at the top.
	 */
	public static void drawPinFlipped(Canvas canvas, RectF targetFrame, ResizingBehavior resizing, String text) {
		//// General Declarations
		int pinImageColor = Color.argb(255, 255, 255, 255);
		int outlineGradientColor = Color.argb(255, 35, 95, 151);
		int backgroundColor = Color.argb(255, 52, 150, 243);
		int shadowImageColor = Color.argb(255, 0, 0, 0);
		int pinTextColor = Color.argb(255, 0, 0, 0);


		//// Frames
		RectF frame = new RectF(0, 0, 31, 47);


		//// Subframes
		RectF pinFrame = new RectF(0.5f, 2.9f, 30.5f, 46.5f);
		// Mirrored from 6.51 to 24.51, this box covers 47 − 24.51 = 22.49 to 40.49. Only positions
		// are mirrored, not the canvas, so the text itself still reads upright.
		RectF textFrame = new RectF(1, 22.49f, 31, 40.49f);
		RectF emptyFrame = new RectF(0, 1.6f, 31, 46.95f);
		// The shadow ellipse now sits at the top, just above the tip at y 2.9.
		RectF shadowFrame = new RectF(10.45f, 0.7f, 20.45f, 2.7f);


		// Scale the drawing into the target frame according to the resizing behavior.
		canvas.save();
		RectF resizedFrame = Icons.resizingBehaviorApply(resizing, frame, targetFrame);
		canvas.translate(new PointF(resizedFrame.left, resizedFrame.top).x, new PointF(resizedFrame.left, resizedFrame.top).y);
		canvas.scale(resizedFrame.width() / 31, resizedFrame.height() / 47);


		//// Group 2
		{
			//// Oval Drawing
			canvas.saveLayerAlpha(null, 128, Canvas.ALL_SAVE_FLAG);
			RectF ovalRect = new RectF(shadowFrame.left, shadowFrame.top, shadowFrame.right, shadowFrame.bottom);
			Path ovalPath = new Path();
			ovalPath.addOval(ovalRect, Path.Direction.CW);
			Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ovalPaint.setStyle(Paint.Style.FILL);
			ovalPaint.setColor(shadowImageColor);
			canvas.drawPath(ovalPath, ovalPaint);
			canvas.restore();


		}

		//// Group
		{
			//// Bezier Drawing
			Path bezierPath = new Path();
			// The hole of radius 11 is now centred at (15.5,31.5). The outer pin below it narrows
			// upward to the tip at (15.47,2.9).
			bezierPath.moveTo(15.5f, 20.5f);
			bezierPath.cubicTo(9.42f, 20.5f, 4.5f, 25.42f, 4.5f, 31.5f);
			bezierPath.cubicTo(4.5f, 37.57f, 9.42f, 42.5f, 15.5f, 42.5f);
			bezierPath.cubicTo(21.58f, 42.5f, 26.5f, 37.57f, 26.5f, 31.5f);
			bezierPath.cubicTo(26.5f, 25.42f, 21.58f, 20.5f, 15.5f, 20.5f);
			bezierPath.close();
			bezierPath.moveTo(30.5f, 31.5f);
			bezierPath.cubicTo(30.5f, 39.78f, 23.78f, 46.5f, 15.5f, 46.5f);
			bezierPath.cubicTo(7.22f, 46.5f, 0.5f, 39.78f, 0.5f, 31.5f);
			bezierPath.cubicTo(0.5f, 25.49f, 4.05f, 20.31f, 9.15f, 17.92f);
			bezierPath.lineTo(9.08f, 17.92f);
			bezierPath.lineTo(15.47f, 2.9f);
			bezierPath.lineTo(21.94f, 17.92f);
			bezierPath.lineTo(21.84f, 17.92f);
			bezierPath.cubicTo(26.95f, 20.31f, 30.5f, 25.49f, 30.5f, 31.5f);
			bezierPath.close();
			Paint bezierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bezierPath.setFillType(Path.FillType.EVEN_ODD);
			bezierPaint.setStyle(Paint.Style.FILL);
			bezierPaint.setColor(backgroundColor);
			canvas.drawPath(bezierPath, bezierPaint);


		}

		//// Group 4
		{
			//// Bezier 2 Drawing
			Path bezier2Path = new Path();
			// The same four outline subpaths as in drawPin, mirrored. They give the same two thin
			// rings around the new centre, with tips at 4.17 and 1.63.
			bezier2Path.moveTo(15.5f, 42f);
			bezier2Path.cubicTo(9.71f, 42f, 5f, 37.29f, 5f, 31.5f);
			bezier2Path.cubicTo(5f, 25.71f, 9.71f, 21f, 15.5f, 21f);
			bezier2Path.cubicTo(21.29f, 21f, 26f, 25.71f, 26f, 31.5f);
			bezier2Path.cubicTo(26f, 37.29f, 21.29f, 42f, 15.5f, 42f);
			bezier2Path.lineTo(15.5f, 42f);
			bezier2Path.close();
			bezier2Path.moveTo(15.5f, 20f);
			bezier2Path.cubicTo(9.16f, 20f, 4f, 25.16f, 4f, 31.5f);
			bezier2Path.cubicTo(4f, 37.84f, 9.16f, 43f, 15.5f, 43f);
			bezier2Path.cubicTo(21.84f, 43f, 27f, 37.84f, 27f, 31.5f);
			bezier2Path.cubicTo(27f, 25.16f, 21.84f, 20f, 15.5f, 20f);
			bezier2Path.lineTo(15.5f, 20f);
			bezier2Path.close();
			bezier2Path.moveTo(9.83f, 17.42f);
			bezier2Path.lineTo(15.47f, 4.17f);
			bezier2Path.lineTo(21.18f, 17.42f);
			bezier2Path.lineTo(19.69f, 17.42f);
			bezier2Path.lineTo(21.63f, 18.38f);
			bezier2Path.cubicTo(26.72f, 20.75f, 30f, 25.91f, 30f, 31.5f);
			bezier2Path.cubicTo(30f, 39.49f, 23.5f, 46f, 15.5f, 46f);
			bezier2Path.cubicTo(7.51f, 46f, 1f, 39.49f, 1f, 31.5f);
			bezier2Path.cubicTo(1f, 25.91f, 4.28f, 20.75f, 9.37f, 18.38f);
			bezier2Path.lineTo(11.4f, 17.42f);
			bezier2Path.lineTo(9.83f, 17.42f);
			bezier2Path.close();
			bezier2Path.moveTo(15.46f, 1.63f);
			bezier2Path.lineTo(8.67f, 17.6f);
			bezier2Path.cubicTo(3.39f, 20.2f, 0f, 25.62f, 0f, 31.5f);
			bezier2Path.cubicTo(0f, 40.05f, 6.95f, 47f, 15.5f, 47f);
			bezier2Path.cubicTo(24.05f, 47f, 31f, 40.05f, 31f, 31.5f);
			bezier2Path.cubicTo(31f, 25.63f, 27.62f, 20.21f, 22.35f, 17.61f);
			bezier2Path.lineTo(15.46f, 1.63f);
			bezier2Path.close();
			Paint bezier2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			bezier2Path.setFillType(Path.FillType.EVEN_ODD);
			bezier2Paint.setStyle(Paint.Style.FILL);
			bezier2Paint.setColor(outlineGradientColor);
			canvas.drawPath(bezier2Path, bezier2Paint);

		}

		{
			//// Oval 2 Drawing
			RectF oval2Rect = new RectF(4.5f, 20.5f, 26.5f, 42.5f);
			Path oval2Path = new Path();
			oval2Path.addOval(oval2Rect, Path.Direction.CW);
			Paint oval2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			oval2Paint.setStyle(Paint.Style.FILL);
			oval2Paint.setColor(pinImageColor);
			canvas.drawPath(oval2Path, oval2Paint);

		}

		//// pinText Drawing
		String pinTextContent = text;
		TextPaint pinTextPaint = new TextPaint();
		pinTextPaint.setColor(pinTextColor);
		pinTextPaint.setTextSize(14);
		// The text layout matches drawPin: it wraps at 30 units, is centred, and is clipped to the
		// mirrored text box.
		StaticLayout pinTextTextHeight = new StaticLayout(pinTextContent, pinTextPaint, (int) textFrame.width(), Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
		canvas.save();
		canvas.clipRect(textFrame);
		canvas.translate(textFrame.left, textFrame.top);
		pinTextTextHeight.draw(canvas);
		canvas.restore();

		canvas.restore();
	}


	/**
	 * The native frame is 201×209. Since the target equals it, the button is drawn at 1:1 scale
	 * from the origin.
	 */
	public static void drawBtncrosshairsgpsCanvas(Canvas canvas) {
		drawBtncrosshairsgpsCanvas(canvas, new RectF(0, 0, 201, 209), ResizingBehavior.AspectFit);
	}

	/**
	 * Draws a round button: two discs of the same 8–193 square, with the white one drawn second,
	 * then the blue crosshair on top.
	 */
	public static void drawBtncrosshairsgpsCanvas(Canvas canvas, RectF targetFrame, ResizingBehavior resizing) {
		//// General Declarations
		int whiteColor = Color.argb(255, 255, 255, 255);
		int blackColor = Color.argb(255, 0, 0, 0);
		int blueColor = Color.argb(255, 12, 103, 225);

		//// Frames
		RectF frame = new RectF(0, 0, 201, 209);

		//// Subframes
		RectF contentFrame = new RectF(58, 58, 143, 143);


		// Scale the drawing into the target frame according to the resizing behavior.
		canvas.save();
		RectF resizedFrame = Icons.resizingBehaviorApply(resizing, frame, targetFrame);
		canvas.translate(new PointF(resizedFrame.left, resizedFrame.top).x, new PointF(resizedFrame.left, resizedFrame.top).y);
		// Example with a 100×100 target: the x scale is 100/201≈0.4975 and the y scale is
		// 100/209≈0.4785, so AspectFit picks 0.4785. The box is about 96.2×100, centred, so it
		// runs from x≈1.9. Both axis scales come out at 0.4785.
		canvas.scale(resizedFrame.width() / 201, resizedFrame.height() / 209);


		//// CrCircleBlack Drawing
		{
			// A disc of radius 92.5 centred at (100.5,100.5). The frame's extra 8 units of height
			// beyond 201 stay empty below it.
			RectF crCircleBlackRect = new RectF(8, 8, 193, 193);
			Path crCircleBlackPath = new Path();
			crCircleBlackPath.addOval(crCircleBlackRect, Path.Direction.CW);
			Paint crCircleBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			crCircleBlackPaint.setStyle(Paint.Style.FILL);
			crCircleBlackPaint.setColor(blackColor);
			canvas.drawPath(crCircleBlackPath, crCircleBlackPaint);
		}


		//// CrIconWhite Drawing
		{
			RectF crIconWhiteRect = new RectF(8, 8, 193, 193);
			Path crIconWhitePath = new Path();
			crIconWhitePath.addOval(crIconWhiteRect, Path.Direction.CW);
			Paint crIconWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			crIconWhitePaint.setStyle(Paint.Style.FILL);
			crIconWhitePaint.setColor(whiteColor);
			canvas.drawPath(crIconWhitePath, crIconWhitePaint);
		}


		//// CrIconBlue Drawing
		{
			Path crIconBluePath = new Path();
			// Three subpaths. The first is a centre dot of radius 15.45. The second is a ring of
			// about radius 35 with four ticks, each 7.72 wide, reaching out to 58 and 143. The
			// third is a circle of radius 27.05. Under EVEN_ODD, the dot lies in three subpaths
			// and is filled. A point at radius 20 lies in two and stays white. A point at radius
			// 30 lies in one and is filled.
			crIconBluePath.moveTo(100.5f, 85.05f);
			crIconBluePath.cubicTo(109.04f, 85.05f, 115.95f, 91.96f, 115.95f, 100.5f);
			crIconBluePath.cubicTo(115.95f, 109.04f, 109.04f, 115.95f, 100.5f, 115.95f);
			crIconBluePath.cubicTo(91.96f, 115.95f, 85.05f, 109.04f, 85.05f, 100.5f);
			crIconBluePath.cubicTo(85.05f, 91.96f, 91.96f, 85.05f, 100.5f, 85.05f);
			crIconBluePath.lineTo(100.5f, 85.05f);
			crIconBluePath.close();
			crIconBluePath.moveTo(65.92f, 104.36f);
			crIconBluePath.lineTo(58f, 104.36f);
			crIconBluePath.lineTo(58f, 96.64f);
			crIconBluePath.lineTo(65.92f, 96.64f);
			crIconBluePath.cubicTo(67.66f, 80.52f, 80.52f, 67.66f, 96.64f, 65.92f);
			crIconBluePath.lineTo(96.64f, 58f);
			crIconBluePath.lineTo(104.36f, 58f);
			crIconBluePath.lineTo(104.36f, 65.92f);
			crIconBluePath.cubicTo(120.48f, 67.66f, 133.34f, 80.52f, 135.08f, 96.64f);
			crIconBluePath.lineTo(143f, 96.64f);
			crIconBluePath.lineTo(143f, 104.36f);
			crIconBluePath.lineTo(135.08f, 104.36f);
			crIconBluePath.cubicTo(133.34f, 120.48f, 120.48f, 133.34f, 104.36f, 135.08f);
			crIconBluePath.lineTo(104.36f, 143f);
			crIconBluePath.lineTo(96.64f, 143f);
			crIconBluePath.lineTo(96.64f, 135.08f);
			crIconBluePath.cubicTo(80.52f, 133.34f, 67.66f, 120.48f, 65.92f, 104.36f);
			crIconBluePath.lineTo(65.92f, 104.36f);
			crIconBluePath.close();
			crIconBluePath.moveTo(100.5f, 73.45f);
			crIconBluePath.cubicTo(85.56f, 73.45f, 73.45f, 85.56f, 73.45f, 100.5f);
			crIconBluePath.cubicTo(73.45f, 115.44f, 85.56f, 127.55f, 100.5f, 127.55f);
			crIconBluePath.cubicTo(115.44f, 127.55f, 127.55f, 115.44f, 127.55f, 100.5f);
			crIconBluePath.cubicTo(127.55f, 85.56f, 115.44f, 73.45f, 100.5f, 73.45f);
			crIconBluePath.lineTo(100.5f, 73.45f);
			crIconBluePath.close();
			Paint crIconBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			crIconBluePath.setFillType(Path.FillType.EVEN_ODD);
			crIconBluePaint.setStyle(Paint.Style.FILL);
			crIconBluePaint.setColor(blueColor);
			canvas.drawPath(crIconBluePath, crIconBluePaint);
		}


		canvas.restore();
	}
	/**
	 * Same default as the crosshair button: the 201×209 frame at 1:1 from the origin.
	 */
	public static void drawBtncompassCanvas(Canvas canvas) {
		drawBtncompassCanvas(canvas, new RectF(0, 0, 201, 209), ResizingBehavior.AspectFit);
	}

	/**
	 * Shares the crosshair button's frame, colours and two background discs. Only the blue glyph
	 * differs.
	 */
	public static void drawBtncompassCanvas(Canvas canvas, RectF targetFrame, ResizingBehavior resizing) {
		//// General Declarations
		int whiteColor = Color.argb(255, 255, 255, 255);
		int blackColor = Color.argb(255, 0, 0, 0);
		int blueColor = Color.argb(255, 12, 103, 225);

		//// Frames
		RectF frame = new RectF(0, 0, 201, 209);

		//// Subframes
		RectF contentFrame = new RectF(58, 58, 143, 143);


		// Scale the drawing into the target frame according to the resizing behavior.
		canvas.save();
		RectF resizedFrame = Icons.resizingBehaviorApply(resizing, frame, targetFrame);
		canvas.translate(new PointF(resizedFrame.left, resizedFrame.top).x, new PointF(resizedFrame.left, resizedFrame.top).y);
		canvas.scale(resizedFrame.width() / 201, resizedFrame.height() / 209);


		//// CompassCircleBlack Drawing
		{
			RectF compassCircleBlackRect = new RectF(8, 8, 193, 193);
			Path compassCircleBlackPath = new Path();
			compassCircleBlackPath.addOval(compassCircleBlackRect, Path.Direction.CW);
			Paint compassCircleBlackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			compassCircleBlackPaint.setStyle(Paint.Style.FILL);
			compassCircleBlackPaint.setColor(blackColor);
			canvas.drawPath(compassCircleBlackPath, compassCircleBlackPaint);
		}


		//// CompassCircleWhite Drawing
		{
			RectF compassCircleWhiteRect = new RectF(8, 8, 193, 193);
			Path compassCircleWhitePath = new Path();
			compassCircleWhitePath.addOval(compassCircleWhiteRect, Path.Direction.CW);
			Paint compassCircleWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			compassCircleWhitePaint.setStyle(Paint.Style.FILL);
			compassCircleWhitePaint.setColor(whiteColor);
			canvas.drawPath(compassCircleWhitePath, compassCircleWhitePaint);
		}


		//// CompassIconBlue Drawing
		{
			// Three subpaths: a four-point needle through the centre, a disc of radius 42.5
			// spanning 58–143, and a pivot of radius about 4.7. Under EVEN_ODD, the needle lies
			// inside the disc, so it is cut out as white. The pivot lies inside both and is filled
			// blue again.
			Path CompassIconBluePath = new Path();
			CompassIconBluePath.moveTo(109.81f, 109.81f);
			CompassIconBluePath.lineTo(75f, 126f);
			CompassIconBluePath.lineTo(91.19f, 91.19f);
			CompassIconBluePath.lineTo(126f, 75f);
			CompassIconBluePath.lineTo(109.81f, 109.81f);
			CompassIconBluePath.close();
			CompassIconBluePath.moveTo(100.5f, 58f);
			CompassIconBluePath.cubicTo(77.03f, 58f, 58f, 77.03f, 58f, 100.5f);
			CompassIconBluePath.cubicTo(58f, 111.77f, 62.48f, 122.58f, 70.45f, 130.55f);
			CompassIconBluePath.cubicTo(78.42f, 138.52f, 89.23f, 143f, 100.5f, 143f);
			CompassIconBluePath.cubicTo(111.77f, 143f, 122.58f, 138.52f, 130.55f, 130.55f);
			CompassIconBluePath.cubicTo(138.52f, 122.58f, 143f, 111.77f, 143f, 100.5f);
			CompassIconBluePath.cubicTo(143f, 89.23f, 138.52f, 78.42f, 130.55f, 70.45f);
			CompassIconBluePath.cubicTo(122.58f, 62.48f, 111.77f, 58f, 100.5f, 58f);
			CompassIconBluePath.lineTo(100.5f, 58f);
			CompassIconBluePath.close();
			CompassIconBluePath.moveTo(100.5f, 95.83f);
			CompassIconBluePath.cubicTo(97.92f, 95.83f, 95.83f, 97.92f, 95.83f, 100.5f);
			CompassIconBluePath.cubicTo(95.83f, 103.08f, 97.92f, 105.18f, 100.5f, 105.18f);
			CompassIconBluePath.cubicTo(103.08f, 105.18f, 105.18f, 103.08f, 105.18f, 100.5f);
			CompassIconBluePath.cubicTo(105.18f, 97.92f, 103.08f, 95.83f, 100.5f, 95.83f);
			CompassIconBluePath.close();
			Paint CompassIconBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			CompassIconBluePath.setFillType(Path.FillType.EVEN_ODD);
			CompassIconBluePaint.setStyle(Paint.Style.FILL);
			CompassIconBluePaint.setColor(blueColor);
			canvas.drawPath(CompassIconBluePath, CompassIconBluePaint);
		}


		canvas.restore();
	}




	/**
	 * Returns the rectangle to draw into. When the target is null or equal to rect, rect itself is
	 * returned. For Stretch, target itself is returned. Callers only read the result.
	 */
	public static RectF resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target) {
		RectF result = rect;

		// Under the equals contract, equals(null) is false, so a null target moves on to the
		// second test and rect comes back unchanged.
		if (!rect.equals(target) && target != null) {
			if (behavior == ResizingBehavior.Stretch) {
				result = target;
			} else {
				PointF sourceScales = new PointF();
				// These are the per-axis ratios of target size to source size. A zero-width target
				// gives 0, so AspectFit shrinks the icon to a point at the target's centre.
				sourceScales.x = Math.abs(target.width()/rect.width());
				sourceScales.y = Math.abs(target.height()/rect.height());


				float factor = 0;
				switch (behavior) {
					// AspectFit takes the smaller ratio so the whole icon fits, and AspectFill
					// takes the larger so the target is covered. For a 31×47 icon in a 62×47
					// target, the ratios are 2 and 1: Fit uses 1 and Fill uses 2, giving a 62×94
					// box that extends past the target at the top and bottom.
					case AspectFit:      factor = Math.min(sourceScales.x, sourceScales.y); break;
					case AspectFill:     factor = Math.max(sourceScales.x, sourceScales.y); break;
					// A factor of 1 keeps the native size while still centring the box on the
					// target.
					case Center:	     factor = 1; break;
					default:             break;
				}

				// These are output sizes, not ratios. For example, 31×47 at a factor of 2 gives 62
				// by 94.
				PointF scale = new PointF(Math.abs(rect.width() * factor), Math.abs(rect.height() * factor));

				// Starts with an empty rectangle at the target's centre.
				result = new RectF(
						target.centerX(),target.centerY(),
						target.centerX(),target.centerY()
				);
				// A negative inset grows the rectangle by half the size on each side. A centre of
				// (31,23.5) with a size of 62×94 becomes (0,−23.5,62,70.5).
				result.inset(-scale.x/2, -scale.y/2);
			}
		}

		return result;
	}
}
