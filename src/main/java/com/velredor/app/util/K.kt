/*
 * Shares date formatters and string constants through a companion object: pregnancy flags, open
 * and close status values, horse role names and keys.
 */
package com.velredor.app.util

import java.text.SimpleDateFormat

class K {

    companion object {

        /**
         * These four formatters are shared by every caller, and SimpleDateFormat is not
         * thread-safe, so using them from several threads at once needs outside locking; they use
         * the default locale and time zone.
         */
        val dateFormatLong = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dateFormatShort = SimpleDateFormat("dd-MM-yyyy")
        val dateTimeFormatLong = SimpleDateFormat("dd/MM/yyyy HH:mm")
        val dateTimeFormatShort = SimpleDateFormat("dd/MM/yyyy")

        /**
         * Pregnancy state uses the strings "0" and "1", which differ from the "open" and "close"
         * status values below.
         */
        const val OpenPregnancy = "0"
        const val ClosePregnancy = "1"

        const val StatusOpen = "open"
        const val StatusClosed = "close"


        const val Stallion = "stallion"
        const val Broodmare = "broodmare"
        const val Breeder = "breeder"


        const val BreederID = "breeder_id"
        const val BroodmareID = "broodmare_id"
        const val EstrousCycle = "estrous_cycle"
        const val PregnancyCycle = "pregnancy_cycle"

        const val Year = "Year"
        const val REPRODUCTIVE = "reproductive_state"

        const val LOG_TAG = "EQUIBREEDVET"

        const val PROMO_NEW_ESTROUS_CYCLE = "promo_estrous_cycle"

        const val VIEW_ONLY = "view_only"
        const val CanBeReadOnly = "can_read_only"
    }
}
