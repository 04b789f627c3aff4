/*
 * Holds two date-time fields as unparsed strings and supports Java serialization.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class WorldDateTimeResponse(
    val datetime: String,
    val utc_datetime: String
): Serializable
