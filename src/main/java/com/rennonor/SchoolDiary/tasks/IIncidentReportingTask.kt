/*
 * Contract for incident reports: list them all, fetch those newer or older than a given string
 * value (which may be null), list the incident types, post a report and delete one. The reads
 * return a Result, while post and delete report only success as a Boolean.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse

interface IIncidentReportingTask {

    suspend fun getIncidents(forUserId: Long): Result<ArrayList<IncidentReportResponse>>

    suspend fun getIncidentsNewerThan(forUserId: Long, newerThan: String?): Result<ArrayList<IncidentReportResponse>>

    suspend fun getIncidentsOlderThan(forUserId: Long, olderThan: String?): Result<ArrayList<IncidentReportResponse>>

    suspend fun getIncidentTypes(forUserId: Long): Result<ArrayList<IncidentTypeResponse>>

    suspend fun postIncidence(forUserId: Long, incidentReport: IncidentReportResponse): Boolean

    suspend fun deleteIncident(forUserId: Long, incidentId: Long): Boolean
}
