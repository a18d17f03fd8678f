/*
 * An ArrayAdapter of plain strings that draws each entry in semen_type_list_item. getView reuses
 * convertView when one is given and otherwise inflates with the activity's inflater, then writes
 * the string at that position into tv_semen_type. Only getView is overridden, so the dropdown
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

class SemenTypeSpinnerAdapter(context: Activity, resourceId: Int, textViewId: Int, list: List<String>) :
    ArrayAdapter<String>(context, resourceId, textViewId, list) {
    var flater: LayoutInflater = context.layoutInflater

    init {
        flater = context.layoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowItem = getItem(position)
        val rowView = convertView ?: flater.inflate(R.layout.semen_type_list_item, parent, false)
        rowView!!.findViewById<TextView>(R.id.tv_semen_type).text = rowItem
        return rowView
    }
}
