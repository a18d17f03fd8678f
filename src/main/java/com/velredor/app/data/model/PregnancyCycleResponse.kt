/*
 * Wraps a status, numeric code and message around one document of cycles.
 */
package com.velredor.app.data.model

data class PregnancyCycleResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: PregnancyCycleDocument
)
