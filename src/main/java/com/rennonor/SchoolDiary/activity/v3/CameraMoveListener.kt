/*
 * Adapts a lambda to GoogleMap's camera-move callback, invoking it on every camera movement
 * update.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.android.gms.maps.GoogleMap

class CameraMoveListener(private val function: () -> Unit) : GoogleMap.OnCameraMoveListener {
    override fun onCameraMove() {
        function.invoke()
    }
}
