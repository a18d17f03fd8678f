/*
 * One-field body that carries the broodmare as a String, while EstrousCycle stores it as an Int.
 */
package com.velredor.app.data.model

data class EstrousCycleOpen(
    val broodmare: String
)
