/*
 * Wraps a Retrofit-built attendance API and turns each call into a Result through awaitResult.
 * Attendance types are fetched without blocking the caller: the request is launched in GlobalScope
 * on the main dispatcher, and the list goes to a callback. That list is then cached per user, but
 * only if the weakly held context is still alive. The period list, period summary and child
 * attendance calls are suspend functions that log the Result and hand it back unchanged, leaving
 * success and failure handling to the caller.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse
import com.rennonor.SchoolDiary.services.AttendanceService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse
import com.rennonor.SchoolDiary.services.models.PeriodResponse
import com.rennonor.SchoolDiary.toJson
import com.rennonor.SchoolDiary.util.Logger
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

class AttendanceServiceTask(val context: WeakReference<Context>, val retrofit: Retrofit) :
    IAttendanceServiceTask {

    /**
     * Builds the Retrofit holder interface that provides the result
     */
    private val attendanceService: AttendanceService =
        retrofit.create(AttendanceService::class.java)

    /**
     * Get list of different types of attendance that
     * is approved at the school
     * example present, absent, leave etc.
     */
    override fun getAttendanceTypes(
        forUserId: Long,
        onComplete: ((ArrayList<AttendanceTypesResponse>) -> Unit)?
    ) {
        // The function returns as soon as this coroutine is launched, before the request finishes.
        // Because the coroutine runs on the main dispatcher, onComplete is invoked on the main
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            val result = attendanceService.getAttendanceTypes(forUserId)
                .awaitResult()
            when (result) {
                is Result.Ok -> {
                    val retResult = result.value
                    // The caller receives the list before it is logged or written to the user's
                    // preferences.
                    onComplete?.invoke(retResult)
                    Logger.logger("AttendanceTypes = ${retResult.toJson()}")
                    // The context is held only weakly, so if it has been collected the types are
                    // still delivered but not saved.
                    context.get()?.let {
                        UserPreferenceManager.forUser(forUserId, it)
                            .attendanceTypesData = retResult
                    }
                }
                else -> {
                    // Any result other than Ok is reported to the callback as an empty list, not
                    // as an error.
                    Logger.logger("AttendanceTypes failed = ${result.toString()}")
                    onComplete?.invoke(ArrayList())
                }
            }
        }
    }

    /**
     * Get Schedule i.e period list for the current date
     */
    override suspend fun getPeriodList(
        forUserId: Long,
        gradeId: Long,
        date: String
    ): Result<ArrayList<PeriodResponse>> {
        // The Result, success or failure, is returned as-is; inspecting it is the caller's job.
        val data = attendanceService.getPeriodList(forUserId, gradeId, date).awaitResult()
        Logger.logger("Data received +++++ ${data.toString()}")
        return data
    }

    /**
     *  Get the all period details and the attendance type taken in the period
     */
    override suspend fun getPeriodSummary(
        forUserId: Long,
        gradeId: Long,
        date: String
    ): Result<AttendanceChildResponse> {
        val data = attendanceService.getPeriodSummary(forUserId, gradeId, date).awaitResult()
        Logger.logger("Data received +++++ ${data.toString()}")
        return data
    }

    /**
     *  Get the attendance details for one period
     */
    override suspend fun getChildAttendance(
        forUserId: Long,
        childId: Long,
        date: String
    ): Result<AttendanceChildResponse> {
        // This call is keyed by childId rather than gradeId, unlike the two calls above.
        val data = attendanceService.getChildAttendance(forUserId, childId, date).awaitResult()
        Logger.logger("Data received +++++ ${data.toString()}")
        return data
    }
}
