/*
 * Minimal response model that holds only a daycare activity's name.
 */
package com.rennonor.SchoolDiary.services.models

data class DaycareActivityResponse(
        val name: String
)
