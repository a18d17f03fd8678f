/*
 * Immutable holder for a message, status text, integer code and document string.
 */
package com.velredor.app.data.model

data class PostResponse(
    val message: String,
    val status: String,
    val code: Int,
    val document: String
)
