/*
 * Two-field payload that pairs a user_created value with a team name.
 */
package com.velredor.app.data.model

data class PostCreateTeam(
    val user_created: String,
    val name: String
)
