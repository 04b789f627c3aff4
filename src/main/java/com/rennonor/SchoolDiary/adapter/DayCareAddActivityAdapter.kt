package com.rennonor.SchoolDiary.adapter

import android.content.Context
import com.rennonor.SchoolDiary.models.DayCareActivityModel

/**
 * The daycare's activities with a tick each (rows as the photo post's headers); the ticked activities'
 * names are [selectedActivities].
 */
class DayCareAddActivityAdapter(context: Context, val activitiesSource: ArrayList<DayCareActivityModel>) :
    DaycarePhotoPostAdapter(context, ArrayList(activitiesSource.map { it.value })) {

    val selectedActivities: ArrayList<String>
        get() = selectedHeaders
}
