package com.velredor.app.data.model

/**
 * Envelope for the therapies of a cycle; records is read without a null check.
 */
data class TherapyResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: TherapyDocument
)

/**
 * Unlike TeamDocument, records is declared non-null here.
 */
data class TherapyDocument(
    val records: List<Therapy>
)
