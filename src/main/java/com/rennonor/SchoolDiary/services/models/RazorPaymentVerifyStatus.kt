/*
 * Gson maps the JSON strings "success" and "failed" onto these constants.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName

enum class RazorPaymentVerifyStatus {
    @SerializedName("success")
    Success,
    @SerializedName("failed")
    Failed
}
