/*
 * Carries an entry id and a completion flag, which defaults to true when omitted.
 */
package com.rennonor.SchoolDiary.services.models

class ObservationEntryIsCompletedRequest(
    val entryId: Long,
    val isCompleted: Boolean = true
)
