package com.velredor.app.data.model

/**
 * A therapy category, also posted whole as the body of therapy_category/add.
 */
data class TherapyCategory(
    val id: String?,
    val name: String?
)
