/*
 * Connects the daycare REST service to the local daycare and media query stores. Network calls
 * come from a service built by Retrofit and are awaited in a coroutine. On success, the group data
 * they return is written to the local tables before a callback or return value reports the
 * outcome. Posting follows one shared path: send a FieldEntryRequest, apply any updatedGroups to
 * the group-children records, then match insertedGroups to the request's fields by header key and
 * group reference id, and store the new groups and their entries locally. postPhotos adds two
 * steps: it base64-encodes image files into the request before sending, and after the upload it
 * renames local copies and records the uploaded media. The read methods turn stored FieldEntry
 * rows into food, photo and activity models by grouping them by groupId and picking values by
 * field key.
 */
package com.rennonor.SchoolDiary.tasks

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.datalayer.DaycareQueries
import com.rennonor.SchoolDiary.datalayer.MediaQueries
import com.rennonor.SchoolDiary.models.DayCareActivityModel
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.DayCare
import com.rennonor.SchoolDiary.pojo.DayCareActivities
import com.rennonor.SchoolDiary.pojo.DayCareFood
import com.rennonor.SchoolDiary.pojo.DaycareFieldsGroupResponse
import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest
import com.rennonor.SchoolDiary.pojo.DaycarePhotos
import com.rennonor.SchoolDiary.pojo.DaycareRatings
import com.rennonor.SchoolDiary.pojo.FieldEntry
import com.rennonor.SchoolDiary.pojo.FieldEntryRequest
import com.rennonor.SchoolDiary.services.DaycareService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.DaycareActivitiesGroupResponse
import com.rennonor.SchoolDiary.services.response.RetrofitResponse
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.DateUtils
import com.rennonor.SchoolDiary.util.FileUtils
import com.rennonor.SchoolDiary.util.Logger
import com.rennonor.SchoolDiary.util.StorageUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

/**
 * Holds no data state of its own apart from the onGetFieldEntries callback; every read and write
 * goes through the injected query objects, and callback-style methods launch on GlobalScope, so
 * they are not cancelled with any caller scope.
 */
class DaycareTask(val daycareQueries: DaycareQueries, val mediaQueries: MediaQueries, val retrofit: Retrofit) {
    /**
     * The service proxy is created once per instance from the injected Retrofit.
     */
    val daycareService: DaycareService = retrofit.create(DaycareService::class.java)
    /**
     * Must be set before fetchFieldEntriesForChild runs. The arguments are (isError, result,
     * message), and the shown code always passes a null message. If the callback is null, the
     * fetched result is dropped.
     */
    var onGetFieldEntries: ((Boolean, DayCare?, String?) -> Unit)? = null

    fun fetchFieldEntriesForChild(dateTime: Calendar, childId: Long, forUserId: Long) {
        // The call object is built here but only executed inside the coroutine below; the dateTime
        // parameter takes no part in the request.
        val daycareFieldEntriesCall = daycareService.getFieldEntriesForChild(forUserId, 1, 1, 1, childId)

        GlobalScope.launch(Dispatchers.Main) {
            // Every non-Ok result maps to (true, null, null), so the callback cannot tell one kind
            // of failure from another.
            when (val result = daycareFieldEntriesCall.awaitResult()) {
                is Result.Ok -> {
                    // Fetched entries are handed to the callback only and are not written to the
                    // local store.
                    onGetFieldEntries?.invoke(false, result.value, null)
                }
                else -> {
                    onGetFieldEntries?.invoke(true, null, null)
                }
            }
        }
    }

    /**
     * A null groupId posts through the overload without a group id; a non-null groupId selects the
     * overload that takes one.
     */
    fun postFieldEntries(fieldEntryRequest: FieldEntryRequest, forUserId: Long, groupId: Long? = null, onComplete: ((RetrofitResponse<DaycareFieldsGroupResponse, String>) -> Unit)? = null) {
        postOrSplitFieldEntries(fieldEntryRequest, forUserId, groupId, onComplete, splitEntry = false)
    }

