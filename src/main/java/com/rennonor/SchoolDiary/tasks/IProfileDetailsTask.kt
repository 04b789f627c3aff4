/*
 * Contract for listing the media linked to a pair of users, without suspending.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.MediaDetails

interface IProfileDetailsTask {

    fun getMediaBetweenTwoUsers(forUserId: Long, otherUserId: Long): ArrayList<MediaDetails>
}
