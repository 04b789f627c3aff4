/*
 * Mutable holder for one activity entry; every field is nullable and starts as null.
 */
package com.rennonor.SchoolDiary.pojo

class CheatActivity {
    var from: String? = null
    var to: String? = null
    var faceCount: Int? = null
    var type: Int? = null
    var meta: Meta? = null
}
