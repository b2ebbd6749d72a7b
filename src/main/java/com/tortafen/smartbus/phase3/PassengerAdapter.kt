/*
 * Shows booking records in a RecyclerView, one row each with phone, departure and destination stop
 * names and passenger count. updateData replaces the whole backing list and redraws every row, so
 * callers pass the full current list each time. For task types that allow cancelling, a tap on the
 * row's cancel control goes to the onItemCancel callback given at construction. Records that are
 * already cancelled show their cancel reason in place of the button.
 */
package com.tortafen.smartbus.phase3

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.data.BookRecord
import com.tortafen.smartbus.databinding.ItemPassengerBinding

class PassengerAdapter(
    private val context: Context,
    private val onItemCancel: (bookRecord: BookRecord) -> Unit
) : RecyclerView.Adapter<PassengerAdapter.ViewHolder>() {

    /**
     * addAll copies the elements into this list, so later changes to the caller's list are not
     * seen until updateData runs again.
     */
    private var data: ArrayList<BookRecord> = ArrayList()

    class ViewHolder(val binding: ItemPassengerBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateData(newData: List<BookRecord>) {
        data.clear()
        data.addAll(newData)
        // This is a full refresh with no per-item notifications, so every visible row is bound
        // again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPassengerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = data[position]

        // background Alternate
        if (position % 2 == 1) {
            holder.binding.itemPassengerLayout.setBackgroundColor(
                context.getColor(R.color.colorPhase3Bg)
            )
        } else {
            holder.binding.itemPassengerLayout.setBackgroundColor(
                context.getColor(R.color.colorPhaseYellowBg)
            )
        }

        holder.binding.itemPassengerPhone.text = item.bookPhone ?: ""
        holder.binding.itemPassengerDepStop.text = item.depStopName ?: ""
        holder.binding.itemPassengerDestStop.text = item.destStopName ?: ""
        // A null passenger count shows as "0".
        holder.binding.itemPassengerCount.text = item.passengers?.toString() ?: "0"

        // For 取消搭乘
        if (item.taskType == 1 || item.taskType == 2 || item.taskType == 4) {
            holder.binding.itemPassengerCancel.setOnClickListener {
                onItemCancel(item)
            }

            // 已取消
            if (item.cancelTime != null) {
                holder.binding.itemPassengerCancel.visibility = View.INVISIBLE
                holder.binding.itemPassengerCancelStatus.visibility = View.VISIBLE
                holder.binding.itemPassengerCancelStatus.text = item.cancelReason ?: ""
                return
            }

            holder.binding.itemPassengerCancel.visibility = View.VISIBLE
            holder.binding.itemPassengerCancelStatus.visibility = View.INVISIBLE
        } else {
            holder.binding.itemPassengerCancel.visibility = View.GONE
            holder.binding.itemPassengerCancelStatus.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
