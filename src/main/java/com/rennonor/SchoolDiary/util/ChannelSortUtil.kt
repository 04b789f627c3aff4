package com.rennonor.SchoolDiary.util

import android.widget.ListView
import com.rennonor.SchoolDiary.pojo.Channel

object ChannelSortUtil {

    fun sort(dbChannels: ArrayList<Channel>?, listView: ListView?): ArrayList<Channel> {
        val channels: ArrayList<Channel>  = ArrayList<Channel>()
        channels.addAll(sortList(dbChannels, false))
        for (channel in channels) {
            if (channel.headerText != null && channel.headerText != "Other" && listView != null) {
                listView.isLongClickable = false
            }
        }
        return channels
    }

    fun sortList(dbChannels: ArrayList<Channel>?, isCollege: Boolean): ArrayList<Channel> {
        val newChannels = ArrayList<Channel>()

        if (dbChannels != null) {
            // Group channels by type
            val groupedChannels = LinkedHashMap<String?, ArrayList<Channel>>()

            for (channel in dbChannels) {
                val type = channel.type
                groupedChannels.getOrPut(type) { ArrayList() }.add(channel)
            }

            // Sort the groupedChannels by key (type)
            val sortedGroupedChannels = groupedChannels.toList().sortedBy { type ->
                when (type.first) {
                    "Organization" -> 0
                    "School" -> 1
                    "AllTeacher" -> 2
                    "Grade" -> 3
                    "BranchAdmins" -> 4
                    "House" -> 5
                    "Route" -> 6
                    "DayCare" -> 7
                    else -> Int.MAX_VALUE // Default value for other types
                }
            }

            // Flatten the sorted grouped channels and assign headers to the first channel in each type
            for ((_, channels) in sortedGroupedChannels) {
                for ((index, channel) in channels.withIndex()) {
                    if (index == 0) { // Only set header for the first channel in each type
                        when (channel.type) {
                            "School" -> {
                                channel.headerText = if(isCollege)"College" else "School"
                            }
                            else -> {
                                channel.headerText= when (channel.type) {
                                    "Organization" -> "Organization"
                                    "AllTeacher" -> "AllTeacher"
                                    "Grade" -> "Grade"
                                    "BranchAdmins" -> "BranchAdmins"
                                    "House" -> "House"
                                    "Route" -> "Route"
                                    "DayCare" -> "DayCare"
                                    else -> "Other" // Default header for other types
                                }
                            }
                        }
                    }
                    newChannels.add(channel)
                }
            }
        }

        return newChannels
    }

    // Builds the list of distinct channel types, in order of first appearance
    fun getChannelHeaders(dbChannels: ArrayList<Channel>?, isCollege: Boolean): ArrayList<String> {
        val headers = ArrayList<String>()

        if (dbChannels != null) {
            for (channel in dbChannels) {
                // If the type is not already added to headers, add it
                if (!headers.contains(channel.type)) {
                    when {
                        // For colleges, the "School" type is shown as "College"
                        isCollege -> {
                            if (channel.type == "School") {
                                if (!headers.contains("College")) {
                                    headers.add("College") // Add "College" as a header
                                }
                            } else {
                                headers.add(channel.type) // Add the type directly
                            }
                        }
                        // For all cases where `isCollege` is false, just add the channel type directly
                        else -> {
                            headers.add(channel.type)
                        }
                    }
                }
            }
        }

        // Return the generated list of headers
        return headers
    }

    fun getHashMapChannel(dbChannels: ArrayList<Channel>?, isCollege: Boolean): HashMap<String, List<Channel>> {
        val newChannels = HashMap<String, List<Channel>>()
        if( dbChannels != null ) {
            // Group channels by type
            val groupedChannels = LinkedHashMap<String?, ArrayList<Channel>>()

            for (channel in dbChannels) {
                val type = channel.type
                groupedChannels.getOrPut(type) { ArrayList()}.add(channel)
            }

            // Sort the groupedChannels by key (type)
            val sortedGroupedChannels = groupedChannels.toList().sortedBy { type ->
                when (type.first) {
                    "Organization" -> 0
                    "School" -> 1
                    "AllTeacher" -> 2
                    "Grade" -> 3
                    "BranchAdmins" -> 4
                    "House" -> 5
                    "Route" -> 6
                    "DayCare" -> 7
                    else -> Int.MAX_VALUE // Default value for other types
                }
            }

            // Put each sorted group into the map under its header key
            for ((_, channels) in sortedGroupedChannels) {
                for ((index, channel) in channels.withIndex()) {
                    if (index == 0) { // The group's key is decided by its first channel
                        when (channel.type) {
                            "Organization" -> {
                                newChannels["Organization"] = channels
                            }

                            "School" -> {
                                if(isCollege)
                                    newChannels["College"] = channels
                                else
                                    newChannels["School"] = channels
                            }

                            "AllTeacher" -> {
                                newChannels["AllTeacher"] = channels
                            }

                            "Grade" -> {
                                newChannels["Grade"] = channels
                            }

                            "BranchAdmins" -> {
                                newChannels["BranchAdmins"] = channels
                            }
                            "House" -> {
                                newChannels["House"] = channels
                            }
                            "Route" -> {
                                newChannels["Route"] = channels
                            }
                            "DayCare" -> {
                                newChannels["DayCare"] = channels
                            }
                            else -> {
                                newChannels[channel.type] = channels
                            }
                        }
                    }
                }
            }
        }

        return newChannels
    }

    // Method to sort each list in the provided HashMap based on the `isPinned` property
    fun sortChannelsByPinned(channelHashMap: HashMap<String, List<Channel>>): HashMap<String, List<Channel>> {
        // Iterate through each entry in the HashMap
        for ((key, channelList) in channelHashMap) {
            // Cast the list to ArrayList to allow sorting
            val sortedList = channelList as ArrayList<Channel>
            // Sort the channels based on the `isPinned` property (true first)
            sortedList.sortWith { a: Channel, b: Channel -> b.isPinned.compareTo(a.isPinned) }
            Logger.logger("sortChannelsByPinned = ${channelHashMap[key]}")
        }

        // Return the sorted channelHashMap
        return channelHashMap
    }


}
