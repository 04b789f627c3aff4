/*
 * Top-level directions response; routes stays null unless the parsed data supplies them.
 */
package com.rennonor.SchoolDiary.services.models

data class GoogleDirectionsResponse(val routes: List<GoogleRouteResponse>? = null)
