/*
 * Bundle keys shared by the dialog's factories and its argument reads.
 */
package com.rennonor.SchoolDiary.dialogs

const val ARG_TYPE = "type"

const val ARG_ORDER_ID = "order_id"
