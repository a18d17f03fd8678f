/*
 * Shows visits under a header row and leaves each row's display and click handling to
 * EvVisitCycleRowItemVH. Position 0 is the header and position p binds visitList[p-1], so the
 * count is the number of visits plus one.
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velredor.app.R
import com.velredor.app.data.model.EcVisit

class EcVisitsRecyclerAdapter(val listener: OnVisitCycleItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    val ITEM_HEADER = 0
    val ITEM_ROW = 1
    private var visitList: List<EcVisit> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HEADER) {
            return EvVisitCycleHeaderItemVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.ecvisit_closed_cycle_vh_header, parent, false)
            )
        }
        return EvVisitCycleRowItemVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.ecvisit_closed_cycle_vh_row, parent, false), listener
        )
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            ITEM_HEADER
        } else {
            ITEM_ROW
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ITEM_ROW) {
            val visitItem = visitList[position - 1]
            // For any non-zero position, onCreateViewHolder has built an EvVisitCycleRowItemVH, so
            // this cast matches the holder.
            holder as EvVisitCycleRowItemVH
            holder.bindData(visitItem)
        }
    }

    override fun getItemCount(): Int {
        return visitList.size + 1
    }
    /**
     * Stores the list reference without notifying observers.
     */
    fun setVisits(visit: List<EcVisit>) {
        visitList = visit
    }
}
