/*
 * Adapts a LatLngInterpolator into an Android TypeEvaluator, so a value animator can compute
 * intermediate LatLng positions between a start and an end point.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.animation.TypeEvaluator

import com.google.android.gms.maps.model.LatLng
import com.rennonor.SchoolDiary.util.LatLngInterpolator

internal class TrackerActivityAnimateMarkerToICSTypeEvaluatorClosure(private val latLngInterpolator: LatLngInterpolator) :
    TypeEvaluator<LatLng> {
    /**
     * The animator's already-eased fraction is passed through unchanged, so the LatLngInterpolator
     * alone decides the path between the two points.
     */
    override fun evaluate(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
        return latLngInterpolator.interpolate(fraction, startValue, endValue)
    }
}
