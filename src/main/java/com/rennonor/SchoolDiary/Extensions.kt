/*
 * Standalone extension helpers with no shared state; each call works on its own. They cover
 * copying a stream into a file, revealing a view with a circular animation, dp conversion, casting
 * with a fallback and Gson JSON round trips.
 */
package com.rennonor.SchoolDiary

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewAnimationUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.math.hypot

fun <T> Boolean.ifElse(
    trueValue: T,
    falseValue: T
): T {
    return if (this) trueValue else falseValue
}

@Throws(IOException::class)
fun InputStream.copyToFile(outputFile: File) {

    // The outer use closes the input stream as well as the file, even when a read or write throws,
    // so the caller must not reuse the stream.
    use { input ->
        outputFile.outputStream().use { output ->
            val buffer = ByteArray(4 * 1024) // buffer size
            while (true) {
                val byteCount = input.read(buffer)
                // read returns -1 only at end of stream, which is what ends the loop.
                if (byteCount < 0) break
                output.write(buffer, 0, byteCount)
            }
            output.flush()
        }
    }
}

fun View.createCircularReveal(startDelay: Long? = null, duration: Long? = null) {
    // previously invisible view
    val myView = this

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        myView.visibility = View.VISIBLE
    } else {
        myView.post {
            val cx = myView.width / 2
            val cy = myView.height / 2
            // The distance from center to corner covers the whole view; a 200x100 view gives
            // hypot(100, 50), about 111.8.
            val finalRadius: Float = hypot(cx.toDouble(), cy.toDouble()).toFloat()

            // create the animator for this view
            val anim =
                ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0f, finalRadius)
            startDelay?.let { anim.startDelay = it }
            duration?.let { anim.duration = it }

            // make the view visible and start the animation
            anim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(p0: Animator) {
                    myView.visibility = View.VISIBLE
                }
            })
            anim.start()
        }
    }

}

fun Context.dpToPixels(value: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        resources.displayMetrics
).toInt() }

inline fun <reified T> Any?.valueOrDefault(defaultValue: T): T {
    // A null receiver or a failed cast yields defaultValue; with a generic T such as List<String>
    // only the erased type is checked.
    return this as? T ?: defaultValue
}

fun <T> Collection<T>.toArrayList(): ArrayList<T> {
    return ArrayList(this)
}

inline fun <reified T> String.fromJson(): T? {
    val gson = Gson()
    // The anonymous TypeToken subclass keeps the full generic type, so lists and maps keep their
    // element types.
    return gson.fromJson(this, object : TypeToken<T?>() {}.type)
}

fun Any.toJson(): String? {
    val gson = Gson()
    return gson.toJson(this)
}
