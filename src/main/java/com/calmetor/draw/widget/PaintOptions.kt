/*
 * Mutable, serializable paint settings defaulting to opaque black, stroke width 8, eraser off.
 */
package com.calmetor.draw.widget

import android.graphics.Color
import java.io.Serializable

data class PaintOptions(
    var color: Int = Color.BLACK,
    var strokeWidth: Float = 8f,
    var alpha: Int = 255,
    var isEraserOn: Boolean = false
) : Serializable
