/*
 * Callback base that dispatches a NullableResult to one of three overridable handlers. Each
 * handler does nothing by default, so subclasses override only the cases they need.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.NullableResult
import okhttp3.Response
import retrofit2.HttpException

abstract class NullableRetrofitCallResponse<T> {
    var forUserId = 0L

    fun generate(forUserId: Long, result: NullableResult<T>) {
        // Stored before dispatch so the chosen handler can read which user this result belongs to.
        this.forUserId = forUserId

        when (result) {
            is NullableResult.Ok<T> -> ok(result.value, result.response)
            is NullableResult.Error -> error(result.exception, result.response)
            is NullableResult.Exception -> exception(result.exception)
        }
    }

    open fun ok(value: T?, response: Response) {}

    open fun error(exception: HttpException, response: Response) {}

    open fun exception(exception: Throwable) {}
}
