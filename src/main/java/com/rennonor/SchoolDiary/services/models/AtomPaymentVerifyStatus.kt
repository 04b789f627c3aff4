/*
 * Lists the two verification outcomes, which Gson maps to lowercase JSON strings.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName

enum class AtomPaymentVerifyStatus {
    @SerializedName("success")
    Success,
    @SerializedName("failed")
    Failed
}
