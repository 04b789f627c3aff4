/*
 * Lets the user pick a start and end point on a video passed in through the intent, loops playback
 * over that range, and then trims and uploads the clip. init reads the intent, binds the view
 * model and observes its trimming result, while setListeners wires play/pause and, once the video
 * is prepared, the range seek bar. The trim menu item asks for confirmation, trimVideo checks the
 * chosen length and hands a copy command to the view model, and a non-null result starts
 * VideoUploadingService and closes the screen. start and end hold the range in milliseconds and
 * are shared with seekToStartIfPastEnd.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.services.VideoUploadingService
import com.rennonor.SchoolDiary.util.BitmapUtils
import com.rennonor.SchoolDiary.util.StorageUtil
import com.rennonor.SchoolDiary.viewmodels.TrimmerActivityViewModel

import java.io.File
import java.io.Serializable
import java.util.Timer
import java.util.TimerTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrimmerActivity : AppCompatActivity(),CoroutineScope{
    private var viewModel: TrimmerActivityViewModel? = null
    private lateinit var fileOriginalPath: String
    private lateinit var oldVideoFile: File
    private lateinit var newVideoFile: File
    private var oldVideoUri = ""
    private val loggedInUserId = AppRennonor.getLoggedInUserId()
    val sJob: CompletableJob = SupervisorJob()
    /**
     * Replaced on every range change because a cancelled Timer cannot schedule again; it is
     * created in init so onDestroy can always cancel it.
     */
    lateinit var timer: Timer
    private var isPlaying: Boolean = false
    var isLeftThumbSelected: Boolean? = null
    var duration: Int = 0
    lateinit var seekBar: RangeSeekBar
    /**
     * Range bounds in milliseconds, read by seekToStartIfPastEnd and trimVideo; end starts as the
     * full video duration once the video is prepared.
     */
    var start: Int = 0
    var end: Int = 0

    /**
     * Coroutines launched from this activity run on the main thread, and the SupervisorJob keeps
     * one failed child from cancelling the others.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trimmer)

        init()
        setListeners()
    }

    private fun setListeners() {
        // Toggles playback; the icon shows the action the next tap will take, play while paused
        // and stop while playing.
        findViewById<ImageView>(R.id.imageStatus).setOnClickListener {
            if (isPlaying) {
                findViewById<ImageView>(R.id.imageStatus).setImageResource(R.drawable.ic_play_arrow)
                findViewById<VideoView>(R.id.videoView).pause()
                isPlaying = false
            } else {
                findViewById<ImageView>(R.id.imageStatus).setImageResource(R.drawable.ic_stop_white)
                findViewById<VideoView>(R.id.videoView).start()
                isPlaying = true
            }
        }
        // Runs once the video's duration is known, so the range can span 0 to its full length in
        // milliseconds.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mediaPlayer ->
            end = mediaPlayer.duration
            seekBar.setRange(0f, end.toFloat())
            seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(
                    view: RangeSeekBar?,
                    leftValue: Float,
                    rightValue: Float,
                    isFromUser: Boolean
                ) {
                    start = leftValue.toInt()
                    end = rightValue.toInt()
                    // Loops playback back to the range start once it passes the range end
                    timer.cancel()
                    // Each change schedules a fresh check every second, starting immediately;
                    // TimerTask runs on the timer's own thread, so launch moves the check onto the
                    // main thread through this activity's coroutine context.
                    timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            launch {
                                seekToStartIfPastEnd()
                            }
                        }
                    }, 0, 1000)
                }

                override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                    isLeftThumbSelected = isLeft
                }

                override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {
                }
            })
        }
    }

    /**
     * Formats seconds as mm:ss after dropping whole hours, e.g. 3725 leaves 125, giving minutes 2
     * and seconds 5, so 02:05.
     */
    fun getIndicatorTime(seconds: Int): String {
        val s = seconds % 3600
        val minutes = s / 60
        val sec = s % 60
        var m = String.format("%02d", minutes)
        var ss = String.format("%02d", sec)

        return "$m:$ss"
    }

    fun init() {
        val toolbar = findViewById<Toolbar>(com.rennonor.R.id.toolbar)
        toolbar.title = resources.getString(R.string.app_name)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)

        timer = Timer()
        viewModel = ViewModelProviders.of(this).get(TrimmerActivityViewModel::class.java)
        findViewById<ImageView>(R.id.imageStatusBackground).alpha = 0.5F
        seekBar = findViewById(R.id.seekBar)
        seekBar.setSeekBarMode(RangeSeekBar.SEEKBAR_MODE_RANGE)
        var channelMessage = ChannelMessage()
        intent?.let {
            oldVideoUri = it.getStringExtra("oldFilePath")!!
            channelMessage = it.getSerializableExtra("channelMessage") as ChannelMessage
            findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(oldVideoUri))
            // isPlaying is set true while the video is paused, so the first tap on imageStatus
            // takes the pause branch and shows the play icon.
            isPlaying = true
            findViewById<VideoView>(R.id.videoView).pause()
            // Resolves the content URI to a file path; trimVideo feeds this path to the trim
            // command and takes the output file name from oldVideoFile.
            fileOriginalPath = BitmapUtils.getPath(this, Uri.parse(oldVideoUri))
            oldVideoFile = File(fileOriginalPath)
        }
        // A non-null file name means trimming succeeded and starts the upload with the channel
        // message read from the intent; null shows a failure toast.
        viewModel?.trimmingStatus?.observe(this, Observer { videoFileName ->
            videoFileName?.let { fileName ->
                Toast.makeText(this, "Uploading your video.", Toast.LENGTH_SHORT).show()
                createCompressedVideo(fileName, channelMessage)
            }?: run {
                Toast.makeText(this, "Video trimming failed!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun createCompressedVideo(
        oldPath: String,
        channelMessage: ChannelMessage
    ) {
        val file = File("${StorageUtil.getExternalFilesDir()}/School Diary/Media/School Diary Video/Sent")
        // mkdirs returns false when the directory already exists, so isDirectory lets an existing
        // Sent folder pass; if neither holds, no upload starts.
        if (file.mkdirs() || file.isDirectory) {
            launch {
                withContext(Dispatchers.Default) {
                    startService(oldPath, file.path, channelMessage)
                }
            }
        }
    }

    private fun showAlertDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Post video?")
            .setCancelable(false)
            .setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id ->
                findViewById<ProgressView>(R.id.progressView).start()
                // Shows progress and hides the play controls before trimming; trimVideo restores
                // them only when it rejects the length.
                findViewById<ProgressView>(R.id.progressView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageStatusBackground).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.imageStatus).visibility = View.INVISIBLE
                trimVideo(start, end)

            }).setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, id ->
                    //  Action for 'NO' Button
                    dialog.cancel()
                })
        //Creating dialog box
        builder.create()
        builder.show()
    }

    private fun trimVideo(startMs: Int, endMs: Int) {
        newVideoFile =
            File("${StorageUtil.getExternalFilesDir()}/School Diary/Media/School Diary Video/Sent" + "/" + oldVideoFile.name)
        // Integer division truncates: start 2500 and end 9000 give 6500 / 1000 = 6 seconds, and
        // -ss becomes 2, so sub-second parts of both bounds are dropped.
        duration = (endMs - startMs) / 1000
        // Only lengths from 1 to 120 seconds inclusive are trimmed; anything else restores the
        // controls and shows a message instead.
        if (1 <= duration && 120 >= duration) {
            // -c copy cuts the stream without re-encoding, and -y overwrites an existing output
            // file of the same name.
            val complexCommand =
                "-y -i " + quoteArgument(fileOriginalPath) + " -ss " + startMs / 1000 + " -t  " + duration + " -c copy"

            viewModel?.runTrimmingCommand(duration.toString(), complexCommand, newVideoFile)
        } else {
            if (duration > 120) {
                findViewById<ProgressView>(R.id.progressView).stop()
                findViewById<ProgressView>(R.id.progressView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.imageStatusBackground).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageStatus).visibility = View.VISIBLE
                Toast.makeText(
                    this,
                    "Sorry. Video can not be longer than 2 minutes.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                findViewById<ProgressView>(R.id.progressView).stop()
                findViewById<ProgressView>(R.id.progressView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.imageStatusBackground).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageStatus).visibility = View.VISIBLE
                Toast.makeText(this, "Sorry. Video is too short!", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private fun quoteArgument(value: String): String {
        // Wraps the value in single quotes and turns each inner quote into '"'"' so it stays one
        // argument under shell-style splitting, e.g. a'b becomes 'a'"'"'b'.
        return "'" + value.replace("'", "'\"'\"'") + "'"
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater: MenuInflater = getMenuInflater()
        menuInflater.inflate(R.menu.menu_trim, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.trim -> showAlertDialog()
            item.itemId == android.R.id.home -> finish()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the range-looping task so it no longer fires after the activity is destroyed.
        timer.cancel()
        timer.purge()
    }

    /**
     * Receives the trimmed file name as oldPath and the Sent directory as newPath, and passes both
     * with the user id and message to the upload service.
     */
    fun startService(
        oldPath: String,
        newPath: String,
        channelMessage: ChannelMessage
    ) {

        val service = Intent(this, VideoUploadingService::class.java)
        service.putExtra("oldPath", oldPath)
        service.putExtra("newPath", newPath)
        service.putExtra("forUserId", loggedInUserId)
        service.putExtra("channelMessage", channelMessage as Serializable)
        // Android O and later use startForegroundService, which expects the started service to
        // call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service)
        } else {
            startService(service)
        }
        finish()
    }

    override fun onStop() {
        // Leaving the screen for any reason ends the activity rather than keeping it in the back
        // stack.
        super.onStop()
        finish()
    }

}
