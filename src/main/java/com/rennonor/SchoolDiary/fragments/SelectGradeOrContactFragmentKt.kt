/*
 * Defines the Bundle keys that newInstance writes and onViewCreated reads for the recipient
 * arguments.
 */
@file:JvmName("SelectGradeOrContactFragmentKt")

package com.rennonor.SchoolDiary.fragments

internal const val RECIPIENTS_LIST = "recipientsList"
internal const val IS_SCHOOL_EVENT = "isSchoolEvent"
internal const val IS_CONTACT = "isContact"
