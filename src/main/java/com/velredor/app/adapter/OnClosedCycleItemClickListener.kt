/*
 * Callback for a tap on a closed-cycle row, given its position.
 */
package com.velredor.app.adapter

import android.view.View

interface OnClosedCycleItemClickListener {
    fun onClick(view: View, position: Int)
}
