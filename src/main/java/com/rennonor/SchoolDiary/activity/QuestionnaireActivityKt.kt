/*
 * Integer request and type codes kept private to this file.
 */
package com.rennonor.SchoolDiary.activity

private const val REQUEST_CODE_DRAW = 101
private const val ATTACHMENT_TYPE_IMAGE_CAPTURE = 1888
private const val RC_HANDLE_CAMERA_PERM = 20
private const val RC_HANDLE_GMS = 9001
