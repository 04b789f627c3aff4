/*
 * Holds items, an exchange summary and a current item index, which starts at zero.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class OrderReturnToFieldRequest(
    var items: ArrayList<Items> = ArrayList(),
    var summary: ArrayList<ExchangeItem> = ArrayList(),
    var currentItemIndex:Int = 0
) : Serializable
