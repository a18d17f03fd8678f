/*
 * Holds the header row that comes before the PrVisit rows.
 */
package com.velredor.app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class PrVisitHeaderItemVH constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
}
