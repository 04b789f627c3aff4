/*
 * Contract for uploading a channel message's video file, reporting success as a Boolean, and
 * compressing a video from one path to another.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import java.io.File

interface IVideoUploadTask {

    suspend fun uploadVideoToTheServer(forUserId: Long, file: File, channelMessage: ChannelMessage): Boolean

    suspend fun compressVideo(oldPath: String, newPath: String, contextRef: Context): String
}
