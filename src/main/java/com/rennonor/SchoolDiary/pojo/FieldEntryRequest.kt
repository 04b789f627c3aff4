/*
 * Builds a request that carries field entries under a single header, together with a timestamp and
 * optionally child IDs. Each setFieldEntries overload replaces the header list with one new
 * header, so only the latest call's fields survive.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable
import java.util.ArrayList

class FieldEntryRequest : Serializable {
    companion object {
        /**
         * Pins the serialization version used by Java serialization.
         */
        private const val serialVersionUID = 1L
    }
    var child: Child? = null
    var childIds: ArrayList<Long>? = null
    var timeStamp: String? = null
    var headers = ArrayList<DayCareBase.Header>()

    fun setFieldEntries(fields: ArrayList<FieldEntry>, headerKey: String, timestamp: String, childIds: ArrayList<Long>) {
        this.timeStamp = timestamp
        this.childIds = childIds;
        // Assigning a new list drops any earlier headers, so exactly one header remains.
        headers = ArrayList()
        val header = DayCareBase.Header()

        header.key = headerKey
        header.fields = fields

        headers.add(header)
    }

    /**
     * Leaves childIds untouched, so a value set by an earlier call stays in place.
     */
    fun setFieldEntries(fields: ArrayList<FieldEntry>, headerKey: String, timestamp: String) {
        this.timeStamp = timestamp
        headers = ArrayList()
        val header = DayCareBase.Header()

        header.key = headerKey
        header.fields = fields
        headers.add(header)
    }

    // childId is accepted but not stored
    fun setFieldEntries(fields: ArrayList<FieldEntry>, headerKey: String, childId: Long, timestamp: String) {
        this.timeStamp = timestamp
        headers = ArrayList()
        val header = DayCareBase.Header()

        header.key = headerKey
        header.fields = fields
        headers.add(header)
    }
}
