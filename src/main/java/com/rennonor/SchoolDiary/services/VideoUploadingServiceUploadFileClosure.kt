/*
 * Body of a suspend lambda run for VideoUploadingService. It uploads one video through the
 * service's videoUploadTask and stores the Boolean outcome in the shared AtomicReference. It then
 * swaps the ongoing progress notification for a completion or failure notice, stops the service,
 * and deletes the file at service.filePath.
 */
package com.rennonor.SchoolDiary.services

import androidx.core.app.NotificationManagerCompat
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.Logger
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class VideoUploadingServiceUploadFileClosure(
    private val service: VideoUploadingService,
    private val result: AtomicReference<Boolean?>,
    private val userID: Long,
    private val videoUrl: File,
    private val message: ChannelMessage
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // async followed at once by await still waits for the upload, so the branch below always
        // sees the value set here.
        scope.async {
            result.set(service.videoUploadTask.uploadVideoToTheServer(userID, videoUrl, message))
            Logger.logger("videoUploadTask result = ${result.get()}")
            Logger.logger("videoUploadTask result = ${videoUrl.path}")
        }.await()
        // A null result, meaning it was never set, takes the failure branch just as false does.
        if (result.get() == true) {
            with(NotificationManagerCompat.from(service)) {
                service.builder.setContentTitle("Video upload complete.").setOngoing(false)
                    .setProgress(0, 0, false)
                // Reusing notification id 24 replaces the progress notification instead of adding
                // a second one; setProgress(0, 0, false) hides the bar.
                notify(24, service.builder.build())
                // stopSelf does not end this coroutine, so the file deletion below still runs.
                service.stopSelf()
            }
        } else {
            with(NotificationManagerCompat.from(service)) {
                service.builder.setContentTitle("Sorry. Video uploading failed.").setOngoing(false)
                    .setProgress(0, 0, false).setAutoCancel(true)
                notify(24, service.builder.build())
                service.stopSelf()
            }
        }
        try {
            // Remove the service's local copy once the upload has finished
            val file = File(service.filePath)
            // Deletes service.filePath, which is not necessarily the same file as videoUrl.
            file.delete()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
