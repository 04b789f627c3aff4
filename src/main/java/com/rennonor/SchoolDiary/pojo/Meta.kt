/*
 * Holds an optional count, which is null unless set.
 */
package com.rennonor.SchoolDiary.pojo

data class Meta(var count:Int?=null)
