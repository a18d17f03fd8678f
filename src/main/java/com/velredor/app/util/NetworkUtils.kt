/*
 * Checks whether the device has an internet-capable active network, and shows a no-internet dialog
 * built from string resources whose Ok button closes it and runs an optional callback.
 */
package com.velredor.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import androidx.appcompat.app.AlertDialog

import com.velredor.app.R

object NetworkUtils {

    /**
     * Returns true when the device has an active, internet-capable connection.
     */
    fun isConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // A missing service, or one that is not a ConnectivityManager, counts as offline.
            as? ConnectivityManager ?: return false
        // From API 23, activeNetwork and its capabilities are used; older versions fall back to
        // the deprecated NetworkInfo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network, or no capabilities for it, returns false.
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            @Suppress("DEPRECATION")
            val active = cm.activeNetworkInfo
            @Suppress("DEPRECATION")
            active != null && active.isConnected
        }
    }

    /**
     * Shows a simple alert warning the user there is no internet connection.
     */
    fun showNoInternetAlert(context: Context, onOk: (() -> Unit)? = null) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.error_title_no_internet))
            .setMessage(context.getString(R.string.error_message_no_internet))
            .setPositiveButton("Ok") { dialog, _ ->
                dialog.dismiss()
                // The callback runs after dismissal; null just closes.
                onOk?.invoke()
            }
            .show()
    }
}
