/*
 * Runs as a foreground service that compresses a video and then hands the result to an upload
 * coroutine, showing progress in one notification. onStartCommand reads the paths and message from
 * the intent, builds the shared notification builder and starts a coroutine that calls
 * getCompressedFilePath. That method compresses on an IO coroutine, stores the result in filePath
 * and calls uploadFile, which starts the upload closure. All coroutines run in this service's
 * scope (main dispatcher plus sJob), so onDestroy cancels any still running. Every notification
 * uses id 23, so each update replaces the foreground notification.
 */
package com.rennonor.SchoolDiary.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.tasks.IVideoUploadTask
import com.rennonor.SchoolDiary.util.Logger
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class VideoUploadingService : Service(), CoroutineScope
{
    internal lateinit var channelMessage : ChannelMessage
    // Resolved from the application's component when the service instance is constructed, so the
    // application context must already be an AppRennonor.
    internal val videoUploadTask : IVideoUploadTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.videoUploadTask
    internal var oldPath : String = ""
    internal var newPath : String = ""
    // Written by the compression coroutine and returned by getCompressedFilePath; it stays empty
    // until compression finishes.
    var filePath = ""
    internal lateinit var builder : NotificationCompat.Builder
    // With indeterminate progress set, these bounds are passed along but the bar shows no
    // fraction.
    private val maxProgress = 100
    private var minProgress = 0
    // A supervisor job, so one failing child coroutine does not cancel its siblings; cancelling it
    // in onDestroy stops them all.
    private val sJob : CompletableJob = SupervisorJob()
    private lateinit var notificationManager: NotificationManager
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        Logger.logger("VideoUploadingService onCreate ")
    }

    override fun onStartCommand(
        intent: Intent,
        flags: Int,
        startId: Int
    ): Int {

        // Both paths must be present as extras, or the not-null assertion throws here.
        oldPath = intent.getStringExtra("oldPath")!!
        newPath = intent.getStringExtra("newPath")!!
        channelMessage = intent.getSerializableExtra("channelMessage") as ChannelMessage

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // On API 26 and up, the channel id given here is replaced below by the registered default
        // channel; the builder is kept in a field so later steps can update it.
        builder = NotificationCompat.Builder(this,"Notification Video Upload")
            .setContentTitle("Preparing video for upload")
            .setSmallIcon(R.drawable.arrow_upward)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setAutoCancel(true)
            .apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val name = "Notification Channel"
                    val descriptionText = "Notification's channel for app notifications"
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val channel = NotificationChannel("com.rennonor_notifications_default", name, importance).apply {
                        description = descriptionText
                    }
                    // Register the channel with the system
                    setChannelId("com.rennonor_notifications_default")
                    notificationManager.createNotificationChannel(channel)
                }
            }

        // Defaults to 0 when the intent carries no user id.
        var forUserId = intent.getLongExtra("forUserId",0)
        // launch only queues this coroutine on the main dispatcher, so startForeground below runs
        // before compression starts.
        launch {
            withContext(Dispatchers.Default)
            {
               getCompressedFilePath(
                    oldPath,
                    newPath,
                    forUserId
                )
            }
        }
        startForeground(23,builder.build())




        // The system will not recreate this service after killing it, so an interrupted upload is
        // not retried.
        return START_NOT_STICKY
    }

    fun uploadFile(forUserId: Long,file:File, channelMessage: ChannelMessage) {
        // Shared flag handed to the upload coroutine
        val uploadFlag = AtomicReference<Boolean?>(false)
        val notificationManager = NotificationManagerCompat.from(this)
        // Switches the same notification from the preparing state to the uploading state with an
        // indeterminate bar.
        builder.setProgress(maxProgress,minProgress,true).setContentTitle("Uploading your video.")
        notificationManager.notify(23, builder.build())
        // Launched in the service scope rather than the caller's, so getCompressedFilePath does
        // not wait for the upload to finish.
        launch(Dispatchers.IO, block = VideoUploadingServiceUploadFileClosure(this, uploadFlag, forUserId, file, channelMessage))
    }

    override fun onDestroy() {
        // Cancels compression and upload coroutines before the service goes away.
        sJob.cancel()
        super.onDestroy()
    }

    suspend fun getCompressedFilePath(
        oldPath : String,
        newPath : String,
        forUserId: Long
    ):String
    {
        val notificationManager = NotificationManagerCompat.from(this)
        builder.setProgress(maxProgress,minProgress,true).setContentTitle("Preparing video for upload")
        notificationManager.notify(23, builder.build())

        // coroutineScope returns only after this IO job and its async child complete, so filePath
        // holds the compressed path by the return below.
        coroutineScope { launch(Dispatchers.IO) {
            val gettingFilePath = async {
                val filePathUri = videoUploadTask.compressVideo(oldPath, newPath,this@VideoUploadingService)
                filePath = filePathUri
                Logger.logger("selectedVideoUri = $filePath")

                // Runs on the IO coroutine right after compression, so the upload always uses the
                // compressed file.
                uploadFile(forUserId,File(filePath), channelMessage)
            }
            gettingFilePath.await()
        } }

        return filePath
    }


    // Combining Main with sJob makes bare launch calls start on the main thread and tie their
    // lifetime to this service.
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + sJob

}
