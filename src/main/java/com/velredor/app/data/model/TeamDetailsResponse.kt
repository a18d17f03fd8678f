package com.velredor.app.data.model

/**
 * Envelope for a single team, returned in document.
 */
data class TeamDetailsResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: Team?
)
