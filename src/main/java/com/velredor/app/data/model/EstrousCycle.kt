/*
 * Holds one estrous cycle record for a broodmare, filled by Gson from JSON and passed between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order. The nullable Int and the nested Stallion are written behind a presence
 * flag. status, insemination, stallion, pregnant and notes are vars and can change after
 * construction; the other fields are fixed.
 */
package com.velredor.app.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EstrousCycle(
    val id: String?,
    val name: String?,
    val broodmare: Int,
    val open_date: String?,
    val close_date: String?,

    var status: String?,
    var insemination: String?,
    val diagnosis: String?,
    var stallion: String?,
    var pregnant: Int?,
    var notes: String?,

    @SerializedName("stallion_match")
    val stallion_match: Stallion?
) : Parcelable {
    /**
     * Only the value 1 counts as pregnant, so null, 0 or any other number gives false.
     */
    val isPregnant: Boolean
        get() = pregnant == 1

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EstrousCycle> {
            // Reads fields in exactly writeToParcel's order, so any mismatch shifts every field
            // that follows it.
            override fun createFromParcel(parcel: android.os.Parcel): EstrousCycle =
                EstrousCycle(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) Stallion.CREATOR.createFromParcel(parcel) else null
                )

            override fun newArray(size: Int): Array<EstrousCycle?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(broodmare)
        parcel.writeString(open_date)
        parcel.writeString(close_date)
        parcel.writeString(status)
        parcel.writeString(insemination)
        parcel.writeString(diagnosis)
        parcel.writeString(stallion)
        // Nullable values are preceded by a presence flag (1 = present, 0 = null).
        if (pregnant != null) { parcel.writeInt(1); parcel.writeInt(pregnant!!) } else parcel.writeInt(0)
        parcel.writeString(notes)
        // Stallion writes its own fields right after the flag, so createFromParcel must pass this
        // same parcel on to Stallion.CREATOR.
        if (stallion_match != null) { parcel.writeInt(1); stallion_match.writeToParcel(parcel, flags) } else parcel.writeInt(0)
    }
}
