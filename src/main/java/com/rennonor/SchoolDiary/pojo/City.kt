/*
 * Serializable city tied to its State; toString returns cityName alone, so string conversion shows
 * only the name.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class City(
    var cityID: Int,
    var state: State,
    val cityName: String
) : Serializable {
    override fun toString(): String {
        return this.cityName
    }
}
