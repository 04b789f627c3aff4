/*
 * Public string keys for intent extras or saved values describing a question and a questionnaire's
 * title and validity.
 */
package com.rennonor.SchoolDiary.activity.v3

const val QUESTION = "question"
const val IS_TEXT = "isText"
const val IS_ATTACHMENT = "isAttachment"
const val IS_EDIT = "isView"
const val QUESTIONNAIRE_VALIDITY = "questionnaireValidity"
const val QUESTIONNAIRE_TITLE = "questionnaireTitle"
const val QUESTIONNAIRE_VALIDITY_FROM = "questionnaireValidityFrom"
