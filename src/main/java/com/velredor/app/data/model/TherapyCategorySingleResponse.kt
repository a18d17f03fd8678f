package com.velredor.app.data.model

/**
 * Envelope for a single therapy category, returned in document.
 */
data class TherapyCategorySingleResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: TherapyCategory
)
