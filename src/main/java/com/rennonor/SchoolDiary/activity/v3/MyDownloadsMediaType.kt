/*
 * Selects which downloads are listed: all, media or documents.
 */
package com.rennonor.SchoolDiary.activity.v3

enum class MyDownloadsMediaType {
    ALL,MEDIA,DOCS
}
