/*
 * Holds one pregnancy cycle record, tied to a broodmare by its int id, as mostly nullable strings
 * and ints. It implements Parcelable so Android components can pass it to each other. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them, because a Parcel
 * stores values without names.
 */
package com.velredor.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class PregnancyCycle(
    val id: Int,
    val broodmare: Int,
    val estrous_cycle: String?,
    var ovulation_date: String?,
    var diagnosis_date: String?,
    var ehv_vaccination_date_1: String?,
    var ehv_vaccination_date_2: String?,
    var ehv_vaccination_date_3: String?,
    var ehv_vaccination_1_done: Int?,
    var ehv_vaccination_2_done: Int?,
    var ehv_vaccination_3_done: Int?,
    var birth_preview_date: String?,
    var notes: String?,
    var status: String?,
    var open_date: String?,
    var close_date: String?,
    var birth_date: String?
) : Parcelable {

    /**
     * Rebuilds an instance by reading values in the same order writeToParcel wrote them. Each
     * nullable done field is first read as a presence int, and its value int is read only when
     * that marker is non-zero.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(broodmare)
        parcel.writeString(estrous_cycle)
        parcel.writeString(ovulation_date)
        parcel.writeString(diagnosis_date)
        parcel.writeString(ehv_vaccination_date_1)
        parcel.writeString(ehv_vaccination_date_2)
        parcel.writeString(ehv_vaccination_date_3)
        // Nullable ints get a presence marker first because Parcel.writeInt cannot store null. For
        // example, null writes only 0, while a value of 1 writes 1 and then 1, so the reader
        // consumes one or two ints.
        if (ehv_vaccination_1_done != null) {
            parcel.writeInt(1)
            parcel.writeInt(ehv_vaccination_1_done!!)
        } else {
            parcel.writeInt(0)
        }
        if (ehv_vaccination_2_done != null) {
            parcel.writeInt(1)
            parcel.writeInt(ehv_vaccination_2_done!!)
        } else {
            parcel.writeInt(0)
        }
        if (ehv_vaccination_3_done != null) {
            parcel.writeInt(1)
            parcel.writeInt(ehv_vaccination_3_done!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(birth_preview_date)
        parcel.writeString(notes)
        parcel.writeString(status)
        parcel.writeString(open_date)
        parcel.writeString(close_date)
        parcel.writeString(birth_date)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up CREATOR to rebuild instances from a Parcel and to allocate typed arrays,
     * which start filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<PregnancyCycle> {
        override fun createFromParcel(parcel: Parcel): PregnancyCycle {
            return PregnancyCycle(parcel)
        }

        override fun newArray(size: Int): Array<PregnancyCycle?> {
            return arrayOfNulls(size)
        }
    }
}
