/*
 * This subclass keeps the generic type List<FeesData> so Gson can deserialize JSON into that list.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.FeesData

private class FeesDataListType : TypeToken<List<FeesData>>()
