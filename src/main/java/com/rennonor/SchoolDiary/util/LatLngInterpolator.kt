/*
 * Contract for computing one map point from a fraction and two map points.
 */
package com.rennonor.SchoolDiary.util

import com.google.android.gms.maps.model.LatLng

interface LatLngInterpolator {
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng
}
