/*
 * Mutable holder pairing a success flag with an optional result or error.
 */
package com.rennonor.SchoolDiary.services.response

data class RetrofitResponse<TResult, TError>(
    var isSuccess: Boolean = false,
    var result: TResult? = null,
    var error: TError? = null
)
