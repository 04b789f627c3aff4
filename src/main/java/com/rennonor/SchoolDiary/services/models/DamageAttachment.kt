/*
 * Serializable attachment record with an optional id, media and media path, all defaulting to
 * null.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

data class DamageAttachment(
    var id: Long? = null,
    var media: DamageMedia? = null,
    var mediaPath: String? = null
) : Serializable {}
