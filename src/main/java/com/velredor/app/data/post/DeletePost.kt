package com.velredor.app.data.post

/**
 * Request body of the delete calls, carrying the id as text; also posted as an EventBus event.
 */
data class DeletePost(val id: String)
