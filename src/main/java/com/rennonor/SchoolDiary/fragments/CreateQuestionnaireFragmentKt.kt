package com.rennonor.SchoolDiary.fragments

const val TAG = "FullScreenDialog"
// Argument key holding the create or edit mode of the questionnaire dialog
const val TYPE = "type"
