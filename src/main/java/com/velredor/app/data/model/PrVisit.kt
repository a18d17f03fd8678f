/*
 * Visit record of one int and seven strings that can pass through a Parcel; writeToParcel writes
 * the fields in declaration order and CREATOR rebuilds a PrVisit by reading them back in that same
 * order.
 */
package com.velredor.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class PrVisit(
    var id: Int,
    var pregnancy_cycle: String,
    var date: String?,
    var ovary_left: String?,
    var ovary_right: String?,
    var placenta_unity: String?,
    var fetus: String?,
    var next_visit: String?

): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel exactly, or the fields
        // shift.
        parcel.writeInt(id)
        parcel.writeString(pregnancy_cycle)
        parcel.writeString(date)
        parcel.writeString(ovary_left)
        parcel.writeString(ovary_right)
        parcel.writeString(placenta_unity)
        parcel.writeString(fetus)
        parcel.writeString(next_visit)
    }

    override fun describeContents(): Int  = 0
    /**
     * Android looks up this factory by the name CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<PrVisit> {
        override fun createFromParcel(parcel: Parcel): PrVisit {
            return PrVisit(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }
        override fun newArray(size: Int): Array<PrVisit?> {
            return arrayOfNulls(size)
        }
    }
}
