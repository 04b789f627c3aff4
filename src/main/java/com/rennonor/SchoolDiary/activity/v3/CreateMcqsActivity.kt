/*
 * A top-level result code; inside CountryConfigActivity, the companion's RESULT_CODE takes
 * precedence.
 */
package com.rennonor.SchoolDiary.activity.v3

const val RESULT_CODE = 11
