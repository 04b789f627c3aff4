/*
 * Groups optional pickup and delivery products with a return or exchange type, remarks and damage
 * media; pickup and delivery have no defaults and must be passed in.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.StoreProduct
import java.io.Serializable
import java.util.ArrayList

data class PickupOrDeliveryModel(
    var pickup: StoreProduct?,
    var delivery: StoreProduct?,
    var returnOrExchangeType: ReturnOrExchangeType? = null,
    var remarks: String? = null,
    var media: ArrayList<DamageMedia>? = null
) : Serializable
