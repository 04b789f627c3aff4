/*
 * Downloads a media attachment for a user through a Retrofit `ChannelMediaService` while a
 * progress dialog is shown. It then passes the bytes or an error to a listener. `fetchAttachment`
 * shows the dialog and launches a main-thread coroutine that awaits the call. The coroutine copies
 * the response body into a byte array on the IO dispatcher, then calls the listener back on the
 * main thread. Last, it dismisses the dialog only if the dialog and its activity are still alive.
 */
package com.rennonor.SchoolDiary.async

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast

import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.services.ChannelMediaService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.util.Logger

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


class NewWallTask {

    /**
     * The context is held weakly so the running coroutine does not keep an Activity alive; the
     * listener is held strongly.
     */
    class FetchAttachment(
        private val contextRef: WeakReference<Context>,
        private val userListener: CustomListener.GetRecordedVWeetListener, val url: String, private val forUserId: Long
    ) {
        fun fetchAttachment() {
            val appContext = AppRennonor.getAppContext()
            // The service is built from the app-wide Retrofit instance on every call.
            val channelMediaService = (appContext as AppRennonor)
                .netComponent
                .retrofit
                .create(ChannelMediaService::class.java)
            var progress: ProgressDialog? = null
            val context = contextRef.get()
            if (context != null) {
                progress = ProgressDialog(context)
                // The context must be an Activity; any other Context fails this cast.
                val activity = context as Activity
                // Showing a dialog on a finishing activity can fail, so the dialog is created but
                // left hidden then.
                if (!activity.isFinishing) progress.show()
            }
            // Held weakly so the coroutine does not keep the dialog and its window reachable.
            val progressRef = WeakReference(progress)
            // GlobalScope is not tied to any lifecycle, so the download continues after the
            // activity goes away. Dispatchers.Main keeps the listener calls and Toast on the main
            // thread.
            GlobalScope.launch(Dispatchers.Main) {
                val result =
                    channelMediaService.fetchMediaAttachment(forUserId, url).awaitResult()
                when (result) {
                    is Result.Ok -> {
                        Logger.logger("Server contacted and has file")
                        var response: ByteArray? = null
                        // The blocking stream read runs off the main thread.
                        withContext(Dispatchers.IO) {
                            val inputStream: InputStream =
                            result.value.byteStream()
                            val recordedBytes =
                            ByteArrayOutputStream()
                            try {
                                // read the response body
                                val buffer = ByteArray(1024)
                                var l = 0
                                // read returns the byte count or -1 at end, and only that many
                                // bytes are copied, e.g. a final chunk of 300 bytes writes 300,
                                // not 1024.
                                while (-1 != inputStream.read(buffer).also { l = it }) {
                                    recordedBytes.write(buffer, 0, l)
                                }
                                recordedBytes.flush()
                                recordedBytes.close()
                                inputStream.close()
                                // Set only after the whole body is read. A failure leaves it null,
                                // which leads to onError below.
                                response = recordedBytes.toByteArray()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Logger.logger("File Streaming: $e")
                            } finally {
                                recordedBytes.flush()
                                recordedBytes.close()
                                inputStream.close()
                            }
                        }
                        if (response != null) {
                            Logger.logger("***DATA:" + response!!.size)
                            try {
                                // An exception thrown by onSuccess is caught and turned into
                                // onError, so the listener can receive both calls.
                                userListener.onSuccess(response!!, forUserId)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                userListener.onError()
                            }
                        } else {
                            userListener.onError()
                        }
                    }
                    else -> {
                        // Uses the application context so the message can show even if the
                        // activity is gone.
                        userListener.onError()
                        Toast.makeText(
                            AppRennonor.getAppContext(),
                            AppRennonor.getAppContext().resources.getString
                                (R.string.error_occured_At_server_please_try_again), Toast.LENGTH_SHORT
                        )
                                .show()
                    }
                }
                val dialog = progressRef.get()
                val owner = contextRef.get() as? Activity
                // Runs after either outcome; it is skipped when the dialog was collected or the
                // activity is missing or destroyed.
                if (dialog != null && owner != null && !owner.isDestroyed) dialog.dismiss()
            }
        }
    }

}
