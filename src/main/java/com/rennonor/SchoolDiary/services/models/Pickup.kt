/*
 * Mutable Serializable pair of optional product and SKU ids, both null by default.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class Pickup(
    var productId: Long? = null,
    var skuId: Long? = null
) : Serializable
