/*
 * Shows a titled message dialog whose single Ok button closes it, then runs an optional callback.
 */
package com.velredor.app.util

import android.content.Context

import androidx.appcompat.app.AlertDialog

object AlertUtils {

    fun showAlert(
        context: Context,
        message: String,
        title: String,
        onOk: (() -> Unit)? = null
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok") { dialog, _ ->
                dialog.dismiss()
                // A null onOk only dismisses.
                onOk?.invoke()
            }
            .show()
    }
}
