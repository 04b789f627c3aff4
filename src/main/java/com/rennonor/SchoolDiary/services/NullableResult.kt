/*
 * Adapts a Retrofit Call to a suspend function that ends in one of three NullableResult cases: Ok
 * for a 2xx response, Error for any other HTTP status, and Exception when the call fails without a
 * response.
 */
package com.rennonor.SchoolDiary.services

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import kotlin.coroutines.resume

/** Like Result, for calls whose successful response may have no body (Call<Void>, 204). */
sealed class NullableResult<out T> {

    /**
     * value is nullable so that an empty body still counts as Ok: a 204 gives Ok(null, raw), while
     * a 200 with a body gives Ok(body, raw).
     */
    class Ok<out T>(val value: T?, val response: Response) : NullableResult<T>() {
        override fun toString() = "NullableResult.Ok{value=$value, response=$response}"
    }

    class Error(val exception: HttpException, val response: Response) : NullableResult<Nothing>() {
        override fun toString() = "NullableResult.Error{exception=$exception}"
    }

    class Exception(val exception: Throwable) : NullableResult<Nothing>() {
        override fun toString() = "NullableResult.Exception{$exception}"
    }
}

/**
 * Enqueue runs first and the cancellation hook second, so cancelling the coroutine cancels the
 * in-flight call; a failure that arrives after cancellation is dropped instead of resuming.
 */
suspend fun <T> Call<T>.awaitResultNullable(): NullableResult<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            continuation.resume(
                if (response.isSuccessful) NullableResult.Ok(response.body(), response.raw())
                else NullableResult.Error(HttpException(response), response.raw())
            )
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!continuation.isCancelled) continuation.resume(NullableResult.Exception(t))
        }
    })
    continuation.invokeOnCancellation { cancel() }
}
