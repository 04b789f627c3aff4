/*
 * Serializable country whose toString returns countryName alone, so string templates print just
 * the name.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class Country(
    var countryId: Int,
    val countryName: String
) : Serializable {
    override fun toString(): String {
        return this.countryName
    }
}
