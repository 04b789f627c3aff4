/*
 * Implements IProfileDetailsTask by handing the two user ids straight to WallQueries and returning
 * its list unchanged, without suspending.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.datalayer.WallQueries
import com.rennonor.SchoolDiary.pojo.MediaDetails

class ProfileDetailsTask(val wallQueries: WallQueries) : IProfileDetailsTask {

    override fun getMediaBetweenTwoUsers(forUserId: Long, otherUserId: Long): ArrayList<MediaDetails> {
        return wallQueries.getMediaBetweenTwoUsers(forUserId, otherUserId)
    }
}
