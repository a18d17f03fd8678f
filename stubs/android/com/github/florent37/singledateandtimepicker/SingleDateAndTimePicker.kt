/*
 * Stand-in for SingleDateAndTimePicker of com.github.florent37:singledateandtimepicker, which is
 * not served here: a framework DatePicker above a TimePicker, read back as one Date.
 */
package com.github.florent37.singledateandtimepicker

import android.content.Context
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import java.util.Calendar
import java.util.Date

class SingleDateAndTimePicker(context: Context) : LinearLayout(context) {

    val datePicker = DatePicker(context)
    val timePicker = TimePicker(context)

    init {
        orientation = VERTICAL
        timePicker.setIs24HourView(true)
        addView(datePicker)
        addView(timePicker)
    }

    val date: Date
        get() = Calendar.getInstance().apply {
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute, 0)
        }.time
}
