/*
 * RecyclerView adapter that shows one text row per string in data. Tapping a row reports its index
 * through itemClick and then calls dismissEvent, which the owning dialog uses to close itself.
 */
package com.tortafen.smartbus.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R

class ListDialogAdapter(
    val context: Context,
    val data: ArrayList<String>,
    val itemClick: (Int) -> Unit,
    val dismissEvent: () -> Unit
) : RecyclerView.Adapter<ListDialogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.itemView.findViewById<TextView>(R.id.item_list_dialog_title).text = item
        // position is captured when the row is bound, so itemClick receives the index from bind
        // time. This adapter never changes the list itself.
        holder.itemView.findViewById<TextView>(R.id.item_list_dialog_title).setOnClickListener {
            itemClick(position)
            dismissEvent()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
