package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure4<T> : TypeToken<T>()
