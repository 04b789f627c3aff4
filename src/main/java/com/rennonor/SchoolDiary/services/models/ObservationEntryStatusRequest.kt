/*
 * Pairs an observation entry id with one EYFSEntry.Status value.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.EYFSEntry

class ObservationEntryStatusRequest(
    val entryId: Long,
    val status: EYFSEntry.Status
)