    /**
     * groupId comes before forUserId here, the reverse of postFieldEntries, so callers must watch
     * the argument order; splitting always needs a group id.
     */
    fun splitFieldEntries(fieldEntryRequest: FieldEntryRequest, groupId: Long, forUserId: Long, onComplete: ((RetrofitResponse<DaycareFieldsGroupResponse, String>) -> Unit)? = null) {
        postOrSplitFieldEntries(fieldEntryRequest, forUserId, groupId, onComplete, splitEntry = true)
    }

    private fun postOrSplitFieldEntries(fieldEntryRequest: FieldEntryRequest, forUserId: Long, groupId: Long? = null, onComplete: ((RetrofitResponse<DaycareFieldsGroupResponse, String>) -> Unit)? = null, splitEntry: Boolean) {
        val entryCall = if (splitEntry)
            // The split path uses the group id unconditionally, which is why splitFieldEntries
            // takes a non-null one.
            daycareService.splitFieldEntriesForChild(forUserId, fieldEntryRequest, groupId!!)
        else {
            if (groupId == null)
                daycareService.postFieldEntriesForChild(forUserId, fieldEntryRequest)
            else daycareService.postFieldEntriesForChild(forUserId, fieldEntryRequest, groupId)
        }

        // Runs on the main dispatcher, so onComplete is invoked on the main thread after the
        // awaited call resumes.
        GlobalScope.launch(Dispatchers.Main) {
            val result = entryCall.awaitResult()
            Logger.logger("PostResult## = " + "$result")
            when (result) {
                is Result.Ok -> {
                    Logger.logger("PostResult** =" + Gson().toJson(result.value))

                    // Each updated group's child list from the response is written locally before
                    // the new groups are handled.
                    val updatedGroups = result.value.updatedGroups
                    updatedGroups?.forEach {
                        daycareQueries.updateGroupChildren(forUserId, it.groupId, it.childIds)
                    }

                    // Only the first header of the request is matched and stored locally; if the
                    // request has no headers, only updatedGroups are applied.
                    val headerKey = fieldEntryRequest.headers.firstOrNull()?.key
                    if (headerKey != null) {
                        val fields = fieldEntryRequest.headers.first().fields
                        // For example, fields with groupReferenceId 0, 0 and 1 form two groups,
                        // and each group is stored only if insertedGroups has an entry with the
                        // same header key and that reference id.
                        val group = fields.groupBy { it.groupReferenceId }
                        for (g in group) {
                            val localGroupId = result.value.insertedGroups?.firstOrNull { it.headerKey == headerKey && it.groupReferenceId.toLong() == g.key }?.groupId

                            val groupFieldEntries = ArrayList(g.value)
                            if (localGroupId != null) {
                                Logger.logger("groupId_POST =" + localGroupId)

                                // The two-argument updateGroupChildren runs before the request's
                                // childIds are added for the same group id, so this order is kept
                                // when changing the sequence.
                                daycareQueries.updateGroupChildren(forUserId, localGroupId)
                                // childIds and timeStamp are force-unwrapped, so any request that
                                // reaches a matched group must have both set.
                                daycareQueries.addInsertedGroups(forUserId, localGroupId, fieldEntryRequest.childIds!!)
                                daycareQueries.addGroupFieldEntries(forUserId, localGroupId, headerKey, groupFieldEntries, fieldEntryRequest.timeStamp!!)
                            }
                        }
                    }

                    // onComplete fires only after all local writes, so a caller that reads the
                    // local store inside the callback sees the new groups.
                    onComplete?.invoke(RetrofitResponse(true, result.value, "ok"))
                }
                else ->
                    onComplete?.invoke(RetrofitResponse(false, null, "error"))

            }
        }
    }

