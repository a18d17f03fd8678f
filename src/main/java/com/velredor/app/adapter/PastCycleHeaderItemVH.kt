/*
 * Holds the header row at the top of a past-cycle list.
 */
package com.velredor.app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class PastCycleHeaderItemVH constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
}
