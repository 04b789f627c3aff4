/*
 * Response model whose only content is a single text message.
 */
package com.rennonor.SchoolDiary.services.models

data class AtomConfigNoteResponse(
    val message: String
)
