package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure3<T> : TypeToken<T>()