    /**
     * Suspends in the caller's context and returns the raw result, so the caller decides how to
     * report failure; on a non-Ok result nothing is written locally.
     */
    suspend fun postPhotos(forUserId: Long, childIds: ArrayList<Long>, files: ArrayList<String>, headers: ArrayList<String>, dateTime: Calendar): Result<DaycareFieldsGroupResponse> {
        // For example, headers ["nap", "play"] give the caption "#nap, #play".
        val caption = TextUtils.join(", ", headers.map { "#$it" })
        // One media field is built per encoded file; getMedia stops at the first unreadable file,
        // so the request may carry fewer media fields than there are paths.
        val fieldEntries = ArrayList(getMedia(files).map { FieldEntry.getMediaField("a5ghe8", 0, dateTime, it) })
        // The caption goes in as one more field after the media fields, in the same request.
        fieldEntries.add(FieldEntry.getField("m3wd4r", caption, 0, dateTime))
        val fieldEntryRequest = FieldEntryRequest()
        fieldEntryRequest.setFieldEntries(fieldEntries, "m97ekj", DateUtils.getDaycareDate(dateTime), childIds)

        Logger.logger("fieldEntryRequest = " + Gson().toJson(fieldEntryRequest))

        val entryCall = daycareService.postFieldEntriesForChild(forUserId, fieldEntryRequest)

        val result = entryCall.awaitResult()
        if (result is Result.Ok) {
            Logger.logger("PostResult** =" + Gson().toJson(result.value))

            val updatedGroups = result.value.updatedGroups
            updatedGroups?.forEach {
                daycareQueries.updateGroupChildren(forUserId, it.groupId, it.childIds)
            }

            val headerKey = fieldEntryRequest.headers.firstOrNull()?.key
            if (headerKey != null) {
                val fields = fieldEntryRequest.headers.first().fields
                val group = fields.groupBy { it.groupReferenceId }
                for (g in group) {
                    val localGroupId = result.value.insertedGroups?.firstOrNull { it.headerKey == headerKey && it.groupReferenceId.toLong() == g.key }?.groupId

                    val groupFieldEntries = ArrayList(g.value)

                    val insertedMedia = result.value.media
                    // This block sits inside the per-group loop, so it runs once for each group,
                    // and only media whose referenceId matches a field of the current group are
                    // applied.
                    if (insertedMedia?.isNotEmpty() == true) {
                        val mediaFilePath = StorageUtil.getExternalFilesDir().path
                        val mediaArrayList = ArrayList<DaycareMediaRequest>()
                        insertedMedia.forEach { media ->
                            val field = groupFieldEntries.firstOrNull { it.media?.referenceId != null && it.media?.referenceId == media.referenceId }
                            if (field != null) {
                                field.media.url = media.url
                                field.media.fileName = media.fileName
                                field.media.mimeType = media.mimeType
                                field.media.thumbUrl = media.thumbUrl

                                // fileName was overwritten just above, so the local file looked up
                                // here is the one named in the server response.
                                val f = File("$mediaFilePath/School Diary/Media/School Diary Images/" + field.media.fileName)

                                Logger.logger("filePath = " + f.path)
                                // Only media whose local file exists are renamed and collected for
                                // the static media record.
                                if (f.exists()) {
                                    // The local copy is renamed after the file name of the uploaded URL
                                    val urlFile = File(media.url)
                                    // File(media.url).name keeps only the last path segment; for
                                    // example, a url ending "/up/abc.jpg" yields "abc.jpg" in the
                                    // same images folder.
                                    val r = File("$mediaFilePath/School Diary/Media/School Diary Images/" + urlFile.name)

                                    Logger.logger("renamedFilePath = " + r.path)

                                    // The media entry is added to the list after this call
                                    // whatever renameTo returns.
                                    f.renameTo(r)

                                    mediaArrayList.add(media)
                                }
                            }
                        }

                        if (mediaArrayList.isNotEmpty()) {
                            // Shadows the dateTime parameter, so the static media record uses the
                            // current time in the device's default zone, not the entry date.
                            val dateTime = Calendar.getInstance()
                            dateTime.timeZone = TimeZone.getDefault()
                            mediaQueries.addDaycarePhotosInStaticMedia(forUserId, "fieldEntryAttachment", dateTime, *mediaArrayList.toTypedArray())
                        }
                    }

                    // Same group bookkeeping as postOrSplitFieldEntries, done after the media
                    // fields have been updated with the server's urls and names.
                    if (localGroupId != null) {
                        Logger.logger("groupId_POST =" + localGroupId)

                        daycareQueries.updateGroupChildren(forUserId, localGroupId)
                        daycareQueries.addInsertedGroups(forUserId, localGroupId, fieldEntryRequest.childIds!!)

                        daycareQueries.addGroupFieldEntries(forUserId, localGroupId, headerKey, groupFieldEntries, fieldEntryRequest.timeStamp!!)
                    }
                }
            }
        }
        return result
    }

