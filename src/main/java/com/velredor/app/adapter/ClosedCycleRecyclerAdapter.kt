/*
 * Lists closed estrous cycles under one header row, showing each cycle's number, its close date in
 * short format and a pregnant or non-pregnant outcome. Position 0 is always the header, so adapter
 * position p shows list[p-1] and the count is the list size plus one; an empty list still shows
 * the header.
 */
package com.velredor.app.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.EstrousCycle
import com.velredor.app.util.K

import java.util.ArrayList

class ClosedCycleRecyclerAdapter(val listener: OnClosedCycleItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val ITEM_HEADER = 0
    val ITEM_ROW = 1
    private var list: ArrayList<EstrousCycle> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_HEADER) {
            PastCycleHeaderItemVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.closed_cycle_vh_header, parent, false)
            )
        } else {
            VisitClosedCycleRowItemVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.closed_cycle_vh_row, parent, false), listener
            )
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
            val vh = holder as VisitClosedCycleRowItemVH
            // header addition
            val item = list[position - 1]
            vh.cycleNoTv.text = "${position+1}"
            Log.d(K.LOG_TAG, "closed cycle date: ${item.close_date}")
            // A null date or one beginning with "0000" counts as missing and shows the no-date
            // text; otherwise the long-format string is parsed and shown in short format.
            if (item.close_date != null && !item.close_date.startsWith("0000")) {
                // Parsing the string into a Date
                val parsedDate = K.dateFormatLong.parse(item.close_date)
                // Formatting the date in the short format
                if (parsedDate != null) {
                    vh.diagnosisTv.text = K.dateFormatShort.format(parsedDate)
                }
            } else {
                vh.diagnosisTv.setText(R.string.no_date)
            }
            // Only an explicit 0 shows non-pregnant; a null flag or any other value shows
            // pregnant.
            if (item.pregnant != null && item.pregnant == 0 ) {
                vh.outcomeTv.text = MyApplication.context.getText(R.string.reprod_state_non_pregnant)
            } else {
                vh.outcomeTv.text = MyApplication.context.getText(R.string.pregnant)
            }
            // Position 1 shows cycle number 1, so the number is the cycle's one-based index in the
            // list.
            vh.cycleNoTv.text = "$position"
        }
    }

    override fun getItemCount(): Int {
        return list.size + 1
    }

    /**
     * Only the list reference is replaced; unlike clearData, no change notification is sent.
     */
    fun setData(cycles: ArrayList<EstrousCycle>) {
        this.list = cycles
    }

    fun clearData() {
        // This also empties the list given to setData, because the adapter holds that same list
        // object.
        this.list.clear()
        notifyDataSetChanged()
    }
}
