/*
 * Names one verification method and whether it supports OTP.
 */
package com.rennonor.SchoolDiary.services.models

data class CountryVerificationMethodResponse(
    var name: String,
    var isOTPSupported: Boolean
)
