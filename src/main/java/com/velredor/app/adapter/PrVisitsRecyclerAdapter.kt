/*
 * Feeds a RecyclerView a list of PrVisit records under one fixed header, so the adapter reports
 * one more item than the list holds. getItemViewType marks position 0 as the header and every
 * later position as a row. onCreateViewHolder inflates the layout for that type, and
 * onBindViewHolder binds only rows, reading the list one index back. setVisits replaces the list
 * reference.
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.data.model.PrVisit

class PrVisitsRecyclerAdapter(val listener: PrVisitItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and branched on in onCreateViewHolder, so the
     * two values must stay distinct.
     */
    var ITEM_HEADER = 0
        private set
    val ITEM_ROW = 1
    private var visitList: List<PrVisit> = ArrayList()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pr_cycle_vh_header, parent, false)
            return PrVisitHeaderItemVH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.pr_cycle_vh_row, parent, false)
            return PrVisitRowItemVH(view, listener)
        }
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
            // onCreateViewHolder builds a PrVisitRowItemVH for every non-header type, so this cast
            // holds; the header holder is left unbound.
            holder as PrVisitRowItemVH
            // Position 0 is the header, so rows are shifted by one
            val pr = visitList[position - 1]
            holder.bindData(pr)
        }
    }

    override fun getItemCount(): Int {
        // An empty list still gives a count of 1, which shows the header alone.
        return visitList.size + 1
    }

    fun setVisits(visit: List<PrVisit>) {
        this.visitList = visit
    }

    fun getItem(position: Int): PrVisit? {
        return visitList[position]
    }

}
