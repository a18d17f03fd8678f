/*
 * Holds one past visit row: it looks up its text views once when created and fills them from an
 * EcVisit in bindData. Taps on the row and on its therapy and AI labels are sent to the listener.
 * The position it reports is shifted down by one because the adapter puts a header at position 0.
 */
package com.velredor.app.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.data.model.EcVisit
import com.velredor.app.R

internal class PastClosedVisitRowItemVH constructor(
    itemView: View,
    listener: OnPastClosedVisitItemClickListener
) : RecyclerView.ViewHolder(itemView) {

    val dateTv = itemView.findViewById<TextView>(R.id.tv_date_of_delivery)
    val ovaryLeftTv = itemView.findViewById<TextView>(R.id.tv_ovary_left)
    val ovaryRightTv = itemView.findViewById<TextView>(R.id.tv_ovary_right)
    val uterusEdemaTv = itemView.findViewById<TextView>(R.id.tv_uterine_edema)
    val uterusStatusTv = itemView.findViewById<TextView>(R.id.tv_uterus_status)
    val cervixStateTv = itemView.findViewById<TextView>(R.id.tv_cervical_dilation)
    val testTv = itemView.findViewById<TextView>(R.id.tv_lab_test)

    init {
        // The minus one skips the header. The first visit sits at layout position 1 and is
        // reported as index 0, which lines up with the adapter's visitList.
        itemView.setOnClickListener { listener.onClick(itemView, layoutPosition - 1) }
        itemView.findViewById<TextView>(R.id.tv_therapy).setOnClickListener { v -> listener.onTherapyClicked(v, layoutPosition - 1) }
        itemView.findViewById<TextView>(R.id.tv_ai).setOnClickListener { v -> listener.onAiClicked(v, layoutPosition - 1) }
    }

    /**
     * The two ovary values go through toString; the other fields are assigned straight to the text
     * views.
     */
    fun bindData(visit: EcVisit) {
        dateTv.text = visit.date
        ovaryLeftTv.text = visit.ovary_left.toString()
        ovaryRightTv.text = visit.ovary_right.toString()
        uterusEdemaTv.text = visit.uterus_edema
        uterusStatusTv.text = visit.uterus_state
        cervixStateTv.text = visit.cervix_state
        testTv.text = visit.tests
    }

}
