/*
 * Displays one visit row and forwards row, edit, delete and insemination-checkbox taps to the
 * listener. Each callback passes layoutPosition minus one, which removes the header offset so the
 * index points into the adapter's visit list; for example, the row at layout position 1 reports
 * index 0.
 */
package com.velredor.app.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velredor.app.data.model.EcVisit
import com.velredor.app.R

internal class EvVisitCycleRowItemVH(itemView: View, listener: OnVisitCycleItemClickListener) :
    RecyclerView.ViewHolder(itemView) {
    val dateTv: TextView = itemView.findViewById(R.id.tv_date_of_delivery)
    val ovaryLeftTv: TextView = itemView.findViewById(R.id.tv_ovary_left)
    val ovaryRightTv: TextView = itemView.findViewById(R.id.tv_ovary_right)
    val uterusEdemaTv: TextView = itemView.findViewById(R.id.tv_uterine_edema)
    val uterusStatusTv: TextView = itemView.findViewById(R.id.tv_uterus_status)
    val cervixStateTv: TextView = itemView.findViewById(R.id.tv_cervical_dilation)
    val testTv: TextView = itemView.findViewById(R.id.tv_lab_test)
    val cb_ai: CheckBox = itemView.findViewById(R.id.cb_ai)
    val tv_treatments: TextView = itemView.findViewById(R.id.tv_treatments)


    init {
        itemView.setOnClickListener { listener.onClick(itemView, layoutPosition-1) }
        itemView.findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            listener.onEditClicked(it, layoutPosition-1)
        }
        itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            listener.onCancelClicked(it, layoutPosition-1)
        }
        itemView.findViewById<CheckBox>(R.id.cb_ai).setOnClickListener {
            // The box is unchecked right after the tap, so a tap alone never leaves it checked;
            // only bindData sets it, from the visit's insemination value.
            itemView.findViewById<CheckBox>(R.id.cb_ai).isChecked = false
            listener.onAiClicked(it, layoutPosition-1)
        }
    }

    fun bindData(visit: EcVisit) {
        dateTv.text = visit.date
        ovaryLeftTv.text = visit.ovary_left.toString()
        ovaryRightTv.text = visit.ovary_right.toString()
        uterusEdemaTv.text = visit.uterus_edema
        uterusStatusTv.text = visit.uterus_state
        cervixStateTv.text = visit.cervix_state
        testTv.text = visit.tests
        // Checked only when insemination equals 1; any other value leaves it unchecked.
        cb_ai.isChecked = (visit.insemination == 1)
        // Only the first treatment's name is shown; a null or empty list clears the text.
        if (visit.treatments?.isNotEmpty() == true) {
            tv_treatments.text = visit.treatments!![0].name
        } else {
            tv_treatments.text = ""
        }
    }

}
