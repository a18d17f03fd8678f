/*
 * Holds the visit list's header row; it binds no data.
 */
package com.velredor.app.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class EvVisitCycleHeaderItemVH(itemView: View) :
    RecyclerView.ViewHolder(itemView)
