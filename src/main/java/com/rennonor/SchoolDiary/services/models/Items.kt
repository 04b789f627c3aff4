/*
 * One return or exchange item: optional pickup, delivery, type, remarks and damage media.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class Items(
    var pickup : Pickup?,
    var delivery : Delivery?,
    var returnOrExchangeType : String? = null,
    var remarks : String? = null,
    var media : ArrayList<DamageMedia>? = null
): Serializable
