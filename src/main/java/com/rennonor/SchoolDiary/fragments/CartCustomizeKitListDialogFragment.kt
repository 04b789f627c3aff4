package com.rennonor.SchoolDiary.fragments

const val ARG_MODE = "mode"
const val ARG_PRODUCT_ID = "product_id"
const val ARG_CHILD_ID = "child_id"
const val ARG_VENDOR_ID = "vendor_id"
const val ARG_SKU_ID = "sku_id"
const val ARG_QUANTITY = "quantity"
