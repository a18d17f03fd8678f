/*
 * Offers static view helpers: one fills a layout's month and day text views from a Calendar, and
 * one hides a view.
 */
package com.velredor.app.util

import android.view.View
import android.widget.TextView
import com.velredor.app.R
import java.text.SimpleDateFormat
import java.util.Calendar

open class UIUtils {

    companion object {


        /**
         * "MMM" gives the short month name in the default locale, which updateDateView
         * upper-cases, so Jan shows as JAN.
         */
        private val month_date = SimpleDateFormat("MMM")

        /**
         * The view must contain tv_month and tv_month_day, or setting text fails.
         */
        fun updateDateView(view: View, calendar: Calendar) {
            view.run {

                with(findViewById<TextView>(R.id.tv_month)) {
                    val month_name: String = month_date.format(calendar.time).toUpperCase()
                    text = month_name
                }

                with(findViewById<TextView>(R.id.tv_month_day)) {
                    // DATE is the day of the month with no padding, so the 7th shows as 7.
                    text = calendar.get(Calendar.DATE).toString()
                }
            }
        }

        fun hideView(view: View) {
            view.visibility = View.GONE
        }

    }
}
