/*
 * Holds nullable refund and available Pickup lists, an error text, and created, false by default.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class OrderPickupExchangeResponse(
    var refund: ArrayList<Pickup>?,
    var available: ArrayList<Pickup>?,
    var error: String?,
    var created:Boolean = false
) : Serializable
