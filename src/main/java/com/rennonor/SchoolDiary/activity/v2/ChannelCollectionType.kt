/*
 * Gson type token for deserializing a List of Channel objects.
 */
package com.rennonor.SchoolDiary.activity.v2

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.Channel

class ChannelCollectionType internal constructor() : TypeToken<List<Channel>>()
