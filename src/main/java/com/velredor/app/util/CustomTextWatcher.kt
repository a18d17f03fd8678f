/*
 * Gives two TextWatcher callbacks empty default bodies, so an implementer only has to write
 * onTextChanged.
 */
package com.velredor.app.util

import android.text.Editable
import android.text.TextWatcher

interface CustomTextWatcher : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) { }

    override fun afterTextChanged(s: Editable?) { }

}
