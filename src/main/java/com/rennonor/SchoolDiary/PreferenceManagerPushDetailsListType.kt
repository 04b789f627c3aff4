package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.PushDetails

// Type token for reading the stored list of push details
class PreferenceManagerPushDetailsListType : TypeToken<ArrayList<PushDetails>>()
