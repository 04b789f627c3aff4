/*
 * Mutable holder; priority is inferred as Int, and the ids default to 0.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

class StoreCategory : Serializable {
    var id: Long = 0
    var name: String? = null
    var priority = 0
    var vendorId: Long = 0
}
