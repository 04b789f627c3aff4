/*
 * A Gson TypeToken that carries the CheckOut type for parsing.
 */
package com.rennonor.SchoolDiary.activity.store

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.CheckOut

class CheckOutTypeToken : TypeToken<CheckOut>()
