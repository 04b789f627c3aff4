/*
 * Adapts a lambda to GoogleMap's camera-idle callback, invoking it whenever the camera settles.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.android.gms.maps.GoogleMap

class CameraIdleListener(private val function: () -> Unit) : GoogleMap.OnCameraIdleListener {
    override fun onCameraIdle() {
        function.invoke()
    }
}
