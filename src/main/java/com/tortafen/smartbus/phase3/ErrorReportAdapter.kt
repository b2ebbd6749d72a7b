/*
 * Shows a list of strings in rows built from item_error_report, and passes the text of a tapped
 * row to onItemClick; updateData swaps in a whole new list and redraws every row.
 */
package com.tortafen.smartbus.phase3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortafen.smartbus.R

class ErrorReportAdapter(
    private val context: Context,
    private var onItemClick: (String) -> Unit
) : RecyclerView.Adapter<ErrorReportAdapter.ViewHolder>() {
    private var data = arrayListOf<String>()

    fun updateData(data: ArrayList<String>) {
        // Stores the caller's list by reference rather than copying it.
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_error_report, parent, false)
        )
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.item_error_report_tv).text = data[position]
        // The listener reads data when the row is clicked, so it reports the entry at this bind's
        // position in whatever list is current then.
        holder.itemView.setOnClickListener { onItemClick(data[position]) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
