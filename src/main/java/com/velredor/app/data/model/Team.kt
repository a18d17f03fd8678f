package com.velredor.app.data.model

/**
 * A team as the server returns it; user_created is the id of the user who made it.
 */
data class Team(
    val id: String?,
    val name: String?,
    val user_created: String?
)
