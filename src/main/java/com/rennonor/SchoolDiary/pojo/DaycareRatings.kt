/*
 * Wraps a list of daycare ratings in one object.
 */
package com.rennonor.SchoolDiary.pojo

import java.util.ArrayList

class DaycareRatings(val ratings: ArrayList<DaycareRating>)
