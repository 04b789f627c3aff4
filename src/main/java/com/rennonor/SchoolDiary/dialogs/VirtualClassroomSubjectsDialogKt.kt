/*
 * Declares string key constants at file level; the JvmName annotation sets the Java class name
 * that holds them.
 */
@file:JvmName("VirtualClassroomSubjectsDialogKt")

package com.rennonor.SchoolDiary.dialogs

const val ARG_CHANNEL_ID = "channel_id"

const val ARG_PROVIDER = "provider"

const val ARG_JOIN_AS_ATTENDEE = "join_as_attendee"

const val ARG_SUBJECT_ID = "subject_id"

const val ARG_EMAIL = "email"

const val ARG_DELETE_EXISTING = "delete_existing"
