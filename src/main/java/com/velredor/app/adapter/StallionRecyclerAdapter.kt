/*
 * Lists Stallion records in a RecyclerView and narrows them by a name search. It keeps two lists:
 * horseListOriginal holds the full set given to setStallionList, and horseList holds what is
 * shown. filter rebuilds horseList from the original and refreshes the view. Each holder loads its
 * photo through Glide and passes taps to the listener with their position.
 */
package com.velredor.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velredor.app.MyApplication
import com.velredor.app.R
import com.velredor.app.data.model.Stallion
import com.google.android.material.imageview.ShapeableImageView

class StallionRecyclerAdapter(var listener: OnListItemClickedListener) :
    RecyclerView.Adapter<StallionRecyclerAdapter.HomeListRecyclerViewHolder>() {

    /**
     * The shown subset, which getItemCount, onBindViewHolder and getItem all index, so positions
     * reported to the listener refer to this filtered list.
     */
    var horseList = ArrayList<Stallion>()

    /**
     * The unfiltered set that filter() always starts from; filtering never removes anything from
     * it.
     */
    var horseListOriginal = ArrayList<Stallion>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeListRecyclerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.stallion_list_item, parent, false)
        return HomeListRecyclerViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        return horseList.size
    }

    override fun onBindViewHolder(holder: HomeListRecyclerViewHolder, position: Int) {
        holder.bindData(horseList[position])
    }

    class HomeListRecyclerViewHolder(itemView: View, listener: OnListItemClickedListener) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(View.OnClickListener {
                // adapterPosition is read when the tap happens, not when the holder is built, so
                // it follows whatever item the holder is bound to at that moment.
                listener.onClick(itemView, adapterPosition)
            })
        }

        fun bindData(horse: Stallion) {
            // With no photo, a pending load is cleared and the placeholder shown, so a recycled
            // view does not keep the previous horse's image.
            if (!horse.photo.isNullOrEmpty()) {
                Glide.with(MyApplication.context).load(horse.photo)
                    .placeholder(R.mipmap.ic_add_stallion_placeholder)
                    .into(itemView.findViewById<ShapeableImageView>(R.id.iv_horse))

            } else {
                Glide.with(MyApplication.context).clear(itemView.findViewById<ShapeableImageView>(R.id.iv_horse))
                itemView.findViewById<ShapeableImageView>(R.id.iv_horse).setImageResource(R.mipmap.ic_add_stallion_placeholder)
            }
            itemView.findViewById<TextView>(R.id.tv_horse_name).text = horse.name
            itemView.findViewById<TextView>(R.id.tv_horse_breading_no).text = horse.race
        }
    }

    fun getItem(position: Int): Stallion? {
        return horseList[position]
    }

    interface OnListItemClickedListener {
        fun onClick(view: View, position: Int)
    }

    fun filter(text: String) {
        horseList.clear()
        if (text.isEmpty()) {
            horseList.addAll(horseListOriginal)
        } else {
            // Matching is a case-insensitive substring test on the name, so "sto" keeps "Stormy"
            // and "Gold Storm"; horses with a null name never match a non-empty text.
            val filterString = text.toLowerCase()
            for (s in horseListOriginal) {
                val str = s.name?.toLowerCase()
                if (str != null) {
                    if (str.contains(filterString)) {
                        horseList.add(s)
                    }
                }

            }
        }
        // The whole shown list may have changed, so every row is refreshed rather than single
        // items.
        notifyDataSetChanged()
    }

    /**
     * Shows and filters copies of the caller's list, so filter() leaves the caller's list whole.
     */
    fun setStallionList(stallionList: ArrayList<Stallion>) {
        horseList = ArrayList(stallionList)
        horseListOriginal = ArrayList(stallionList)
    }

}
