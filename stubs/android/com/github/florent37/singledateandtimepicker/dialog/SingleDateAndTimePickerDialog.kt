/*
 * Stand-in for SingleDateAndTimePickerDialog of com.github.florent37:singledateandtimepicker,
 * which is not served here: only the builder members the app calls. display() shows a dialog with
 * a framework date and time picker and hands the chosen Date to the listener on OK.
 */
package com.github.florent37.singledateandtimepicker.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import java.util.Date

class SingleDateAndTimePickerDialog {

    interface DisplayListener {
        fun onDisplayed(picker: SingleDateAndTimePicker)
        fun onClosed(picker: SingleDateAndTimePicker)
    }

    fun interface Listener {
        fun onDateSelected(date: Date)
    }

    class Builder(private val context: Context?) {
        private var mainColor: Int? = null
        private var displayListener: DisplayListener? = null
        private var title: String? = null
        private var listener: Listener? = null

        fun mainColor(color: Int) = apply { mainColor = color }

        fun displayListener(displayListener: DisplayListener) = apply { this.displayListener = displayListener }

        fun title(title: String) = apply { this.title = title }

        fun listener(listener: Listener) = apply { this.listener = listener }

        fun display() {
            val picker = SingleDateAndTimePicker(context!!)
            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onDateSelected(picker.date) }
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener { displayListener?.onClosed(picker) }
                .show()
            mainColor?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(it) }
            displayListener?.onDisplayed(picker)
        }
    }
}
