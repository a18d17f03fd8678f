/*
 * Holds one PrVisit row and fills it in bindData. It reports taps on the row and on its edit and
 * delete labels, using layoutPosition minus one as the index.
 */
package com.velredor.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.R
import com.velredor.app.data.model.PrVisit

internal class PrVisitRowItemVH constructor(
    itemView: View,
    listener: PrVisitItemClickListener
) : RecyclerView.ViewHolder(itemView) {

    val dateTv = itemView.findViewById<TextView>(R.id.tv_date_visit)
    val ovaryLeftTv = itemView.findViewById<TextView>(R.id.tv_ovary_left)
    val ovaryRightTv = itemView.findViewById<TextView>(R.id.tv_ovary_right)
    val uteroTv = itemView.findViewById<TextView>(R.id.tv_utero_unit)
    val fetusTv = itemView.findViewById<TextView>(R.id.tv_fetus)
    val nextVisitTv = itemView.findViewById<TextView>(R.id.tv_next_visit)

    init {
        // Subtracting one gives the data index when a single header row comes before the rows. The
        // row at layout position 1 reports 0.
        itemView.setOnClickListener { listener?.onClick(itemView, layoutPosition - 1) }
        itemView.findViewById<TextView>(R.id.tv_edit)
            .setOnClickListener { view -> listener?.onEdit(view, layoutPosition - 1) }
        itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener {view ->
            listener.onDelete(view, layoutPosition - 1)
        }
    }

    /**
     * The ovary and placenta values go through toString; the other fields are assigned as they
     * are.
     */
    fun bindData(visit: PrVisit) {
        dateTv.text = visit.date
        ovaryLeftTv.text = visit.ovary_left.toString()
        ovaryRightTv.text = visit.ovary_right.toString()
        uteroTv.text = visit.placenta_unity.toString()
        fetusTv.text = visit.fetus
        nextVisitTv.text = visit.next_visit
    }
}
