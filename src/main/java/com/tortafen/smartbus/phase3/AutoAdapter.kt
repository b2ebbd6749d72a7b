/*
 * A RecyclerView adapter that lists upcoming bus stops, with the first row drawn as the
 * highlighted next stop and the other rows as plain list entries. Callers change the stop list
 * through the update, insert and remove methods, and each of these triggers a full refresh. The
 * query methods read the arrived flag and the order of the rows. Binding colours each row by a
 * category looked up from the stop's markType, or by the raw markType when no category matches.
 * Row clicks and arrivals at the first row go back to the caller through the two constructor
 * callbacks.
 */
package com.tortafen.smartbus.phase3

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.common.Utility
import com.tortafen.smartbus.data.CategoryPoi
import com.tortafen.smartbus.data.StopInfo
import com.tortafen.smartbus.databinding.ItemAutoBinding

class AutoAdapter(
    private val context: Context,
    private val onItemClick: (stopName: String, stopId: Int, isLastStop: Boolean) -> Unit,
    private val onArrived: (stopName: String) -> Unit
) : RecyclerView.Adapter<AutoAdapter.ViewHolder>(){

    /**
     * Stays null until setCategoryList is called, so every row uses the markType fallback until
     * then. Setting it does not refresh the list, so a new list only shows on the next bind.
     */
    private var categoryList: List<CategoryPoi>? = null
    /**
     * The adapter keeps its own list, and updateData copies the given elements into it, so later
     * changes to the caller's list are not seen here. Row order matters: index 0 is the next-stop
     * row.
     */
    private val data: MutableList<StopInfo> = mutableListOf()

    fun setCategoryList(categoryList: List<CategoryPoi>) {
        this.categoryList = categoryList
    }

    fun updateData(newData: List<StopInfo>) {
        data.clear()
        data.addAll(newData)

        notifyDataSetChanged()
    }

    /**
     * Adds a stop only if no row has the same stopId, and puts it at the front so it becomes the
     * highlighted first row. For example, inserting id 7 into [id 5] gives [7, 5], and inserting
     * id 5 again changes nothing. Two null stopIds count as equal.
     */
    fun insertData(stopInfo: StopInfo) {
        val existing = data.find { it.stopId == stopInfo.stopId }
        if (existing == null) {
            data.add(0, stopInfo)

            notifyDataSetChanged()
        }
    }

    fun removeAllData() {
        data.clear()

        notifyDataSetChanged()
    }

    fun removeArrivedData() {
        data.removeIf { it.arrived }

        notifyDataSetChanged()
    }

    /**
     * Returns the first arrived row, or null if none has arrived.
     */
    fun getArrivedStopInfo(): StopInfo? {
        return data.find { it.arrived }
    }

    /**
     * Returns the name of the first row that has not arrived. It returns "" when the list is
     * empty, when every row has arrived, or when that row's name is null.
     */
    fun getNextStopName(): String {
        return if (data.size > 0) {
            data.find { !it.arrived }?.stopName ?: ""
        } else {
            ""
        }
    }

    /**
     * Compares only the first two rows. For example, markType 215 followed by 220 gives true,
     * while a single row or two equal markTypes give false.
     */
    fun isCrossRegion(): Boolean {
        return if (data.size > 1) {
            data[0].markType != data[1].markType
        } else {
            false
        }
    }

    class ViewHolder(val binding: ItemAutoBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemAutoBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stopInfo = data[position]
        // The layout's background for this view must be an AnimationDrawable, or this cast throws.
        // The animation is restarted on every bind.
        val animation: AnimationDrawable = holder.binding.itemAutoNextStopImage.background as AnimationDrawable
        animation.start()

        // This is true only for the final row. For example, with 3 rows it is true at position 2.
        val isLastStop = data.size == position + 1
        holder.binding.itemAutoPassengerLayout.setOnClickListener {
            onItemClick.invoke(stopInfo.stopName ?: "", stopInfo.stopId ?: -1, isLastStop)
        }

        holder.binding.itemAutoPassengerOn.text = "${stopInfo.getOn}上"
        holder.binding.itemAutoPassengerOff.text = "${stopInfo.getOff}下"
        // The cancel view shows only when both counts are zero or null. For example, getOn null
        // and getOff 0 show it, while getOn 1 hides it.
        holder.binding.itemAutoPassengerCancel.visibility = if (
            (stopInfo.getOn ?: 0) == 0
            && (stopInfo.getOff ?: 0) == 0
        ) View.VISIBLE else View.GONE

        // A matching category name decides the colours first. The markType branch is used only
        // when no category has this id.
        val category = categoryList?.find { it.id == stopInfo.markType }
        if (category != null) {
            val drawable = when (category.name) {
                "F14" -> context.getDrawable(R.drawable.bg_stop_unselected_blue)
                "F18" -> context.getDrawable(R.drawable.bg_stop_unselected_purple)
                "F18A" -> context.getDrawable(R.drawable.bg_stop_unselected_red)
                "F18B" -> context.getDrawable(R.drawable.bg_stop_unselected_orange)
                else -> context.getDrawable(R.drawable.bg_stop_unselected)
            }
            holder.binding.itemAutoImage.setImageDrawable(drawable)

            val bgColor = when (category.name) {
                "F14" -> context.getColor(R.color.colorBlueBg)
                "F18" -> context.getColor(R.color.colorPurpleBg)
                "F18A" -> context.getColor(R.color.colorRedBg)
                "F18B" -> context.getColor(R.color.colorOrangeBg)
                else -> context.getColor(R.color.colorPhase3Bg)
            }
            holder.binding.itemAutoLayout.setBackgroundColor(bgColor)
        } else {
            // No matching category: fall back to the raw mark type
            val drawable = when (stopInfo.markType) {
                215 -> context.getDrawable(R.drawable.bg_stop_unselected_red)     //紅
                216 -> context.getDrawable(R.drawable.bg_stop_unselected_orange)  //橘
                217 -> context.getDrawable(R.drawable.bg_stop_unselected_purple)  //紫
                220 -> context.getDrawable(R.drawable.bg_stop_unselected_blue)    //藍
                else -> context.getDrawable(R.drawable.bg_stop_unselected)
            }
            holder.binding.itemAutoImage.setImageDrawable(drawable)

            val bgColor = when (stopInfo.markType) {
                215 -> context.getColor(R.color.colorRedBg)
                216 -> context.getColor(R.color.colorOrangeBg)
                217 -> context.getColor(R.color.colorPurpleBg)
                220 -> context.getColor(R.color.colorBlueBg)
                else -> context.getColor(R.color.colorPhase3Bg)
            }
            holder.binding.itemAutoLayout.setBackgroundColor(bgColor)
        }

        // Both branches set visibility, text and colour on every view, because a recycled holder
        // would otherwise keep the previous row's look.
        if (position == 0) {
            holder.binding.itemAutoImage.visibility = View.GONE
            holder.binding.itemAutoNextStopLayout.visibility = View.VISIBLE

            with(holder.binding.itemAutoStopName) {
                text = stopInfo.stopName
                setTextColor(context.getColor(R.color.colorYellow2))
            }
            if (stopInfo.arrived) {
                holder.binding.itemAutoNextStop.text = "已抵達"
                holder.binding.itemAutoStopDistance.text = ""
                holder.binding.itemAutoStopArrivedTime.text = ""

                // This runs on every bind of an arrived first row, so it can fire more than once
                // for the same stop.
                onArrived.invoke(stopInfo.stopName ?: "")
            } else {
                holder.binding.itemAutoNextStop.text = "下一站"
                with(holder.binding.itemAutoStopDistance) {
                    // Only a positive distance is shown. A distance of 0 or null leaves the first
                    // row blank, while other rows would show "距離: 0" or "---".
                    val distance =
                        if ((stopInfo.distanceToStop ?: 0) > 0) "距離: ${stopInfo.distanceToStop ?: "---"}" else ""
                    text = distance
                    setTextColor(context.getColor(R.color.colorYellow2))
                }
                with(holder.binding.itemAutoStopArrivedTime) {
                    // The time is shown only when estEpoch is positive, so 0 gives blank here.
                    // Other rows show any estEpoch that is not null, including 0.
                    val time = if ((stopInfo.estEpoch ?: 0L) > 0L) "預計到達: ${Utility.getArriveTime(stopInfo.estEpoch ?: 0L)}" else ""
                    text = time
                    setTextColor(context.getColor(R.color.colorYellow2))
                }
            }
        } else {
            holder.binding.itemAutoImage.visibility = View.VISIBLE
            holder.binding.itemAutoNextStopLayout.visibility = View.GONE

            with(holder.binding.itemAutoStopName) {
                text = stopInfo.stopName
                setTextColor(context.getColor(R.color.colorWhite))
            }
            with(holder.binding.itemAutoStopDistance) {
                text = "距離: ${stopInfo.distanceToStop ?: "---"}"
                setTextColor(context.getColor(R.color.colorWhite))
            }
            with(holder.binding.itemAutoStopArrivedTime) {
                // A null estEpoch leaves the time blank.
                text = stopInfo.estEpoch?.let {
                    "預計到達: ${Utility.getArriveTime(it)}"
                } ?: ""
                setTextColor(context.getColor(R.color.colorWhite))
            }
        }
    }

    override fun getItemCount(): Int {
        // The count follows data directly, so every change to data must be followed by a notify
        // call, as the mutators do.
        return data.size
    }
}
