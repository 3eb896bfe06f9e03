/*
 * A finger-drawn signature kept as one Path: touches extend it, onDraw paints it, and bitmap
 * renders it onto white at the view's size. The host hears handleSignatureStart when a stroke
 * begins on an empty pad, and ClearCanvas empties the pad again.
 */
package com.bridetro.convoy.android.phone.scenes.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Pad the driver signs on with a finger; tells the host when the first stroke starts.
 */
class SignatureView(context: Context, attrs: AttributeSet?, private val host: SignatureViewInterface) :
    View(context, attrs) {

    private val path = Path()
    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 6f
    }

    /** The drawn signature on white, or null while the pad is empty. */
    val bitmap: Bitmap?
        get() {
            // Also null before layout, while width or height is still 0.
            if (path.isEmpty || width == 0 || height == 0) return null
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }

    fun ClearCanvas() {
        path.reset()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only the first stroke after creation or after ClearCanvas notifies the host.
                if (path.isEmpty) host.handleSignatureStart()
                path.moveTo(event.x, event.y)
                // The zero-length segment lets a tap leave a dot, drawn by the round cap.
                path.lineTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
        }
        invalidate()
        // Returning true claims the gesture, so the stroke's move events keep arriving.
        return true
    }
}
