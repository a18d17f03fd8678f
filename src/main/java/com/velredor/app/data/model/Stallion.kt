/*
 * Holds a stallion record whose properties are marked for Gson, and lets Android components pass
 * it as a Parcelable. writeToParcel writes the fields in a fixed order. The nested Creator
 * rebuilds an instance by reading that same order back, and the companion CREATOR field exposes
 * the Creator to the platform. Nothing but position links a written value to its read, so both
 * sequences must change together.
 */
package com.velredor.app.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class Stallion(
    @Expose var id: String?,
    @Expose val owner: String?,
    @Expose val team_id: String?,
    @Expose var name: String?,
    @Expose var birth_year: String?,
    @Expose var race: String?,
    @Expose var mantle: String?,
    @Expose var semen_type: String?,
    @Expose var available_semen_doses: Int?,
    @Expose var used_semen_doses: Int?,
    @Expose var document: String?,
    @Expose var agent_name: String?,
    @Expose var agent_phone: String?,
    @Expose var agent_email: String?,
    @Expose var photo: String?
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(owner)
        parcel.writeString(team_id)
        parcel.writeString(name)
        parcel.writeString(birth_year)
        parcel.writeString(race)
        parcel.writeString(mantle)
        parcel.writeString(semen_type)
        // Nullable ints are written as a presence flag followed by the value
        val available_semen_doses = available_semen_doses
        if (available_semen_doses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(available_semen_doses)
        }
        // Copying the var into a local lets Kotlin smart-cast it to Int after the null check.
        val used_semen_doses = used_semen_doses
        if (used_semen_doses == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(used_semen_doses)
        }
        parcel.writeString(document)
        parcel.writeString(agent_name)
        parcel.writeString(agent_phone)
        parcel.writeString(agent_email)
        parcel.writeString(photo)
    }

    class Creator : Parcelable.Creator<Stallion> {
        override fun createFromParcel(parcel: Parcel): Stallion {
            // Reads match writeToParcel one for one. For example, a null available_semen_doses was
            // written as a single 0, so the first readInt returns 0, yields null, and reads no
            // value.
            return Stallion(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),

                )
        }

        override fun newArray(size: Int): Array<Stallion?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Stallion> = Creator()
    }

}
