/*
 * Serializable name and value pair; both strings are required and non-null.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class OrderDeliverToFieldRequest(
    val name : String,
    val value : String
) : Serializable
