/*
 * A TypeToken subclass that captures CartCheckOut.DeliveryAddress as a full type for Gson
 * deserialization.
 */
package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.CartCheckOut

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure3 : TypeToken<CartCheckOut.DeliveryAddress>()
