/*
 * Keeps a SignalR hub connection open while a lifecycle owner is started, and turns hub messages
 * into callbacks. Lifecycle events call start, stop and destroy. startSignalR builds a new
 * connection, registers handlers for three hub methods and an onClosed reconnect handler, then
 * passes the connection and this listener to TrackerLocationListenerStartSignalRClosure on the IO
 * dispatcher. Every state assignment goes through one setter that notifies onStateChangedCallback.
 * Other coroutines run on Main under one SupervisorJob, so destroy can cancel pending work in a
 * single call.
 */
package com.rennonor.SchoolDiary.observers

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.signalr.Action1
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import com.microsoft.signalr.OnClosedCallback
import com.rennonor.SchoolDiary.services.models.MapData
import com.rennonor.SchoolDiary.services.models.TrackerDeviceLocationUpdateResponse
import com.rennonor.SchoolDiary.services.models.TripUpdateResponse
import com.rennonor.SchoolDiary.util.Logger
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TrackerLocationListener(val lifecycle: Lifecycle, private val signalRRootUrl: String) : ITrackerLocationListener, CoroutineScope, LifecycleObserver {
    var connectionId: String? = null
    internal var mHubConnection: HubConnection? = null
    val TAG = "TrackerLocationListener3"
    /**
     * Under a SupervisorJob, one failing child coroutine does not cancel its siblings.
     */
    val sJob = SupervisorJob()
    /**
     * Counts reconnect attempts since the last start and sets the reconnect backoff.
     */
    internal var retiresCount = 0
    override var state: TrackerLocationListenerState = TrackerLocationListenerState.Disconnected
        set(value) {
            // The callback fires on every assignment, even when the new value equals the old one.
            field = value
            onStateChangedCallback?.invoke(field)
        }
    override var onConnectionIdChangedCallback: ((String) -> Unit)? = null
    override var onTrackerUpdateCallback: ((TrackerDeviceLocationUpdateResponse) -> Unit)? = null
    override var onRouteUpdateCallback: ((TripUpdateResponse) -> Unit)? = null
    override var onUpdateCallback: ((MapData) -> Unit)? = null
    override var onStateChangedCallback: ((TrackerLocationListenerState) -> Unit)? = null
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    val status: HubConnectionState?
        get() = mHubConnection?.connectionState

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    override fun start() {
        retiresCount = 0
        if (mHubConnection != null) {
            // Assigning state to itself re-sends the current state to onStateChangedCallback, so
            // observers catch up when a connection already exists.
            state = state
        }
        try {
            Logger.logger(TAG,"start before launch")
            launch {
                Logger.logger(TAG,"before startSignalR()")
                startSignalR()
                Logger.logger(TAG,"after startSignalR()")
            }
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.d("TrackerLocationListener", "exception2="+e.message)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun stop() {
        launch {
            Logger.logger(TAG,"before stopSignalR()")
            stopSignalR()
            Logger.logger(TAG,"after stopSignalR()")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Logger.logger(TAG,"before sJob.cancelChildren()")
        // Cancels running children, including a pending reconnect delay, but leaves sJob active so
        // a later start can still launch.
        sJob.cancelChildren()
        Logger.logger(TAG,"after sJob.cancelChildren()")
    }

    fun startSignalR() {
        // An already connected hub is left alone, and no state change is reported.
        if (mHubConnection?.connectionState == HubConnectionState.CONNECTED) {
            Logger.logger(TAG,"mHubConnection already connected")
            return
        }
        Logger.logger( "SignalR url: $signalRRootUrl")
        state = TrackerLocationListenerState.Connecting
        // A new connection is built on each call, so handlers are never registered twice on one
        // connection.
        mHubConnection = HubConnectionBuilder.create(signalRRootUrl).build()
        mHubConnection?.apply {
            on("myConnectionId",
                    Action1<String> { s ->
                        Logger.logger("Connection id updated: $s")
                        onConnectionIdChangedCallback?.invoke(s)
                    }, String::class.java)
            on("updateDeviceLocation",
                    Action1<TrackerDeviceLocationUpdateResponse> { response ->
                        onTrackerUpdateCallback?.invoke(response)
                        // Both response types are passed to onUpdateCallback, which takes MapData,
                        // so each of them is a MapData.
                        onUpdateCallback?.invoke(response)
                    }, TrackerDeviceLocationUpdateResponse::class.java)
            on("updateLocation",
                    Action1<TripUpdateResponse> { response ->
                        onRouteUpdateCallback?.invoke(response)
                        onUpdateCallback?.invoke(response)
                    }, TripUpdateResponse::class.java)
            onClosed(OnClosedCallback {
                Logger.logger(TAG,"onClosed")
                // Moves the close handling onto this scope's Main dispatcher and ties it to sJob.
                launch {
                    state = TrackerLocationListenerState.Disconnected
                    Logger.logger(TAG,"onClosed:150")
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        Logger.logger(TAG,"onClosed:150= stoping")
                        // state was just set to Disconnected, so stopSignalR returns at once here
                        // and mHubConnection stays set. The check before reconnecting then depends
                        // on its DISCONNECTED state.
                        stopSignalR()
                        // Reconnect after a delay that grows with each retry, capped at 7 seconds
                        val delayTime = min(retiresCount + 3, 7) * 1000L
                        delay(delayTime)
                        // The check runs again because the owner may have stopped during the
                        // delay.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            if (mHubConnection == null || mHubConnection?.connectionState == HubConnectionState.DISCONNECTED) {
                                Logger.logger(TAG,"onClosed:151")
                                retiresCount++
                                Logger.logger(TAG,"onClosed:152 retiresCount = $retiresCount")
                                startSignalR()
                            }
                        }
                    }
                }

            })

            launch(Dispatchers.IO, block = TrackerLocationListenerStartSignalRClosure(this@apply, this@TrackerLocationListener))
        }
    }

    fun stopSignalR() {
        Logger.logger(TAG,"stopSignalR:204")
        // When already disconnected, the call is a no-op, so repeated stops neither touch the
        // connection nor notify observers.
        if( state == TrackerLocationListenerState.Disconnected ) {
            return
        }
        Logger.logger(TAG,"stopSignalR before mHubConnection?.stop()")
        mHubConnection?.stop()
        // Clearing the field makes the next connectionState check see null and build a new
        // connection.
        mHubConnection = null
        state = TrackerLocationListenerState.Disconnected
        Logger.logger(TAG,"stopSignalR after mHubConnection?.stop()")
    }
}
