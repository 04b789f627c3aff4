/*
 * Request codes and keys, private to this file, used to tell apart permission requests, camera and
 * gallery results, and the kinds of attachment (audio, images, PDF, other) when creating a notice.
 */
package com.rennonor.SchoolDiary.activity.v3

private const val PERMISSION_WRITE_EXTERNAL_STORAGE1 = 0

private const val RECORDED_AUDIO_ATTACHMENTS = "recorded_audio_attachment"
private const val AUDIO_VIEW = 1
private const val AUDIO_ATTACHMENTS = "audio_attachment"
private const val PERMISSION_RECORD_AUDIO1 = 1
private const val SINGLE_IMAGE = "single_image"
private const val MULTIPLE_IMAGES = "multiple_images"

private const val RC_HANDLE_CAMERA_PERM = 20
private const val PERMISSION_WRITE_EXTERNAL_STORAGE_PDF1 = 4
private const val CAPTURE_VIDEO = 101
private const val PICK_VIDEO_FROM_GALLERY = 200
private const val PDF_ATTACHMENTS = "pdf_attachment"
private const val PERMISSION_WRITE_EXTERNAL_STORAGE_IMAGE1 = 3
private const val OTHER_ATTACHMENT = "other_attachment"
