/*
 * Holds the header row of the treatment list. In view-only mode bindData hides the cancel and edit
 * titles; it only ever sets them to GONE and never makes them visible again.
 */
package com.velredor.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R

class TreatmentHeaderItemVH(itemView: View) :  RecyclerView.ViewHolder(itemView) {

    fun bindData(isViewOnly: Boolean) {
        if (isViewOnly) {
            itemView.findViewById<TextView>(R.id.tv_title_cancel).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_title_edit).visibility = View.GONE
        }
    }
}
