/*
 * Holds a rating and its timestamp; only the rating can be reassigned.
 */
package com.rennonor.SchoolDiary.pojo

import java.util.Date

class DaycareRating(
        var rating: Int, val timestamp: Date) {
}
