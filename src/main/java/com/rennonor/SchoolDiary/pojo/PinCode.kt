/*
 * Pairs a City with a State, both held as mutable properties.
 */
package com.rennonor.SchoolDiary.pojo

data class PinCode(
    var city: City,
    var state: State
)
