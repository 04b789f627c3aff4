/*
 * Plays a stream whose address comes in the "url" extra, full screen, first through the platform
 * VideoView and, if that reports an error, through libVLC drawing onto a SurfaceView. onCreate
 * hides the system bars, starts the spinner and wires the VideoView listeners before starting
 * playback; the error listener swaps which view is visible and calls startVlc. Both paths share
 * progressView: it is hidden once playback reports progress, and the activity finishes when the
 * stream ends. Because onPause calls finish, leaving the foreground always closes the player.
 */
package com.rennonor.SchoolDiary.activity

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.util.Logger.logger
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

class RtspPlayerActivity : AppCompatActivity() {

    private lateinit var progressView: ProgressView
    private var vlcLib: LibVLC? = null
    private var vlcMediaPlayer: MediaPlayer? = null
    private var vlcMedia: Media? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rtsp_player)
        // progressView is lateinit, so it must be bound here before any listener or startVlc
        // touches it.
        progressView = findViewById(R.id.progressView)
        // Hide the action bar
        supportActionBar?.hide()
        // Hide the system bars for immersive fullscreen playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val decorView = window.decorView
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE).also {
                decorView.systemUiVisibility = it
            }
        }
        progressView.start()
        progressView.visibility = View.VISIBLE

        // startVlc reads this same extra again rather than receiving it as a parameter.
        val viewURL = intent.getStringExtra("url")
        logger("URL: $viewURL")

        findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.parse(viewURL))
        // Returning true marks the error as handled, so the VideoView does not also call the
        // completion listener, which would finish the activity before VLC could take over.
        findViewById<VideoView>(R.id.videoView).setOnErrorListener { mediaPlayer, i, msg ->
            logger("VideoView: On Error")
            findViewById<LinearLayout>(R.id.videoViewContainer).visibility = View.GONE
            findViewById<SurfaceView>(R.id.surfaceView).visibility = View.VISIBLE

            startVlc()
            true
        }
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp ->
            logger("VideoView: On Prepared")
            // The info listener is installed only once the stream is prepared; the spinner is
            // hidden when info code 3 arrives, and returning false leaves every info event
            // unconsumed.
            mp.setOnInfoListener { mp, what, extra ->
                logger("VideoView: What: $what Extra: $extra")
                if(what == 3) {
                    progressView.stop()
                    progressView.visibility = View.GONE
                }
                false
            }
        }
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener { mp ->
            logger("VideoView: On Complete")
            finish()
            // The toast uses the application context, so it can still be shown after finish has
            // been called on the line above.
            Toast.makeText(
                application,
                "Stream ended or an error occurred!",
                Toast.LENGTH_SHORT
            ).show()
        }
        findViewById<VideoView>(R.id.videoView).start()

    }

    /**
     * Each call builds a fresh LibVLC instance and player for the same "url" extra and renders
     * onto surfaceView, which is made visible here as well as in the error listener.
     */
    fun startVlc() {
        findViewById<LinearLayout>(R.id.videoViewContainer).visibility = View.GONE
        findViewById<SurfaceView>(R.id.surfaceView).visibility = View.VISIBLE

        val options = ArrayList<String>()
        options.add(":fullscreen")
        // This libVLC option asks for RTSP to be carried over TCP.
        options.add("--rtsp-tcp")

        val vlcObject = LibVLC(this, options)
        val vlcPlayer = MediaPlayer(vlcObject)
        vlcLib = vlcObject
        vlcMediaPlayer = vlcPlayer
        val vout: IVLCVout = vlcPlayer.vlcVout
        // The output window is sized to the full default display so the video fills the screen.
        vout.setWindowSize(
            windowManager.defaultDisplay.width,
            windowManager.defaultDisplay.height
        )
        vout.setVideoView(findViewById<SurfaceView>(R.id.surfaceView))
        // The views must be attached after setVideoView and before play so that frames have a
        // surface to draw on.
        vout.attachViews()

        val viewURL = intent.getStringExtra("url")
        val videoMedia = Media(vlcObject, Uri.parse(viewURL))
        vlcMedia = videoMedia

        // On every media event the current state decides the spinner: state 1 shows it if hidden,
        // state 6 or the error state ends the screen, and any other state hides it if shown.
        videoMedia.setEventListener { event ->
            logger("VLCStatus ${videoMedia.state}")
            if(videoMedia.state == 1) {
                if (progressView.visibility == View.GONE) {
                    progressView.start()
                    progressView.visibility = View.VISIBLE
                    logger("VLCStatus started")
                }
            } else if(videoMedia.state == 6 || videoMedia.state == Media.State.Error) {
                // The toast is shown only while the activity is at least started, but finish runs
                // in either case.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    Toast.makeText(
                        application,
                        "Stream ended or an error occurred!",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                finish()
            } else {
                if (progressView.visibility != View.GONE) {
                    progressView.visibility = View.GONE
                    progressView.stop()
                    logger("VLCStatus stopped")
                }
            }
        }

        videoMedia.addOption(":fullscreen")

        vlcPlayer.media = videoMedia
        vlcPlayer.play()
    }

    override fun onPause() {
        super.onPause()
        // Finishing here ties playback to the foreground, so a backgrounded player never keeps
        // streaming.
        finish()
    }

    override fun onDestroy() {
        vlcMediaPlayer?.let {
            it.stop()
            it.vlcVout.detachViews()
        }
        vlcMedia?.release()
        vlcMediaPlayer?.release()
        vlcLib?.release()
        vlcMedia = null
        vlcMediaPlayer = null
        vlcLib = null
        super.onDestroy()
    }
}
