/*
 * Parses and formats dates through a new SimpleDateFormat per call, pinned to an en-US POSIX
 * locale and optionally to UTC.
 */
package com.velredor.app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    private val posixLocale: Locale = Locale("en", "US", "POSIX")
    private val utcZone: TimeZone = TimeZone.getTimeZone("UTC")

    private fun formatter(pattern: String, utc: Boolean): SimpleDateFormat {
        // A new instance per call means no formatter is shared across threads.
        val sdf = SimpleDateFormat(pattern, posixLocale)
        // Otherwise the device default time zone applies.
        if (utc) sdf.timeZone = utcZone
        return sdf
    }

    fun parse(input: String, pattern: String, utc: Boolean = false): Date? {
        // Unparseable input yields null rather than an exception.
        return try { formatter(pattern, utc).parse(input) } catch (e: ParseException) { null }
    }

    fun format(date: Date, pattern: String, utc: Boolean = false): String {
        return formatter(pattern, utc).format(date)
    }

    fun age(birth: Date): Int {
        val now = Calendar.getInstance()
        val dob = Calendar.getInstance().apply { time = birth }
        return now.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
    }

    fun isEarlierOf(a: Date, b: Date): Boolean = a.before(b)
}
