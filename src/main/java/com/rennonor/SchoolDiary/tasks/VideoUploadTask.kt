/*
 * Uploads a video file together with its channel message as one multipart request, and compresses
 * videos with SiliCompressor. The Retrofit service is created once, when the task is built, and
 * reused for every upload. An upload reports a Boolean that is true only when the awaited call
 * yields NullableResult.Ok. Compression returns the compressed path as a string, which stays empty
 * when a URISyntaxException is caught.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import com.google.gson.Gson
import com.iceteck.silicompressorr.SiliCompressor
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.VideoUploadService
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.util.Logger
import java.io.File
import java.net.URISyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Retrofit

class VideoUploadTask(val retrofit: Retrofit) :
    IVideoUploadTask {

    private val videoUploadService: VideoUploadService =
        retrofit.create(VideoUploadService::class.java)

    override suspend fun uploadVideoToTheServer(
        forUserId: Long,
        file: File,
        channelMessage: ChannelMessage
    ): Boolean {
        // create RequestBody instance from file
        val requestFile: RequestBody =
            RequestBody.create(MediaType.parse("video/mp4"), file)


        // MultipartBody.Part is used to send also the actual file name
        val body: MultipartBody.Part =
            MultipartBody.Part.createFormData("file", file.name, requestFile)
        // add another part within the multipart request
        val channelData: RequestBody = RequestBody.create(
            MediaType.parse("text/plain"),
            Gson().toJson(channelMessage)
        )

        Logger.logger("channelData = " + Gson().toJson(channelMessage))
        // forUserId goes to the service next to the "file" part and the JSON text part, so the
        // server gets the video and its ChannelMessage in one request.
        val call = videoUploadService.uploadVideoToServer(forUserId, body, channelData)
        // Any outcome other than Ok (Error, Exception or another subtype) leaves this false; the
        // branches below differ only in what they log.
        var isSuccess = false
        val response = call.awaitResultNullable()
        if (response is NullableResult.Ok<*>) {
            Logger.logger("Video Upload Rresult = $response")
            isSuccess = true
        } else if (response is NullableResult.Error) {
            Logger.logger("Video Upload Rresult = ${response.exception}")
        } else if (response is NullableResult.Exception) {
            Logger.logger("Video Upload Rresult = ${response.exception}")
        } else {
            Logger.logger("Video Upload Rresult = $response")
        }
        return isSuccess
    }

    override suspend fun compressVideo(
        oldPath: String,
        newPath: String,
        contextRef: Context
    ): String {
        // If compressVideo throws URISyntaxException this keeps its empty value, and the caller
        // gets an empty string instead of a path.
        var compressedFilePath = ""

        // Compression runs on the IO dispatcher so the caller's thread is not blocked, and the
        // function resumes once the path has been assigned.
        withContext(Dispatchers.IO) {
        try {
            compressedFilePath = SiliCompressor.with(contextRef).compressVideo(oldPath,
                newPath,0,0,3000000).toString()

        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }

        Logger.logger("SiliCompressor Path: $compressedFilePath")
        }

        return compressedFilePath
    }
}
