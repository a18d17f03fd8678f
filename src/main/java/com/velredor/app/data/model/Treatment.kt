/*
 * Holds one treatment record as an immutable value whose fields carry Room column names and which
 * can be written to a Parcel to pass between Android components.
 */
package com.velredor.app.data.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * Only id, the primary key, and owner are required; every other field may be null.
 */
@Parcelize
data class Treatment(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,
    @ColumnInfo(name = "owner")
    val owner: String,
    @ColumnInfo(name = "doses")
    val doses: Int?,
    @ColumnInfo(name = "name")
    val name: String?,
    @ColumnInfo(name = "es_cycle")
    val es_cycle: String?,
    @ColumnInfo(name = "ec_visit")
    val ec_visit: String?,
    @ColumnInfo(name = "status")
    val status: String?,
    @ColumnInfo(name = "cost")
    val cost: Double?
): Parcelable {
}
