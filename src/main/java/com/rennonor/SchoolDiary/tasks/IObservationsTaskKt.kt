/*
 * Non-suspending observation actions that take an optional onComplete string.
 */
package com.rennonor.SchoolDiary.tasks

interface IObservationsTaskKt {

    fun deleteObservation(forUserId: Long, entryId: Long, onComplete: String?)

    fun postCompletedObservations(forUserId: Long, entryId: Long, onComplete: String?)
}
