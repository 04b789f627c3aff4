/*
 * Holds the bundle key for AttachmentOptionsFragment's wall flag.
 */
@file:JvmName("AttachmentOptionsFragmentKt")

package com.rennonor.SchoolDiary.fragments

const val FROM = "from"
