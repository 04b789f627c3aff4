/*
 * Holds one incident report as a mutable, Java-serializable record, with every date kept as a
 * plain string rather than a parsed value.
 */
package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

/**
 * Only raisedByUserId, dateOfIncident and incidentStatus have to be passed; every other property
 * defaults to null, and the generated equals, hashCode and copy take all of them into account.
 */
data class IncidentReportResponse(
    var id: Long? = null,
    var raisedByUserId: Long,
    var raisedBy: String? = null,
    var resolution: String? = null,
    var createdDate: String? = null,
    var resolutionDate: String? = null,
    var dateOfIncident: String,
    var isDeleted: Boolean? = null,
    var incidentStatus: String,
    var detailsOfIncident: String? = null,
    var incidentType: IncidentType? = null,
    var incidentTypeId: Long? = null,
    var informToParent: Boolean? = null,
    var students: List<ChildIncidentResponse>? = null,
    var users: List<UserIncidentResponse>? = null,
    var resolutionAttachments: ArrayList<IncidentAttachment>? = null,
    var incidentMediaAttachment: ArrayList<IncidentAttachment>? = null,
    var incidentAttachments: ArrayList<IncidentAttachment>?=null,

    ) : Serializable
