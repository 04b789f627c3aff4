/*
 * A Gson TypeToken for CartCheckOut.DeliveryAddress, used when the address is first loaded.
 */
package com.rennonor.SchoolDiary.activity.store

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.CartCheckOut

class InitDeliveryAddressTypeToken : TypeToken<CartCheckOut.DeliveryAddress>()
