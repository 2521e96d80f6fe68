/*
 * Backs a list of one day's programme entries, showing each entry's start and end time with its
 * name and marking in red the entry that is playing now. getIndex places each entry's end time on
 * today's date and compares it with the current clock. getView calls getIndex for every row it
 * binds, so the highlight follows the clock whenever the list is redrawn. update swaps in a new
 * list and triggers that redraw.
 */
package com.teldevia.android.program

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.teldevia.android.R
import com.teldevia.android.api.entity.ProgramEntity
import java.text.SimpleDateFormat
import java.util.Calendar

class KProgramAdapter(
    ctx: Context,
    dataList: List<ProgramEntity.Data>
) :
    BaseAdapter() {
    var context: Context = ctx
    /**
     * Replaced wholesale by update; getCount, getItem and getIndex all read it directly.
     */
    var list: List<ProgramEntity.Data> = dataList

    override fun getCount(): Int {
        return list.size
    }

    /**
     * 计算现在是正在播放第几个节目
     */
    fun getIndex(): Int {
        val format = SimpleDateFormat("HH:mm")
        val currentCalendar = Calendar.getInstance()
        val nowTimeInMillis = currentCalendar.timeInMillis
        val startCalendar = Calendar.getInstance()
        // Returns the first entry whose end time today is later than now: end times 08:00, 09:30
        // and 11:00 at 09:00 give 1. When every entry has already ended it falls back to 0.
        for (i in list.indices) {
            val etime = format.parse(list[i].etime)
            startCalendar.time = etime ?: continue
            // Only hour and minute come from the parsed text, so the date is copied from today
            // before the comparison.
            startCalendar.set(Calendar.YEAR, currentCalendar.get(Calendar.YEAR))
            startCalendar.set(Calendar.MONTH, currentCalendar.get(Calendar.MONTH))
            startCalendar.set(Calendar.DAY_OF_MONTH, currentCalendar.get(Calendar.DAY_OF_MONTH))
            if (startCalendar.timeInMillis > nowTimeInMillis) {
                return i
            }
        }
        return 0
    }

    override fun getItem(position: Int): ProgramEntity.Data {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val v: View
        var holder: Hold
        // When a recycled view is passed in, its Hold is taken from the tag, so the row's child
        // views are not looked up again.
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_program, parent, false)
            holder = Hold()
            holder.tvTime = v.findViewById<View>(R.id.tvTime) as TextView
            holder.tvProgram = v.findViewById<View>(R.id.tvProgram) as TextView?
            v.tag = holder
        } else {
            v = convertView
            holder = v.tag as Hold
        }
        val data = getItem(position)
        holder.tvTime!!.text = data.stime + " - " + data.etime
        holder.tvProgram!!.text = data.pname
        holder.tvProgram!!.isSelected = true

        //播放中
        if (getIndex() == position) {
            holder.tvTime?.setTextColor(Color.RED)
            holder.tvProgram?.setTextColor(Color.RED)
        } else {
            holder.tvTime?.setTextColor(Color.BLACK)
            holder.tvProgram?.setTextColor(Color.BLACK)
        }
        return v

    }

    fun update(data: List<ProgramEntity.Data>) {
        list = data
        notifyDataSetChanged()
    }

    class Hold {
        var tvTime: TextView? = null
        var tvProgram: TextView? = null
    }
}
