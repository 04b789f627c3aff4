/*
 * Serializable checkout record holding cart products, the individual charges, the total, delivery
 * details and the order's status and message. Gson annotations map the alternate-address setting
 * from its JSON string values to the nested enum.
 */
package com.rennonor.SchoolDiary.pojo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CheckOut : Serializable {
    var cartProducts: List<StoreProduct>? = null
    var cartAmount:
             Double = 0.0
    var tax:
             Double = 0.0
    var deliveryCharges:
             Double = 0.0
    var deliveryChargeMessage:
             String? = null
    var convenienceFee:
             Double = 0.0
    /**
     * Read-only alias for totalAmount, so the only way to change price is to set totalAmount.
     */
    val price: Double
        get() = totalAmount
    var totalAmount
        : Double = 0.0
    var deliverTo: String? = null
    var statusCode = 0
    var status: String? = null
    var orderId: Long = 0
    var deliverToFields: ArrayList<StoreProduct.DeliverToFields>? = null
    // Gson may leave the field null when the key is absent, so fall back to NOT_REQUIRED
    @SerializedName("alternateAddressConfig")
    var alternateAddressConfig: AlternateAddressConfig = AlternateAddressConfig.NOT_REQUIRED
        get() = field ?: AlternateAddressConfig.NOT_REQUIRED
        set(value) {
            field = value
        }
    var message: String? = null

    /**
     * Each SerializedName maps a wire string (notRequired, optional, mandatory) onto its constant
     * during Gson conversion.
     */
    enum class AlternateAddressConfig {
        @SerializedName("notRequired")
        NOT_REQUIRED,

        @SerializedName("optional")
        OPTIONAL,

        @SerializedName("mandatory")
        MANDATORY
    }
}
