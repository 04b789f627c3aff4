/*
 * Two constants, Fees and Store; valueOf matches this exact mixed casing.
 */
package com.rennonor.SchoolDiary.pojo

enum class Type {
    Fees,
    Store
}
