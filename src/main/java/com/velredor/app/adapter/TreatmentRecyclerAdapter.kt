/*
 * Shows Treatment records under one header in a RecyclerView. isViewOnly is fixed at construction
 * and passed to both the header and the rows, so their edit controls can be hidden. Position 0
 * maps to the header type and each later position p binds list[p - 1].
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.data.model.Treatment

class TreatmentRecyclerAdapter(val listener: OnTreatmentItemClickListener, val isViewOnly: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var ITEM_HEADER = 0
        private set
    val ITEM_ROW = 1
    /**
     * setData stores a copy made by toList(), so later changes to the caller's ArrayList do not
     * reach this adapter until setData is called again.
     */
    var list: List<Treatment> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.treatment_vh_header, parent, false)
            return TreatmentHeaderItemVH(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.treatment_vh_row, parent, false)
            return TreatmentRowItemVH(view, listener)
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
            // Position 0 is the header, so rows are shifted by one
            (holder as TreatmentRowItemVH).bindData(list[position - 1], isViewOnly)
        }else if (getItemViewType(position) == ITEM_HEADER) {
            (holder as TreatmentHeaderItemVH).bindData(isViewOnly)
        }
    }

    override fun getItemCount(): Int {
        // An empty list gives a count of 1, which is the header alone.
        return list.size + 1
    }

    fun setData(treatments: ArrayList<Treatment>) {
        this.list = treatments.toList()
    }

}
