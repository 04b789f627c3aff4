/*
 * A TypeToken subclass that captures StoreOrderDeliveryAddress as a full type for Gson
 * deserialization.
 */
package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.StoreOrderDeliveryAddress

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure2 : TypeToken<StoreOrderDeliveryAddress>()
