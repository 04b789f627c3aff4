/*
 * Turns Retrofit's callback-based Call into suspending functions. awaitResult folds the outcome
 * into the sealed Result: Ok for a 2xx response with a body, Error for any other status, and
 * Exception for a transport failure or a missing body. awaitResponse returns the retrofit response
 * whatever its status and throws only when the call itself fails. Both enqueue the call, suspend
 * until a callback resumes the continuation, and cancel the HTTP call if the coroutine is
 * cancelled.
 */
package com.rennonor.SchoolDiary.services

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Outcome of a Retrofit call: the body of a successful response, an HTTP error, or a failure to
 * reach the server.
 */
sealed class Result<out T> {

    /**
     * Keeps the raw OkHttp response next to the body, so callers can still read the status or
     * headers.
     */
    class Ok<out T>(val value: T, val response: Response) : Result<T>() {
        override fun toString() = "Result.Ok{value=$value, response=$response}"
    }

    /**
     * Built for any non-2xx status; the HttpException wraps the retrofit response.
     */
    class Error(val exception: HttpException, val response: Response) : Result<Nothing>() {
        override fun toString() = "Result.Error{exception=$exception}"
    }

    /**
     * Inside Result this name hides kotlin.Exception; it holds any Throwable.
     */
    class Exception(val exception: Throwable) : Result<Nothing>() {
        override fun toString() = "Result.Exception{$exception}"
    }
}

/** A successful response without a body gives Result.Exception; see awaitResultNullable. */
suspend fun <T> Call<T>.awaitResult(): Result<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            val body = response.body()
            continuation.resume(
                when {
                    // Status is tested first, so a 404 becomes Error even though its body is null.
                    !response.isSuccessful -> Result.Error(HttpException(response), response.raw())
                    // For example, a 204 reply or a Call<Void> ends here.
                    body == null -> Result.Exception(NullPointerException("Response body is null: $response"))
                    else -> Result.Ok(body, response.raw())
                }
            )
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // After cancel(), Retrofit reports onFailure; the guard avoids resuming a continuation
            // that has already been cancelled.
            if (!continuation.isCancelled) continuation.resume(Result.Exception(t))
        }
    })
    // Cancelling the coroutine also aborts the underlying HTTP call.
    continuation.invokeOnCancellation { cancel() }
}

/** The response whatever its status; throws when the server can't be reached. */
suspend fun <T> Call<T>.awaitResponse(): retrofit2.Response<T> = suspendCancellableCoroutine { continuation ->
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            continuation.resume(response)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            if (!continuation.isCancelled) continuation.resumeWithException(t)
        }
    })
    continuation.invokeOnCancellation { cancel() }
}
