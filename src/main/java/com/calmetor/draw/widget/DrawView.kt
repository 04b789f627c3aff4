/*
 * Draws finger strokes and turns them into SVG text. A touch down starts the current MyPath with a
 * Move, and each move adds a Line. Lifting the finger stores that path in paths with a snapshot of
 * the current paint options, then starts a new empty path. onDraw paints the stored strokes in
 * order and then the unfinished one. svg() replays each stored stroke's recorded actions as path
 * data.
 */
package com.calmetor.draw.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.io.StringWriter
import java.io.Writer
import java.util.Locale

/** A sketch pad over what lies beneath it: a finger's strokes, each in its paint options; svg() writes them out. */
class DrawView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Insertion order is stroke order, so later strokes draw over earlier ones and also come later
     * in the SVG.
     */
    private val paths = LinkedHashMap<MyPath, PaintOptions>()
    private var path = MyPath()
    private val paintOptions = PaintOptions()
    /**
     * One Paint serves every stroke; changePaint overwrites its color, width and alpha before each
     * drawPath.
     */
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for ((stroke, options) in paths) canvas.drawPath(stroke, changePaint(options))
        canvas.drawPath(path, changePaint(paintOptions))
    }

    private fun changePaint(options: PaintOptions): Paint {
        paint.color = options.color
        paint.strokeWidth = options.strokeWidth
        paint.alpha = options.alpha
        return paint
    }

    /**
     * Returning true keeps the view receiving the MOVE and UP events that follow a DOWN.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> path.add(Move(event.x, event.y))
            MotionEvent.ACTION_MOVE -> path.add(Line(event.x, event.y))
            MotionEvent.ACTION_UP -> {
                path.add(Line(event.x, event.y))
                // Copied so that changing paintOptions later restyles only strokes still to come.
                paths[path] = paintOptions.copy()
                path = MyPath()
            }
        }
        invalidate()
        return true
    }

    /** The strokes drawn, as an SVG of the view's size. */
    fun svg(): String {
        val writer = StringWriter()
        writer.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"$width\" height=\"$height\" viewBox=\"0 0 $width $height\">")
        for ((stroke, options) in paths) {
            writer.write("<path d=\"")
            stroke.actions.forEach { it.perform(writer) }
            // The mask drops the alpha byte: color 0xFF3366CC is written "#3366cc", and alpha 128
            // gives opacity 0.50. Locale.ROOT keeps a dot as decimal separator.
            writer.write(String.format(Locale.ROOT, "\" fill=\"none\" stroke=\"#%06x\" stroke-opacity=\"%.2f\" stroke-width=\"%.1f\" stroke-linecap=\"round\"/>",
                    options.color and 0xffffff, options.alpha / 255f, options.strokeWidth))
        }
        writer.write("</svg>")
        return writer.toString()
    }
}

/** A stroke that keeps its actions, so that it can be written out. */
class MyPath : Path() {
    val actions = ArrayList<Action>()

    /**
     * Recording and applying in one step keeps the drawn Path and its action list equal, so svg()
     * writes what is shown.
     */
    fun add(action: Action) {
        actions.add(action)
        action.perform(this)
    }
}

class Move(val x: Float, val y: Float) : Action {
    override fun perform(path: Path) = path.moveTo(x, y)

    /**
     * A move to (10, 20) is written "M10.0,20.0".
     */
    override fun perform(writer: Writer) = writer.write("M$x,$y")
}

class Line(val x: Float, val y: Float) : Action {
    override fun perform(path: Path) = path.lineTo(x, y)

    override fun perform(writer: Writer) = writer.write("L$x,$y")
}