    fun getChildIdsFromGroup(forUserId: Long, groupId: Long): ArrayList<Long> {
        return daycareQueries.getChildIdsFromGroup(forUserId, groupId)
    }

    /**
     * Entry order inside each group is kept, but a HashMap is returned, so groups come back in no
     * defined order. For example, entries with groupIds 5, 5, 7 give {5: [a, b], 7: [c]}.
     */
    fun groupByGroupId(fields: ArrayList<FieldEntry>): HashMap<Long, ArrayList<FieldEntry>> {
        val groups = HashMap<Long, ArrayList<FieldEntry>>()
        val collectList = fields.groupBy { it.groupId }
        for (it in collectList)
            groups[it.key] = ArrayList(it.value)

        return groups
    }

    fun deleteGroup(forUserId: Long, groupId: Long, childId: Long?, onComplete: ((RetrofitResponse<Unit, String>) -> Unit)? = null) {
        // childId may be null and is passed through to the service unchanged.
        val deleteCall = daycareService.deleteGroup(forUserId, groupId, childId)
        GlobalScope.launch(Dispatchers.Main) {
            val result = deleteCall.awaitResult()
            if (result is Result.Ok) {
                // A successful delete may still change other groups' child lists, which are
                // applied locally before the callback.
                val updatedGroups = result.value.updatedGroups
                updatedGroups?.forEach {
                    daycareQueries.updateGroupChildren(forUserId, it.groupId, it.childIds)
                }

                // The success response carries no body and no message.
                onComplete?.invoke(RetrofitResponse(true, null, null))
            } else
                onComplete?.invoke(RetrofitResponse(false, null, "error"))
        }
    }

    fun hasFilledHeader(forUserId: Long, childId: Long, time: String, vararg headerKeys: String): Boolean {
        return daycareQueries.hasFilledHeader(forUserId, childId, time, *headerKeys)
    }

    fun getAllFieldEntries(forUserId: Long, headerKey: String, timestamp: String, defaultChildId: Long): ArrayList<DayCareFood> {
        return getFieldEntries(forUserId, headerKey, timestamp, defaultChildId, false)
    }

    fun getPreFilledFoodItems(forUserId: Long, headerKey: String, timestamp: String, defaultChildId: Long): ArrayList<DayCareFood> {
        return getFieldEntries(forUserId, headerKey, timestamp, defaultChildId, true)
    }

    /**
     * isPreFilled picks which query supplies the rows. The header key then decides which field
     * keys fill which food properties. An unrecognised header key still runs the query but returns
     * an empty list.
     */
    private fun getFieldEntries(forUserId: Long, headerKey: String, time: String, childId: Long, isPreFilled: Boolean): ArrayList<DayCareFood> {
        val fields: ArrayList<FieldEntry>
        if (isPreFilled)
            fields = daycareQueries.getPreFilledItems(forUserId, headerKey, time, childId)
        else fields = daycareQueries.getAllFieldEntries(forUserId, headerKey, time, childId, false)

        when (headerKey) {
            "3g1wg5" -> {
                // Positional arguments go in the order timeKey, nameKey, unitKey, quantityKey.
                return getPreFilledFoodItems(fields, "6f3sw1", "r1wnns", "jure3k", "q34b7m")
            }
            "efh2t5" -> {
                return getPreFilledFoodItems(fields, "5hfds2", "wwf3r2", "gee23r", "q22rht")
            }
            "swk1l3" -> {
                // Naming quantityKey skips nameKey and unitKey, so those stay null and name and
                // unit are left unset on every item.
                return getPreFilledFoodItems(fields, "sbcx2a", quantityKey = "gr4j3u")
            }
            "vf3h9q" -> {
                return getPreFilledFoodItems(fields, "gjy6kd", "rbs68m", quantityKey = "tsq30k")
            }
            "bgd33q" -> {
                return getPreFilledFoodItems(fields, "fbwj5p", quantityKey = "4gbc58")
            }
            "cb26j9" -> {
                return getPreFilledFoodItems(fields, "dw33fb", "yfa3z1", quantityKey = "dbhw43")
            }
            "dc22gh" -> {
                return getPreFilledFoodItems(fields, "3srw4g", "4gh6ui", "e45tbn", "wss23g")
            }
            "wq3vto" -> {
                return getPreFilledFoodItems(fields, "wdd35n", "qq28nr", "bnd4g2", "d5g2f6")
            }
            "ee21ui" -> {
                return getPreFilledFoodItems(fields, "weg55jn", "vfs32n", "wqnn53h", "ff43jo")
            }
        }
        return ArrayList()
    }

