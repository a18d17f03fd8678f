/*
 * One page of PrVisit records with paging counts; any field may be null.
 */
package com.velredor.app.data.model

data class PrVisitDocument(
    val pageno: Int?,
    val pagesize: Int?,
    val total_count: Int?,
    val records: List<PrVisit>?
)
