/*
 * Gson maps the JSON strings "fees" and "store" to these two constants.
 */
package com.rennonor.SchoolDiary.services.models

import com.google.gson.annotations.SerializedName

enum class Module{
    @SerializedName("fees")Fees,
    @SerializedName("store")Store
}
