/*
 * runTrimmingCommand parses the command with splitArguments, then copyRange copies encoded samples
 * with MediaExtractor and MediaMuxer, off the main thread. Only the -i and -ss values are read
 * from the command; the length comes from the duration parameter instead of -t. Any exception
 * along the way is logged and turns into a null status.
 */
package com.rennonor.SchoolDiary.viewmodels

import android.app.Application
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import androidx.lifecycle.MutableLiveData
import com.rennonor.SchoolDiary.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.ByteBuffer

/**
 * Cuts the range that TrimmerActivity chose out of a video. The activity hands over the trim command
 * ("-y -i 'input' -ss START -t SECONDS -c copy"); the streams are copied without re-encoding from START
 * for SECONDS into the output file. trimmingStatus then holds the output's path, or null when the cut
 * failed.
 */
class TrimmerActivityViewModel(application: Application) : AndroidViewModelSupervisor(application) {

    val trimmingStatus = MutableLiveData<String?>()

    fun runTrimmingCommand(duration: String, command: String, newVideoFile: File) {
        launch {
            // Parsing, file work and copying run on the IO dispatcher, and the result is published
            // after returning to the launch's context.
            val result = withContext(Dispatchers.IO) {
                try {
                    val args = splitArguments(command)
                    // When -i is missing, indexOf gives -1, so args[0] is used as the input. When
                    // -i is the last argument, the index is out of range, which yields null.
                    val input = args[args.indexOf("-i") + 1]
                    // Start and duration must be whole seconds. For example, "-ss 12" gives
                    // 12,000,000 µs, while "12.5" fails toLong and yields null.
                    val startUs = args[args.indexOf("-ss") + 1].toLong() * 1_000_000L
                    // For example, a start of 12 s with a duration of "5" gives an end of
                    // 17,000,000 µs.
                    val endUs = startUs + duration.toLong() * 1_000_000L
                    newVideoFile.parentFile?.mkdirs()
                    // Any earlier output is removed, so the muxer writes a fresh file.
                    if (newVideoFile.exists()) newVideoFile.delete()
                    copyRange(input, newVideoFile.path, startUs, endUs)
                    newVideoFile.path
                } catch (e: Exception) {
                    Logger.logger("video trimming failed: $e")
                    null
                }
            }
            trimmingStatus.value = result
        }
    }

    /** Splits the command at spaces, keeping a single-quoted part (with '"'"' for a quote) as one argument. */
    private fun splitArguments(command: String): List<String> {
        val args = ArrayList<String>()
        val current = StringBuilder()
        var inQuote = false
        var inDoubleQuote = false
        // hasToken is set when a quote opens, so an empty quoted '' still counts as an argument,
        // while runs of spaces produce none.
        var hasToken = false
        for (c in command) {
            when {
                // For example, 'it'"'"'s' gives it, then ' from inside the double quotes, then s,
                // which makes one argument: it's.
                inQuote -> if (c == '\'') inQuote = false else current.append(c)
                inDoubleQuote -> if (c == '"') inDoubleQuote = false else current.append(c)
                c == '\'' -> { inQuote = true; hasToken = true }
                c == '"' -> { inDoubleQuote = true; hasToken = true }
                c == ' ' -> if (hasToken) { args.add(current.toString()); current.setLength(0); hasToken = false }
                else -> { current.append(c); hasToken = true }
            }
        }
        if (hasToken) args.add(current.toString())
        return args
    }

    private fun copyRange(input: String, output: String, startUs: Long, endUs: Long) {
        val extractor = MediaExtractor()
        var muxer: MediaMuxer? = null
        try {
            extractor.setDataSource(input)
            muxer = MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            // Maps each extractor track index to the index the muxer gave that track.
            val trackMap = HashMap<Int, Int>()
            for (i in 0 until extractor.trackCount) {
                trackMap[i] = muxer.addTrack(extractor.getTrackFormat(i))
                extractor.selectTrack(i)
            }
            val buffer = ByteBuffer.allocate(1024 * 1024)
            val info = MediaCodec.BufferInfo()
            // Seeks to the sync sample at or before the start, so each track begins on a key
            // frame.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            muxer.start()
            while (true) {
                info.size = extractor.readSampleData(buffer, 0)
                // Stops at the end of the data or at the first sample, from any track, past the
                // end time.
                if (info.size < 0 || extractor.sampleTime > endUs) break
                info.offset = 0
                // Samples before the start are stamped 0. For example, with the start at 12 s and
                // a key frame at 10 s, every sample from 10 to 12 s gets time 0.
                info.presentationTimeUs = maxOf(0L, extractor.sampleTime - startUs)
                // The extractor's sync flag becomes the muxer's key-frame flag.
                info.flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
                muxer.writeSampleData(trackMap[extractor.sampleTrackIndex]!!, buffer, info)
                extractor.advance()
            }
            muxer.stop()
        } finally {
            // The nested finally releases the extractor even if releasing the muxer throws.
            try {
                muxer?.release()
            } finally {
                extractor.release()
            }
        }
    }
}
