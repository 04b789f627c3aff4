package com.rennonor.SchoolDiary.dialogs

const val ARG_ITEM_COUNT = "item_count"
