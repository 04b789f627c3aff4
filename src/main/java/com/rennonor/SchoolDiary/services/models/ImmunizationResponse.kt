/*
 * Immutable record of one child's immunization at a school branch, carrying vaccine details, dates
 * and status flags.
 */
package com.rennonor.SchoolDiary.services.models

import java.util.Date

/**
 * Every property is read-only and non-nullable, so each one must be supplied at construction.
 */
data class ImmunizationResponse(
    val id: Long,
    val schoolBranchId: Long,
    val dayOfImmunization: Long,
    val vaccinationName: String,
    val childId: Long,
    val immunizationId: Long,
    val vaccinationManufacturer: String,
    val scheduleDate: Date,
    val administeredDate: Date,
    val description: String,
    val dosage: String,
    val unit: String,
    val remarks: String,
    val isMandatory: Boolean,
    val immunizationStatus: String,
    val isDeleted: Boolean,
    )
