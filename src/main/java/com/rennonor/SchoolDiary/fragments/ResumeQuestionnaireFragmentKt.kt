/*
 * Holds the Bundle key under which the questionnaire id argument is stored.
 */
@file:JvmName("ResumeQuestionnaireFragmentKt")

package com.rennonor.SchoolDiary.fragments

internal const val QUESTIONNAIREIDARG_TYPE = "id"
