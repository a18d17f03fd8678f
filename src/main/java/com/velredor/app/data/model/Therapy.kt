package com.velredor.app.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The therapy of an estrous cycle (es_cycle); start_date is "yyyy-MM-dd" and days_duration counts
 * days from it.
 */
@Parcelize
data class Therapy(
    var id: String?,
    var es_cycle: String,
    var category_id: String?,
    var drug: String?,
    var dose: String?,
    var route: String?,
    var frequency: String?,
    var start_date: String?,
    var days_duration: Int?
) : Parcelable
