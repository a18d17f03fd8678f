/*
 * Shows a filterable list of breeders, each row giving name and phone, and reports row clicks to a
 * listener. setBreederList stores the full list and a separate copy that is the one displayed.
 * getFilter swaps the displayed list for either the full list on an empty query or the
 * case-insensitive name matches. getItem and getItemCount read the displayed list, so positions
 * match what is on screen.
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velredor.app.R
import com.velredor.app.data.model.Breeder

class BreederRecyclerAdapter(var listener: OnListItemClickedListener) :
    RecyclerView.Adapter<BreederRecyclerAdapter.HomeListRecyclerViewHolder>(), Filterable {

    private var breederList: ArrayList<Breeder> = ArrayList()
    private var listFiltered: ArrayList<Breeder> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeListRecyclerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.breeder_list_item, parent, false)
        return HomeListRecyclerViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        return listFiltered.size
    }

    override fun onBindViewHolder(holder: HomeListRecyclerViewHolder, position: Int) {
        holder.bindData(listFiltered[position])
    }

    class HomeListRecyclerViewHolder(itemView: View, listener: OnListItemClickedListener) :
        RecyclerView.ViewHolder(itemView) {
        init {
            // The listener receives only the clicked view; neither the position nor the breeder is
            // passed.
            itemView.setOnClickListener { listener.onClick(itemView) }
        }

        fun bindData(breeder: Breeder) {
            itemView.findViewById<TextView>(R.id.tv_horse_name).text = breeder.name
            itemView.findViewById<TextView>(R.id.tv_horse_breading_no).text = breeder.phone
        }
    }

    interface OnListItemClickedListener {
        fun onClick(view: View)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = if (constraint.isEmpty()) {
                    // An empty query returns the full list object itself, not a copy, so after
                    // publishResults both fields refer to the same list.
                    breederList
                } else {
                    getFilteredResults(constraint.toString().lowercase())
                }
                val filterResults = FilterResults()
                filterResults.values = results
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                listFiltered = results.values as ArrayList<Breeder>
                notifyDataSetChanged()
            }
        }
    }

    protected fun getFilteredResults(constraint: String): List<Breeder> {
        val results = ArrayList<Breeder>()
        for (item in breederList) {
            // Both sides are lowercased, so the query "ab" matches a name "Abel" or "Mabel"; the
            // match may be anywhere in the name.
            if (item.name!!.lowercase().contains(constraint)) {
                results.add(item)
            }
        }
        return results
    }

    fun setBreederList(list: ArrayList<Breeder>) {
        // The displayed list is a copy, so filtering never alters the full list; this method sends
        // no change notification.
        listFiltered = ArrayList(list)
        breederList = list
    }

    fun getItem(position: Int): Breeder {
        return listFiltered[position]
    }
}
