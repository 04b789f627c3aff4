/*
 * One route whose Gson mapping reads the JSON key overview_polyline into overviewPolyline.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName

data class GoogleRouteResponse(
    @SerializedName("overview_polyline")
    val overviewPolyline: OverviewPolylineResponse? = null
)
