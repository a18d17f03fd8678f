/*
 * Holds one closed-cycle row, looking up its cycle number, ovulation, diagnosis and outcome text
 * views once at construction. It wires a row tap to the listener. The holder has no bind method of
 * its own; the public fields are set from outside.
 */
package com.velredor.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R

internal class VisitClosedCycleRowItemVH(itemView: View, listener: OnClosedCycleItemClickListener) : RecyclerView.ViewHolder(itemView) {

    val cycleNoTv: TextView = itemView.findViewById(R.id.tv_cycle_no)
    val ovulationTv: TextView = itemView.findViewById(R.id.tv_ovulation)
    val diagnosisTv: TextView = itemView.findViewById(R.id.tv_diagnosis)
    val outcomeTv: TextView = itemView.findViewById(R.id.tv_outcome)

    init {
        // Reported positions exclude the header row
        itemView.setOnClickListener {
            // For example, the first row under the header sits at layout position 1 and reports 0.
            listener.onClick(itemView, layoutPosition - 1)
        }

    }
}
