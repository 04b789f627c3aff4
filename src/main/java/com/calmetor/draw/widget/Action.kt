/*
 * Serializable drawing step replayable onto an Android Path or written to a Writer.
 */
package com.calmetor.draw.widget

import android.graphics.Path
import java.io.IOException
import java.io.Serializable
import java.io.Writer

interface Action : Serializable {

    fun perform(path: Path)

    @Throws(IOException::class)
    fun perform(writer: Writer)

}
