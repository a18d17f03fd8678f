/*
 * Wraps status, code and message around an optional page of visit records.
 */
package com.velredor.app.data.model

data class PrVisitResponse(
    val status: String,
    val code: Int,
    val message: String,
    val document: PrVisitDocument?
)
