/*
 * Callbacks for a treatment row: tapping it, editing it, or deleting it.
 */
package com.velredor.app.adapter

import android.view.View

interface OnTreatmentItemClickListener {
    fun onClick(view: View, position: Int)
    fun onEditClick(view: View, position: Int)
    fun onDeleteClick(view: View, position: Int)
}
