/*
 * Paging constants used by the store product data sources: the start key and the full-page size.
 */
@file:JvmName("StoreProductDataSourceKt")

package com.rennonor.SchoolDiary.models

const val FIRST_PAGE = 1
const val PAGE_SIZE = 50
