/*
 * Tag pairing an id with a name; equality compares both.
 */
package com.rennonor.SchoolDiary.pojo

data class Tags(var id: Long, var name: String)
