/*
 * Shows a list of past visits with one header row first. Position 0 is always the header, and each
 * later position p shows visitList[p - 1]. So the item count is the visit count plus one. Taps on
 * rows are sent to the listener given in the constructor.
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.data.model.EcVisit

class PastEcVisitsRecyclerAdapter(
    val listener: OnPastClosedVisitItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    val ITEM_HEADER = 0
    val ITEM_ROW = 1

    private var visitList: List<EcVisit> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.past_closed_cycle_vh_header, parent, false)
            return PastClosedVisitHeaderItemVH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.past_closed_cycle_vh_row, parent, false)
            return PastClosedVisitRowItemVH(view, listener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return ITEM_HEADER
        } else {
            return ITEM_ROW
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        if (itemViewType == ITEM_ROW) {
            // Moves back by one for the header. Position 3, for example, shows visitList[2].
            val visit = visitList.get(position - 1)
            (holder as PastClosedVisitRowItemVH).bindData(visit)
        }
    }

    override fun getItemCount(): Int {
        // The extra item is the header, so an empty list still shows one row.
        return visitList.size + 1
    }

    /**
     * Replaces the list reference without copying it.
     */
    fun setVisits(visit: List<EcVisit>) {
        this.visitList = visit
    }
}
