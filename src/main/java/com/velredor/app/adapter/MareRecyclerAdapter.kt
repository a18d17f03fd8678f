/*
 * Shows a searchable list of broodmares in a RecyclerView. setBroodmareList stores the full list
 * and a separate copy that is displayed. getFilter keeps the mares whose name contains the typed
 * text, ignoring case, and swaps that result in as the displayed list. Row clicks reach the
 * listener with the position in the displayed list, which getItem turns back into a Broodmare.
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Broodmare
import com.google.android.material.imageview.ShapeableImageView
import java.util.Locale

open class MareRecyclerAdapter(var listener: OnListItemClickedListener) :
    RecyclerView.Adapter<MareRecyclerAdapter.HomeListRecyclerViewHolder>(), Filterable {

    /**
     * The list actually displayed. Item count, binding and getItem all index into this one, so
     * positions refer to the filtered view.
     */
    private var horseListFiltered = ArrayList<Broodmare>()
    /**
     * Unfiltered source list. Filtering always starts from this one, so clearing the search text
     * brings every mare back.
     */
    private var horseList = ArrayList<Broodmare>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeListRecyclerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.mare_list_item, parent, false)
        return HomeListRecyclerViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        return horseListFiltered.size
    }

    override fun onBindViewHolder(holder: HomeListRecyclerViewHolder, position: Int) {
        holder.bindData(horseListFiltered[position])
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filteredHorses: List<Broodmare>
                when {
                    // With no text, the full list object itself becomes the result, not a copy.
                    constraint.isEmpty() -> filteredHorses = horseList
                    else -> {
                        // Both sides are lowercased with the same locale, so "Bel" matches a name
                        // such as "Isabella".
                        filteredHorses = getFilteredResults(constraint.toString().lowercase(Locale.getDefault()))
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredHorses
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // The cast holds because both branches produce an ArrayList: horseList itself, or
                // the ArrayList built in getFilteredResults.
                horseListFiltered = results.values as ArrayList<Broodmare>
                notifyDataSetChanged()
            }

        }
    }

    /**
     * Linear scan that keeps the source order; it expects the constraint to be lowercased already.
     */
    protected fun getFilteredResults(constraint: String): List<Broodmare> {
        val results: MutableList<Broodmare> = ArrayList()
        for (item in horseList) {
            if (item.name.lowercase(Locale.getDefault()).contains(constraint)){
                results.add(item)
            }
        }
        return results
    }

    interface OnListItemClickedListener {
        fun onClick(view: View, position: Int)
    }

    class HomeListRecyclerViewHolder(
        itemView: View,
        listener: OnListItemClickedListener
    ) : RecyclerView.ViewHolder(itemView) {

        init {
            // adapterPosition is the row's place in the current filtered list, not in the full
            // list.
            itemView.setOnClickListener { listener.onClick(itemView, adapterPosition) }
        }

        fun bindData(horse: Broodmare) {
            Glide.with(MyApplication.context)
                .load(horse.photo)
                .error(MyApplication.context.getDrawable(R.mipmap.ic_broodmare_placeholder))
                .into(itemView.findViewById<ShapeableImageView>(R.id.iv_horse))
            itemView.findViewById<TextView>(R.id.tv_horse_name).text = horse.name
            itemView.findViewById<TextView>(R.id.tv_horse_breading_no).text = horse.race
        }
    }

    fun setBroodmareList(broodmareList: ArrayList<Broodmare>) {
        // The displayed list starts as a separate copy holding every mare.
        this.horseListFiltered = ArrayList<Broodmare>(broodmareList)
        this.horseList = broodmareList
    }

    fun getItem(position: Int): Broodmare {
        return horseListFiltered[position]
    }

}
