/*
 * Holds compile-time constants in a companion object: image width, height and photo quality, a
 * product SKU, a file provider authority, a free horse limit and four semen type string values.
 */
package com.velredor.app.util

class Config {

    companion object {

        // Image Config
        const val IMAGE_WIDTH = 480
        const val IMAGE_HEIGHT = 300
        const val PHOTO_QUALITY = 40


        // Product SKUS
        const val PREMIUM_SKU = "equibreedvetpro"

        // Authority
        const val FILE_PROVIDER_AUTHORITY = "com.velredor.app.android.fileprovider"

        const val FREE_HORSE_LIMIT = 3

        const val SEMEN_TYPE_NATURAL = "semen_type_natural"
        const val SEMEN_TYPE_FROZEN = "semen_type_frozen"
        const val SEMEN_TYPE_REFRIGERATED = "semen_type_refrigered"
        const val SEMEN_TYPE_FROZEN_REFRIGERATED = "semen_type_refrigered_frozen"
    }
}
