/*
 * Spinner adapter that puts each string into the tv_title view of the new_visit_spinner_item
 * layout.
 */
package com.velredor.app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.velredor.app.R

class NewVisitSpinnerAdapter(context: Activity, resourceId: Int, textViewId: Int, list: List<String>)
    : ArrayAdapter<String>(context, resourceId, textViewId, list) {

    var flater: LayoutInflater = context.layoutInflater;

    init {
        flater = context.layoutInflater
    }

    /**
     * Reuses convertView when the spinner supplies one and inflates only otherwise, then writes
     * the item text into it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowItem: String? = getItem(position)
        val view : View = if (convertView == null){
            flater.inflate(R.layout.new_visit_spinner_item, parent, false)
        } else {
            convertView
        }

        val tv = view.findViewById<TextView>(R.id.tv_title)
        tv.setText(rowItem)
        return view

    }

}
