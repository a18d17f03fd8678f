/*
 * Broodmare is a plain record that Android can move between components through a Parcel.
 * writeToParcel writes every field in declaration order, and the Parcel constructor reads them
 * back in that same order. That shared order is the only contract between the two. The nullable
 * breeder Int gets an extra presence flag, while the nullable Strings rely on Parcel's own null
 * handling.
 */
package com.velredor.app.data.model

import android.os.Parcel
import android.os.Parcelable

data class Broodmare (
    val id: Int,
    val owner: String,
    val team_id: String,
    var breeder: Int?,
    var firstname: String,
    var name: String,
    var birth_year: String?,
    var race: String?,
    var attitude: String?,
    var mantle: String?,
    var document: String?,
    var pregnancies: String?,
    var body_condition_score: String?,
    var notes: String?,
    var reproductive_status: String?,
    var photo: String?
): Parcelable {
    /**
     * Each read must match the position of the matching write in writeToParcel, or every later
     * field shifts. owner, team_id, firstname and name are asserted with !!, so a null in those
     * slots throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let { if (it == 0) null else parcel.readInt() },
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(owner)
        parcel.writeString(team_id)
        // A raw Int cannot hold null, so breeder is written as a flag: null writes only 0, and 7
        // writes 1 then 7. The constructor reads the value only when the flag is not 0.
        if (breeder == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(breeder!!)
        }
        parcel.writeString(firstname)
        parcel.writeString(name)
        parcel.writeString(birth_year)
        parcel.writeString(race)
        parcel.writeString(attitude)
        parcel.writeString(mantle)
        parcel.writeString(document)
        parcel.writeString(pregnancies)
        parcel.writeString(body_condition_score)
        parcel.writeString(notes)
        parcel.writeString(reproductive_status)
        parcel.writeString(photo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances, and createFromParcel simply hands the
     * Parcel to the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<Broodmare> {
        override fun createFromParcel(parcel: Parcel): Broodmare {
            return Broodmare(parcel)
        }

        override fun newArray(size: Int): Array<Broodmare?> {
            return arrayOfNulls(size)
        }
    }
}
