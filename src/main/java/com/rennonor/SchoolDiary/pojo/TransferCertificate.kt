/*
 * Immutable holder for one non-null message; unlike neighbouring classes, not Serializable.
 */
package com.rennonor.SchoolDiary.pojo

data class TransferCertificate(
    val message : String
)
