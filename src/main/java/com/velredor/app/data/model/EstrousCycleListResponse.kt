/*
 * Envelope for a list call: status, code and message around one paged document.
 */
package com.velredor.app.data.model

data class EstrousCycleListResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: EstrousCycleDocument
)
