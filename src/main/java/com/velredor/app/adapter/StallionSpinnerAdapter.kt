/*
 * An ArrayAdapter of stallion names that draws each entry in stallion_spinner_item. getView reuses
 * convertView when one is given and otherwise inflates with the activity's inflater, then writes
 * the name at that position into tv_stallion_name. Only getView is overridden, so the dropdown
 * keeps ArrayAdapter's default rows built from resourceId and textViewId.
 */
package com.velredor.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velredor.app.R

class StallionSpinnerAdapter(context: Activity, resourceId: Int, textViewId: Int, list: List<String>) :
    ArrayAdapter<String>(context, resourceId, textViewId, list) {
    var flater: LayoutInflater = context.layoutInflater

    init {
        flater = context.layoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowItem: String? = getItem(position)
        val rowView = convertView ?: flater.inflate(R.layout.stallion_spinner_item, parent, false)
        rowView!!.findViewById<TextView>(R.id.tv_stallion_name).text = rowItem
        return rowView
    }
}
