/*
 * Envelope that wraps a single EstrousCycle with status, code and message.
 */
package com.velredor.app.data.model

data class EstrousCycleResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: EstrousCycle
)
