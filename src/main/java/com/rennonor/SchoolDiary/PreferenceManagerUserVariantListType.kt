package com.rennonor.SchoolDiary

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse

// Type token for reading the stored list of user variants
class PreferenceManagerUserVariantListType : TypeToken<ArrayList<UserVariantBasicResponse>>()
