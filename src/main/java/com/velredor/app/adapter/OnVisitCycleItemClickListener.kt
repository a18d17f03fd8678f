/*
 * Callbacks for a visit-cycle row: tapping it, or its AI, cancel and edit actions.
 */
package com.velredor.app.adapter

import android.view.View

interface OnVisitCycleItemClickListener {
    fun onClick(view: View, position: Int)
    fun onAiClicked(view: View, position: Int)
    fun onCancelClicked(view: View, position: Int)
    fun onEditClicked(view: View, position: Int)
}
