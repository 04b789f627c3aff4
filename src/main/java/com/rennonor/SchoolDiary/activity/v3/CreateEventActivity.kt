/*
 * Declares a top-level Int constant for the image-capture attachment type.
 */
package com.rennonor.SchoolDiary.activity.v3

const val ATTACHMENT_TYPE_IMAGE_CAPTURE = 1888
