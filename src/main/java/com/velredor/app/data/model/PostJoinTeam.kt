/*
 * Immutable value pairing an id string with a team_id string.
 */
package com.velredor.app.data.model

data class PostJoinTeam(val id: String, val team_id: String)
