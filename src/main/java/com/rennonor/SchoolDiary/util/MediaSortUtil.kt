/*
 * Returns one subset of a media list, picked by a flag: PDF documents when isDoc is true,
 * otherwise every non-PDF item.
 */
package com.rennonor.SchoolDiary.util

import com.rennonor.SchoolDiary.pojo.MediaDetails

object MediaSortUtil {
    // this function separates the docs and images from the final list
    fun sortMediaByTpe(allMedia: ArrayList<MediaDetails>, isDoc: Boolean) : ArrayList<MediaDetails>{
        var docments :ArrayList<MediaDetails> = ArrayList()
        var images :ArrayList<MediaDetails> = ArrayList()
        for(media in allMedia){
            // The PDF test ignores case, and only one of the two lists can gain items in a call
            // because isDoc stays fixed.
            if(isDoc && media.type.equals("application/pdf", true)){
                docments.add(media)
            }else if(!isDoc && !media.type.equals("application/pdf", true)) {
                images.add(media)

            }
        }
        return if(!isDoc) {
            images
        }else{
            docments
        }
    }


}
