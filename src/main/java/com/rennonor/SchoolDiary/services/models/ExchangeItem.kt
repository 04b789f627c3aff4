/*
 * Serializable exchange line holding pickup and delivery products, both required arguments, plus
 * an optional return-or-exchange type string.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.StoreProduct

import java.io.Serializable

data class ExchangeItem(var pickup: StoreProduct?, var delivery: StoreProduct?, var returnOrExchangeType: String? = null) : Serializable {}
