/*
 * Holds one page of pregnancy cycle records together with optional paging counts.
 */
package com.velredor.app.data.model

data class PregnancyCycleDocument(
    val pageno: Int?,
    val pagesize: Int?,
    val total_count: Int?,
    val records: List<PregnancyCycle>
)