    /**
     * Each groupId becomes one DayCareFood, and for each key the first entry with that key wins. A
     * null key or a missing entry leaves the property null. Item order follows the HashMap from
     * groupByGroupId.
     */
    private fun getPreFilledFoodItems(fieldEntries: ArrayList<FieldEntry>, timeKey: String? = null, nameKey: String? = null, unitKey: String? = null, quantityKey: String? = null): ArrayList<DayCareFood> {
        val group = groupByGroupId(fieldEntries)
        val foodItems = group.map {
            val dayCareFood = DayCareFood()
            nameKey?.let { k ->
                dayCareFood.name = it.value.firstOrNull { it.key == k }?.value
            }
            unitKey?.let { k ->
                dayCareFood.unit = it.value.firstOrNull { it.key == k }?.value
            }
            quantityKey?.let { k ->
                dayCareFood.quantity = it.value.firstOrNull { it.key == k }?.value
            }
            timeKey?.let { k ->
                dayCareFood.timestamp = it.value.firstOrNull { it.key == k }?.value
            }
            dayCareFood.groupId = it.key
            dayCareFood
        }
        return ArrayList(foodItems)
    }

    fun deleteAllFieldEntriesForChild(forUserId: Long, childId: Long, timestamp: String) {
        daycareQueries.deleteAllFieldEntriesForChild(forUserId, childId, timestamp)
    }

