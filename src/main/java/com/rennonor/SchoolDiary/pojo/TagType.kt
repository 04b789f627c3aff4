/*
 * Three tag-mode constants; valueOf needs the exact upper-case name.
 */
package com.rennonor.SchoolDiary.pojo

enum class TagType {
    TYPE_TAGS_FILTER,
    TYPE_TAGS_ASSIGN,
    TYPE_TAGS_ASSIGN_CREATE_MESSAGE
}
