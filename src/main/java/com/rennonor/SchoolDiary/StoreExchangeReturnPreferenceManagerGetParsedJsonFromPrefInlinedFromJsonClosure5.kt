/*
 * A TypeToken subclass that keeps ArrayList<StoreProduct> with its element type for Gson.
 */
package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.StoreProduct

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure5 : TypeToken<ArrayList<StoreProduct>>()
