/*
 * Gson type token that keeps the element type of a JSON list of country verification methods.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.services.models.CountryVerificationMethodResponse

class LoginActivityVerificationMethodListType : TypeToken<List<CountryVerificationMethodResponse>>()
