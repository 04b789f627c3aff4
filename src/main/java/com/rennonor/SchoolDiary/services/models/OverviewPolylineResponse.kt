/*
 * Wraps one points string; no code here decodes it.
 */
package com.rennonor.SchoolDiary.services.models

data class OverviewPolylineResponse(val points: String)
