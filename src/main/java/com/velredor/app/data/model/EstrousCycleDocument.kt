/*
 * One page of EstrousCycle records, with the page number, page size and total count.
 */
package com.velredor.app.data.model

data class EstrousCycleDocument(
    val pageno: Int?,
    val pagesize: Int?,
    val total_count: Int?,
    val records: List<EstrousCycle>
)
