/*
 * Gson type token that carries CountryCode through generic deserialisation.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.CountryCode

class LoginActivityCountryCodeType : TypeToken<CountryCode>()
