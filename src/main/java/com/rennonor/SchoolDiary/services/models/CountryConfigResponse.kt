/*
 * Holds a country's ISO code, an optional numeric country code and its verification methods.
 */
package com.rennonor.SchoolDiary.services.models

data class CountryConfigResponse(
    var verificationMethods: List<CountryVerificationMethodResponse>,
    var isoCode: String,
    var countryCode: Int?
)
