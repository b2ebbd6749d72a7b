/*
 * Lists goal stops in a RecyclerView, with the first row styled as the upcoming stop and every
 * later row greyed out. updateData swaps in a new list and fires onNewTaskEvent whenever the entry
 * count changes. removeCurrentGoalTarget drops a single entry by goal number. Because holders are
 * recycled, each bind sets visibility, background and text colour in both branches, so no row
 * keeps another row's styling.
 */
package com.tortafen.smartbus.ui.page

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tortafen.smartbus.R
import com.tortafen.smartbus.data.dataModels.Goals.GoalListBean

class OnDutyAdapter(private val context: Context, private val onNewTaskEvent: () -> Unit) : RecyclerView.Adapter<OnDutyAdapter.ViewHolder>() {

    /**
     * Holds whatever list updateData last received, not a copy. Removals in
     * removeCurrentGoalTarget therefore also change the caller's list.
     */
    private var data: ArrayList<GoalListBean> = arrayListOf()

    fun isDataEmpty() = data.isEmpty()

    /**
     * The event fires on any size difference, growth or shrink: going from 3 to 4 entries fires
     * it, but a same-size list with new content does not.
     */
    fun updateData(data: ArrayList<GoalListBean>) {

        if (this.data.size != data.size) {
            onNewTaskEvent.invoke()
        }

        this.data = data
        notifyDataSetChanged()
    }

    fun removeCurrentGoalTarget(currentGoal: Int) {
        // When several entries share the goal number, only the last one is removed. With no match,
        // the index is -1 and nothing changes.
        val index = data.indexOfLast { it.current_goal == currentGoal }
        if (index >= 0) {
            data.removeAt(index)
            notifyDataSetChanged()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_onduty, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val singleData: GoalListBean = data[position]

        // Position 0 is the head of the list and gets the title bar and highlight colours.
        if (position == 0) {
            holder.itemView.findViewById<ImageView>(R.id.item_on_duty_image).visibility = View.GONE
            holder.itemView.findViewById<ConstraintLayout>(R.id.item_on_duty_title_layout).visibility = View.VISIBLE

            // The test is strict, so 49 gives the arriving title with its animation and 50 gives
            // the next-stop title. The distance unit depends on GoalListBean's source.
            if (singleData.distance_to_goal < 50) {
                holder.itemView.findViewById<TextView>(R.id.item_on_duty_title).text = "即將抵達"
                holder.itemView.findViewById<ImageView>(R.id.item_on_duty_title_image).visibility = View.VISIBLE
                // This cast requires the title image's background to be an AnimationDrawable. The
                // animation is restarted on every bind of row 0.
                val anim = holder.itemView.findViewById<ImageView>(R.id.item_on_duty_title_image).background as AnimationDrawable
                anim.start()
            } else {
                // The animation image is hidden here, so a recycled holder that showed it before
                // does not keep it.
                holder.itemView.findViewById<ImageView>(R.id.item_on_duty_title_image).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.item_on_duty_title).text = "下一站"
            }

            holder.itemView.findViewById<ConstraintLayout>(R.id.item_on_duty_layout).background = context.getDrawable(R.color.bgStopItem)
            holder.itemView.findViewById<ConstraintLayout>(R.id.item_on_duty_info_layout).background = context.getDrawable(R.color.bgStopItem)

            holder.itemView.findViewById<TextView>(R.id.item_on_duty_stop_name).setTextColor(context.getColor(R.color.colorYellow2))
            holder.itemView.findViewById<TextView>(R.id.item_on_duty_get_on).setTextColor(context.getColor(R.color.colorYellow2))
            holder.itemView.findViewById<TextView>(R.id.item_on_duty_get_off).setTextColor(context.getColor(R.color.colorYellow2))
        } else {
            holder.itemView.findViewById<ImageView>(R.id.item_on_duty_image).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the title area's space, so later rows stay aligned.
            holder.itemView.findViewById<ConstraintLayout>(R.id.item_on_duty_title_layout).visibility = View.INVISIBLE

            holder.itemView.findViewById<ConstraintLayout>(R.id.item_on_duty_layout).background = context.getDrawable(
                android.R.color.transparent)
            holder.itemView.findViewById<ConstraintLayout>(R.id.item_on_duty_info_layout).background = context.getDrawable(
                android.R.color.transparent)

            holder.itemView.findViewById<TextView>(R.id.item_on_duty_stop_name).setTextColor(context.getColor(R.color.colorGray))
            holder.itemView.findViewById<TextView>(R.id.item_on_duty_get_on).setTextColor(context.getColor(R.color.colorGray))
            holder.itemView.findViewById<TextView>(R.id.item_on_duty_get_off).setTextColor(context.getColor(R.color.colorGray))
        }

        holder.itemView.findViewById<TextView>(R.id.item_on_duty_stop_name).text = singleData.na
        // Counts are appended to a suffix, so 3 boarding gives "3 人上".
        holder.itemView.findViewById<TextView>(R.id.item_on_duty_get_on).text = singleData.people_get_on.toString() + " 人上"
        holder.itemView.findViewById<TextView>(R.id.item_on_duty_get_off).text = singleData.people_get_off.toString() + " 人下"

    }

    /**
     * Values of 1000 or more become kilometres with two decimals, so 1234 gives "1.23 km". Smaller
     * values are truncated to whole metres, so 999.9 gives "999 m". String.format uses the default
     * locale's decimal separator.
     */
    fun formatDistance(meters: Float): String {
        return if (meters >= 1000) {
            String.format("%.2f km", (meters / 1000))
        } else {
            "${meters.toInt()} m"
        }
    }
}
