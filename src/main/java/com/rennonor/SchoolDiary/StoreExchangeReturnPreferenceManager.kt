/*
 * Keeps the state of a store exchange or return flow in a private SharedPreferences file: the
 * order id, the original and new addresses, the selected products, their count and a per-product
 * pickup or delivery summary. Numbers, booleans and strings are stored with typed entries, and
 * other objects are stored as JSON strings and read back with Gson. Each getter reads storage
 * again on every call, and each setter writes at once with commit; a null value removes the key.
 * Setting selectedProducts rebuilds noOfItems and summary, so it must happen before
 * setPickupDelivery fills summary by index.
 */
package com.rennonor.SchoolDiary

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.CartCheckOut
import com.rennonor.SchoolDiary.pojo.StoreOrderDeliveryAddress
import com.rennonor.SchoolDiary.pojo.StoreProduct
import com.rennonor.SchoolDiary.services.models.DamageMedia
import com.rennonor.SchoolDiary.services.models.PickupOrDeliveryModel
import com.rennonor.SchoolDiary.services.models.ReturnOrExchangeType
import com.rennonor.SchoolDiary.util.Logger

class StoreExchangeReturnPreferenceManager (private val context: Context = AppRennonor.getAppContext()) {
    fun getUserSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(DEFAULT_PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Returns null when the key is absent. If parsing fails, it logs the raw string, records the
     * exception with Crashlytics and returns null instead of throwing. The anonymous TypeToken
     * keeps the full generic type, such as ArrayList<StoreProduct>, so Gson builds the right
     * element class.
     */
    private inline fun <reified T> getParsedJsonFromPref(key: String): T? {
        val jsonString = getUserSharedPreferences().getString(key, null)
        return jsonString?.let {
            try {
                Gson().fromJson<T>(it, object: TypeToken<T>(){}.type)
            } catch (e: Throwable) {
                Logger.logger("Value: '${jsonString ?: "IS NULL"}'")
                FirebaseCrashlytics.getInstance().recordException(e)
                null
            }
        }
    }

    /**
     * Serializes the value before saving, and a null value removes the key.
     */
    private fun parseAndSaveJsonToPref(key: String, value: Any?) {
        val jsonString = value?.let {
            value.toJson()
        }
        saveToPref(key, jsonString)
    }

    /**
     * Picks the typed getter from the runtime type of defaultValue; noOfItems passes 0, so getInt
     * is used. Any other type is read as a string, with defaultValue.toString() as the fallback.
     */
    private inline fun <reified T> getValueFromPref(key: String, defaultValue: T): T {
        val preferences = getUserSharedPreferences()
        return (
            when (defaultValue) {
                is Long -> preferences.getLong(key, defaultValue)
                is Int -> preferences.getInt(key, defaultValue)
                is Float -> preferences.getFloat(key, defaultValue)
                is Boolean -> preferences.getBoolean(key, defaultValue)
                else -> preferences.getString(key, defaultValue.toString())
            }
        ) as T
    }

    // Reads by the reified type's class name; with a null default, absent keys yield null.
    inline fun <reified T> getValueFromPrefNullable(key: String, defaultValue: T? = null): T? {
        // Typed getters need a non-null primitive default, so with a null default, contains tells
        // an absent key (which returns null) from a stored value. orderId passes 0L, so an absent
        // key gives 0L.
        return getUserSharedPreferences().run {
            when (T::class.java.name) {
                "java.lang.Long" -> {
                    if (defaultValue != null) {
                        getLong(key, defaultValue as Long) as T
                    } else {
                        if (contains(key)) {
                            getLong(key, 0L) as T
                        } else {
                            defaultValue
                        }
                    }
                }
                "java.lang.Float" -> {
                    if (defaultValue != null) {
                        getFloat(key, defaultValue as Float) as T
                    } else {
                        if (contains(key)) {
                            getFloat(key, 0f) as T
                        } else {
                            defaultValue
                        }
                    }
                }
                "java.lang.Boolean" -> {
                    if (defaultValue != null) {
                        getBoolean(key, defaultValue as Boolean) as T
                    } else {
                        if (contains(key)) {
                            getBoolean(key, false) as T
                        } else {
                            defaultValue
                        }
                    }
                }
                "java.lang.Integer" -> {
                    if (defaultValue != null) {
                        getInt(key, defaultValue as Int) as T
                    } else {
                        if (contains(key)) {
                            getInt(key, 0) as T
                        } else {
                            defaultValue
                        }
                    }
                }
                "java.lang.String" -> {
                    if (defaultValue != null) {
                        getString(key, defaultValue.toString()) as T
                    } else {
                        getString(key, null) as T
                    }
                }
                else -> {
                    getString(key, defaultValue?.toString()) as T
                }
            }
        }
    }

    /**
     * Long, Int, Boolean and String use typed puts, and any other value is stored as a JSON
     * string. commit writes synchronously on the calling thread.
     */
    private fun saveToPref(key: String, value: Any?) {
        getUserSharedPreferences().edit().apply {
            if (value != null) {
                when (value) {
                    is Long -> putLong(key, value)
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                    else -> putString(key, value.toJson())
                }
            } else {
                remove(key)
            }
        }.commit()
    }

    var orderId: Long
        @Synchronized get() {
            // This is 0L when the key was never written, and -1L after reset.
            return getValueFromPrefNullable("order_id", 0L) ?: 0L
        }
        set(value) {
            saveToPref("order_id", value)
        }

    var origianlAddress: StoreOrderDeliveryAddress?
        @Synchronized get() {
            return getParsedJsonFromPref("original_address")
        }
        set(value) {
            // The address is stored through the JSON branch of saveToPref, and null removes the
            // key so the getter returns null.
            saveToPref("original_address", value)
        }

    var newAddress: CartCheckOut.DeliveryAddress?
        @Synchronized get() {
            return getParsedJsonFromPref("delivery_address_1")
        }
        set(value) {
            saveToPref("delivery_address_1", value)
        }

    var summary: ArrayList<PickupOrDeliveryModel>
        @Synchronized get() {
            // A missing or unparsable summary becomes an empty list.
            return getParsedJsonFromPref<ArrayList<PickupOrDeliveryModel>>("summary") ?: arrayListOf()
        }
        set(value) {
            saveToPref("summary", value)
        }

    /**
     * The summary must already have an entry at index, created by the selectedProducts setter.
     * Otherwise the assignment throws IndexOutOfBoundsException. For example, after three products
     * are selected, only indexes 0 to 2 are valid.
     */
    fun setPickupDelivery(index: Int, pickup: StoreProduct?, delivery: StoreProduct?, returnOrExchangeType: ReturnOrExchangeType, remarks: String?, damageMedia: ArrayList<DamageMedia>?) {
        if (pickup == null && delivery == null) {
            throw Exception("Both pickup and delivery cannot be null")
        }

        // The whole list is read, one entry is changed, and the list is written back as one JSON
        // string.
        val currentSummary = summary
        currentSummary[index] = PickupOrDeliveryModel(pickup, delivery, returnOrExchangeType, remarks, damageMedia)
        summary = currentSummary
    }

    var noOfItems: Int
        @Synchronized get() {
            return getValueFromPref("no_of_items", 0)
        }
        set(value) {
            saveToPref("no_of_items", value)
        }

    var selectedProducts: ArrayList<StoreProduct>
        @Synchronized get() {
            return getParsedJsonFromPref<ArrayList<StoreProduct>>("selected_products") ?: arrayListOf()
        }
        set(value) {
            saveToPref("selected_products", value)
            // This keeps the count and the summary in step with the list. For example, two
            // products give noOfItems 2 and two PickupOrDeliveryModel(null, null, null)
            // placeholders, which discards any earlier choices.
            noOfItems = value.size
            summary = ArrayList(value.map { PickupOrDeliveryModel(null, null, null) })
        }

    fun reset() {
        origianlAddress = null
        newAddress = null
        // orderId is written as -1 rather than removed, so its getter returns -1 and not 0.
        orderId = -1L
        // The empty list also sets noOfItems to 0 and empties summary.
        selectedProducts = arrayListOf()
    }

    companion object {
        /**
         * This is the name of the SharedPreferences file that holds every key above.
         */
        private const val DEFAULT_PREF_NAME = "store_exchange_return_prefs"
    }
}
