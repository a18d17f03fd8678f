/*
 * Callbacks for a PrVisit row: tapping it, editing it, or deleting it.
 */
package com.velredor.app.adapter

import android.view.View

interface PrVisitItemClickListener {
    fun onClick(view: View, position: Int)
    fun onEdit(view: View, position: Int)
    fun onDelete(view: View, position: Int)
}
