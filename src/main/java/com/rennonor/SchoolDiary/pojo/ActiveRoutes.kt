/*
 * Wraps a list of trips in one Serializable object so the whole list serializes together.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class ActiveRoutes(
    val trips: ArrayList<Trip>
) : Serializable
