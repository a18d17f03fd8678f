package com.velredor.app.data.model

/**
 * Envelope of a team search; the teams found live in document.records.
 */
data class TeamResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: TeamDocument?
)

/**
 * records may be null as well as empty.
 */
data class TeamDocument(
    val records: List<Team>?
)
