package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure2<T> : TypeToken<T>()
