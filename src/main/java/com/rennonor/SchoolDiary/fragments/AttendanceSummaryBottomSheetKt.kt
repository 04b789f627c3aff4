/*
 * Defines the bundle argument key "type" as a constant.
 */
@file:JvmName("AttendanceSummaryBottomSheetKt")

package com.rennonor.SchoolDiary.fragments

const val ARG_TYPE = "type"
