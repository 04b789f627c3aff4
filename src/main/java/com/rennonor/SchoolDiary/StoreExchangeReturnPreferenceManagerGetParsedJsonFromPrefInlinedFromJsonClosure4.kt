/*
 * A TypeToken subclass that keeps the generic element type of ArrayList<PickupOrDeliveryModel> for
 * Gson parsing.
 */
package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.services.models.PickupOrDeliveryModel

class StoreExchangeReturnPreferenceManagerGetParsedJsonFromPrefInlinedFromJsonClosure4 : TypeToken<ArrayList<PickupOrDeliveryModel>>()
