/*
 * Collects return or exchange items, starting empty, with an optional CartCheckOut delivery
 * address.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.CartCheckOut

import java.io.Serializable

data class OrderPickupExchangeRequest(
    var items: ArrayList<Items> = ArrayList(),
    val address: CartCheckOut.DeliveryAddress?
) : Serializable
