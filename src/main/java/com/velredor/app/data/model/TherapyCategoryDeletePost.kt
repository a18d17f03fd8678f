package com.velredor.app.data.model

/**
 * Request body for deleting a therapy category by its id.
 */
data class TherapyCategoryDeletePost(val id: String)
