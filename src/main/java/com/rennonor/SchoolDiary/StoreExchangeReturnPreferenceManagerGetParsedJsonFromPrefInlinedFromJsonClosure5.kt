package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure5<T> : TypeToken<T>()
