/*
 * Wraps a key string in a data class, so two instances with the same key are equal and hash alike.
 */
package com.rennonor.SchoolDiary.pojo

data class Module(val key: String)
