/*
 * Holds a checkout status code, a delivery target and optional delivery fields, which are null by
 * default, as a Serializable value.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.StoreProduct

import java.io.Serializable

data class CheckOutStatus(
    val statusCode: Int,
    val deliverTo: String,
    val deliverToFields: ArrayList<StoreProduct.DeliverToFields>? = null
): Serializable
