/*
 * Binds one Treatment row and turns taps on the row, the delete icon and the edit text into
 * listener calls. The views are looked up once at construction. The listeners are also set once
 * and read layoutPosition only when tapped, so the reported index follows the current binding.
 */
package com.velredor.app.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velredor.app.data.model.Treatment
import com.velredor.app.R

class TreatmentRowItemVH(itemView: View, listener: OnTreatmentItemClickListener) :
    RecyclerView.ViewHolder(itemView) {

    val nameTv: TextView = itemView.findViewById(R.id.tv_name)
    val dosesTv: TextView = itemView.findViewById(R.id.tv_number_of_doses)
    val costTv: TextView = itemView.findViewById(R.id.tv_cost)
    val delIv: ImageView = itemView.findViewById(R.id.iv_delete)
    val editTv: TextView = itemView.findViewById(R.id.edit)

    init {
        // Reported positions exclude the header row
        itemView.setOnClickListener { view ->
            listener.onClick(
                itemView, layoutPosition - 1
            )
        }
        // Delete and edit report the same header-excluded index as a row tap: layoutPosition 3
        // becomes list index 2.
        delIv.setOnClickListener (View.OnClickListener {
            listener.onDeleteClick(it,layoutPosition - 1)
        })
        editTv.setOnClickListener(View.OnClickListener {
            listener.onEditClick(it,layoutPosition - 1)
        })
    }

    fun bindData(treatment: Treatment, isViewOnly: Boolean) {
        nameTv.text = treatment.name
        // Doses and cost are shown with plain toString(), with no number formatting.
        dosesTv.text = treatment.doses.toString()
        costTv.text = treatment.cost.toString()
        // Controls are hidden here but never made visible again. The adapter passes the same
        // isViewOnly to every row, so a recycled holder never needs them restored.
        if (isViewOnly) {
            delIv.visibility = View.GONE
            editTv.visibility = View.GONE
        }
    }
}