    /**
     * Each file is read fully into memory and encoded. Its position i in filepaths is passed as
     * the first DaycareMediaRequest argument. An IOException on any file ends the loop and returns
     * only the files encoded before it.
     */
    fun getMedia(filepaths: ArrayList<String>): ArrayList<DaycareMediaRequest> {
        val mediaRequest = ArrayList<DaycareMediaRequest>()
        try {
            Logger.logger("filepaths.size = " + filepaths.size)
            for (i in filepaths.indices) {
                val filePath = filepaths[i]
                Logger.logger("filePath= " + Gson().toJson(filePath))
                val fileName = getFileNameOnly(filePath)
                Logger.logger("fileName = $fileName")
                // The stream is opened before the inner try, and the inner finally closes it once
                // reading ends, whether reading succeeds or throws.
                val fin = FileInputStream(filePath)
                val baos = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                try {
                    var len: Int = fin.read(buffer)
                    while (len != -1) {
                        baos.write(buffer, 0, len)
                        len = fin.read(buffer)
                    }
                } finally {
                    fin.close()
                }
                // Base64.DEFAULT wraps its output with line breaks, so the payload is multi-line
                // text.
                val fileContentInBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                val mime = "image/jpg"
                val extension = FileUtils.getFileExtension(filePath)
                val media = DaycareMediaRequest(i, fileName, mime, fileContentInBase64)
                mediaRequest.add(media)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        return mediaRequest
    }

    private fun getFileNameOnly(filePath: String): String {
        // With no slash, lastIndexOf gives -1 and the index becomes 0, so the whole string is
        // returned; "/a/b.jpg" gives "b.jpg".
        val index = filePath.lastIndexOf("/") + 1
        return filePath.substring(index)
    }

    fun getMediaFieldEntries(forUserId: Long, headerKey: String, timestamp: String, childId: Long): ArrayList<DaycarePhotos> {
        val picturesList = daycareQueries.getAllFieldEntries(forUserId, headerKey, timestamp, childId, true)
        Logger.logger("fields = " + picturesList.toJson())

        // Each group becomes one DaycarePhotos, with its caption and the group's media entries
        // whose media is non-null.
        val groupEntries = picturesList.groupBy { it.groupId }
        val dayCarePictures = ArrayList(groupEntries.map {
            val caption = it.value.firstOrNull { it.key == "m3wd4r" }?.value
            val mediaList = it.value.filter { it.key == "a5ghe8" && it.media != null }.map {
                DaycareMediaRequest(
                        fileName = it.media.fileName,
                        mimeType = it.media.mimeType,
                        thumbUrl = it.media.thumbUrl,
                        url = it.media.url)
            }
            return@map DaycarePhotos(it.key, caption, ArrayList(mediaList))
        })

        return ArrayList(dayCarePictures)
    }

    fun getActivitiesFieldEntries(forUserId: Long, headerKey: String, timestamp: String, childId: Long): ArrayList<DayCareActivities> {
        // Reads entries under a fixed header key, then fetches the children of all distinct group
        // ids in one query.
        val fields = daycareQueries.getAllFieldEntries(forUserId, "s9d7za", timestamp, childId, false)
        val groupIds = fields.map { it.groupId }.distinct().toTypedArray()
        val map = daycareQueries.getGroupChildren(forUserId, groupIds)
        Logger.logger("fields = " + fields.toJson())
        val group = fields.groupBy { it.groupId }
        val activities = group.map {
            val activity = it.value.firstOrNull { it.key == "tr1hf5" }?.value
            // Splitting on ", " reverses a join with the same separator; a missing entry leaves
            // emojis null.
            val emojis = it.value.firstOrNull { it.key == "a43dfe" }?.value?.split(", ")
            // Groups with no entry in the children map get an empty string instead of a child
            // list.
            val groupChildren = if (map.containsKey(it.key)) TextUtils.join(", ", map[it.key]!!) else ""
            return@map DayCareActivities(activity, emojis, groupChildren, it.key)
        }
        // Sorted by groupId, largest first; for example, groups 4, 12 and 9 come out as 12, 9, 4.
        val sortedActivities = activities.sortedByDescending { it.groupId }
        val activitiesFieldEntries = ArrayList(sortedActivities)
        Logger.logger("Activities group = " + activitiesFieldEntries.toJson())
        return activitiesFieldEntries
    }

    fun getActivities(forUserId: Long, onComplete: ((RetrofitResponse<Array<DaycareActivitiesGroupResponse>, String>) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.Main) {
            // The call is created inside the coroutine, so nothing is sent until the launch runs.
            val activitiesCall = daycareService.getActivities(forUserId)
            val result = activitiesCall.awaitResult()
            if (result is Result.Ok) {
                Logger.logger("Data received +++++" + result.value.toJson())
                val userPref = UserPreferenceManager.forUser(forUserId)
                // The fetched activity groups are cached in the per-user preferences before the
                // callback runs, so the callback can read them back.
                userPref.daycareActivities = ArrayList(result.value.toList())
                onComplete?.invoke(RetrofitResponse(true, result.value, "ok"))
            } else
                onComplete?.invoke(RetrofitResponse(false, null, "error"))
        }
    }

    fun getChildAgeInMonths(forUserId: Long, childId: Long): Int {
        return daycareQueries.getChildAgeInMonths(forUserId, childId)
    }

    /**
     * coroutineScope only wraps one synchronous query, which runs on whatever dispatcher the
     * caller uses.
     */
    suspend fun getChildrenByAgeGroupsAsync(forUserId: Long, ageGroups: Array<DayCareActivityModel.DayCareActivityGroup>): Map<String, List<Child>> = coroutineScope {
        daycareQueries.getChildrenList(forUserId, ageGroups)
    }

    suspend fun postMultipleRatings(forUserId: Long, dayCareRatings: DaycareRatings, childId: Long): Boolean {
        var isSuccessful = false

        val call = daycareService.postMultipleRatings(forUserId, dayCareRatings, childId)
        // The nullable await lets a response with an empty body still count as success; any other
        // result returns false.
        val result = call.awaitResultNullable()

        if (result is NullableResult.Ok) {
            isSuccessful = true
        }

        return isSuccessful
    }
}
