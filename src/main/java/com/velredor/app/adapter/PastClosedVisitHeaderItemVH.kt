/*
 * Holds the header row shown above the past closed-visit rows.
 */
package com.velredor.app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class PastClosedVisitHeaderItemVH constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
}
