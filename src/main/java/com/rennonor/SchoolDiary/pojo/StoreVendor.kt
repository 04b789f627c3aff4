/*
 * Serializable, mutable vendor record with id, name, two image URLs, optional categories and a
 * priority defaulting to zero.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable
import java.util.ArrayList

class StoreVendor : Serializable {
    var id: Long = 0
    var name: String? = null
    var imageUrl: String? = null
    var fullBleedImageUrl: String? = null
    var categories: ArrayList<StoreCategory>? = null
    var priority = 0
}
