/*
 * Serializable, mutable delivery address where every text field may be null and isHomeAddress
 * defaults to false.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

data class StoreOrderDeliveryAddress(
    var fullName: String?,
    var pincode: String?,
    var flat: String?,
    var street: String?,
    var landmark: String?,
    var city: String?,
    var state: String?,
    var isHomeAddress: Boolean = false
) : Serializable
