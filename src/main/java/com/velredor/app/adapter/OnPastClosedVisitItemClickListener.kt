/*
 * Callbacks for a past visit row: tapping the row, its therapy action, or its AI action.
 */
package com.velredor.app.adapter

import android.view.View

interface OnPastClosedVisitItemClickListener {
    fun onClick(view: View, position: Int)
    fun onTherapyClicked(view: View, position: Int)
    fun onAiClicked(view: View, position: Int)
}
