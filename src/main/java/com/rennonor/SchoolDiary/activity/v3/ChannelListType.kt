/*
 * A type token for List<Channel>, so Gson keeps the element type when deserializing channel lists.
 */
package com.rennonor.SchoolDiary.activity.v3

import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.Channel

class ChannelListType internal constructor() : TypeToken<List<Channel>>()
