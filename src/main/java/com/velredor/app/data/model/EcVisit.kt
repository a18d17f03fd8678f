/*
 * EcVisit is a record that is written to and rebuilt from an Android Parcel in one fixed field
 * order. The nullable insemination Int uses a 0/1 presence flag before its value. The nullable
 * treatments list writes a flag, then a count, then each Treatment in turn. Reading depends on
 * Treatment's writeToParcel and its parcelize creator agreeing on layout.
 */
package com.velredor.app.data.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

data class EcVisit(
    val id: Int,
    var status: String,
    val estrous_cycle: String,
    var date: String?,
    var ovary_left: String?,
    var ovary_right: String?,
    var uterus_edema: String?,
    var uterus_state: String?,
    var cervix_state: String?,
    var insemination: Int?,
    var tests: String?,
    var next_visit: String?,
    var treatments: List<Treatment>?,
    ): Parcelable {
    /**
     * Reads follow the exact write order in writeToParcel. status and estrous_cycle use !!, so a
     * null written there throws when read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(). let { if (it == 0) null else parcel.readInt() },
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // The flag 0 restores null. Otherwise the count is read and that many Treatments are
            // rebuilt in order. For example, 1, 2 restores two entries, while 1, 0 restores an
            // empty list, which stays distinct from null.
            if (it == 0) null else mutableListOf<Treatment>().also { list ->
                repeat(parcel.readInt()) {
                    list.add(parcelableCreator<Treatment>().createFromParcel(parcel))
                }
            }
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(status)
        parcel.writeString(estrous_cycle)
        parcel.writeString(date)
        parcel.writeString(ovary_left)
        parcel.writeString(ovary_right)
        parcel.writeString(uterus_edema)
        parcel.writeString(uterus_state)
        parcel.writeString(cervix_state)
        // Same flag scheme as the constructor: null writes 0, and a value writes 1 followed by
        // that value.
        if (insemination == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(insemination!!)
        }
        parcel.writeString(tests)
        parcel.writeString(next_visit)
        if (treatments == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(treatments!!.size)
            // Each Treatment writes itself inline with the same flags, right after the count the
            // reader uses for its loop.
            treatments!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EcVisit> {
        override fun createFromParcel(parcel: Parcel): EcVisit {
            return EcVisit(parcel)
        }

        override fun newArray(size: Int): Array<EcVisit?> {
            return arrayOfNulls(size)
        }
    }
}
