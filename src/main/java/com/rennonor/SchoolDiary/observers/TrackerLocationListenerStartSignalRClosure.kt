/*
 * A suspend function object that starts a SignalR hub connection for a TrackerLocationListener and
 * records the result on it. On success it clears the listener's retry count and sets the state to
 * Connected. Any Throwable is logged, reported to Crashlytics and sets the state to Disconnected.
 */
package com.rennonor.SchoolDiary.observers

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.signalr.HubConnection
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrackerLocationListenerStartSignalRClosure(
    private val connection: HubConnection,
    private val listener: TrackerLocationListener
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        Logger.logger(listener.TAG, "startSignalR -> launch:171 before start")
        try {
            Logger.logger(listener.TAG, "startSignalR -> starting")
            // blockingAwait holds the coroutine's thread until start finishes, and a failure is
            // rethrown here and handled in the catch below.
            connection.start().blockingAwait()
            listener.retiresCount = 0
            // The state is written on the main dispatcher in both outcomes.
            withContext(Dispatchers.Main) {
                listener.state = TrackerLocationListenerState.Connected
            }
            Logger.logger(listener.TAG, "startSignalR -> started")
        } catch (e: Throwable) {
            Logger.logger(listener.TAG, "startSignalR -> error")
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            withContext(Dispatchers.Main) {
                listener.state = TrackerLocationListenerState.Disconnected
            }
        }
        Logger.logger(listener.TAG, "startSignalR -> launch:171 after start")
    }
}
