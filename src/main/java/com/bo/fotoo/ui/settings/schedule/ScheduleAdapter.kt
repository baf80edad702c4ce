/*
 * Shows schedule entries in a RecyclerView, one toggle row per entry, each with an optional start
 * and stop time drawn as a 12-hour clock and a row of weekday letters. setSchedules replaces the
 * backing list and redraws every row. onBindViewHolder passes each entry to its
 * ScheduleViewHolder, which stores the entry in the row's tag. Clicks, long clicks and switch
 * changes read that tag back and forward the entry to the ScheduleListener. Each holder keeps the
 * listener that was set when the holder was created.
 */
package com.bo.fotoo.ui.settings.schedule

import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ToggleRowBinding
import app.schedule.ScheduleEntry
import app.schedule.ScheduleInfo
import java.util.Locale

class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder>() {
    /**
     * The adapter's own list of entries. setSchedules copies the caller's items into it, so later
     * changes to the caller's list only show after setSchedules is called again.
     */
    private val schedules = ArrayList<ScheduleEntry>()
    private var listener: ScheduleListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduleViewHolder {
        val binding = ToggleRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The holder captures the current listener here. A later setListener call reaches only
        // holders created after it.
        return ScheduleViewHolder(binding, listener)
    }

    override fun onBindViewHolder(holder: ScheduleViewHolder, position: Int) {
        holder.bind(schedules[position])
    }

    override fun getItemCount(): Int = schedules.size

    /**
     * A null list is treated as empty, so the rows are cleared and the item count becomes zero.
     * notifyDataSetChanged redraws every row because no per-item changes are tracked.
     */
    fun setSchedules(schedules: List<ScheduleEntry>?) {
        this.schedules.clear()
        if (schedules != null) {
            this.schedules.addAll(schedules)
        }
        notifyDataSetChanged()
    }

    fun setListener(listener: ScheduleListener?) {
        this.listener = listener
    }

    interface ScheduleListener {
        fun onItemClick(schedule: ScheduleEntry)
        fun onItemLongClick(schedule: ScheduleEntry)
        fun onEnabledChanged(schedule: ScheduleEntry, enabled: Boolean)
    }

    /**
     * Each holder owns its own SpannableString and span objects, so colouring one row's days never
     * touches another row's text.
     */
    class ScheduleViewHolder(
            private val binding: ToggleRowBinding,
            private val listener: ScheduleListener?
    ) : RecyclerView.ViewHolder(
            binding.root
    ), View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        private val weekDays = SpannableString("S M T W T F S")
        private val daySpans = arrayOf(
                ForegroundColorSpan(Color.BLACK),
                ForegroundColorSpan(Color.BLACK),
                ForegroundColorSpan(Color.BLACK),
                ForegroundColorSpan(Color.BLACK),
                ForegroundColorSpan(Color.BLACK),
                ForegroundColorSpan(Color.BLACK),
                ForegroundColorSpan(Color.BLACK)
        )

        /**
         * Without a listener the row gets no click or long-click handler. The switch handler is
         * still attached in bind but forwards nothing.
         */
        init {
            if (listener != null) {
                binding.root.setOnClickListener(this)
                binding.root.setOnLongClickListener(this)
            }
        }

        /**
         * The same SpannableString is reused on every bind, so all existing colour spans are
         * removed first; otherwise days from a previously bound entry would stay coloured. For a
         * schedule repeating Monday and Friday, spans cover offsets 2 to 3 and 10 to 11, the
         * letters M and F. With no repeat the view is hidden.
         */
        private fun bindRepeatDays(view: TextView, schedule: ScheduleInfo) {
            if (schedule.hasRepeat()) {
                val spans = weekDays.getSpans(
                        START_POS,
                        weekDays.length,
                        ForegroundColorSpan::class.java
                )
                if (spans.isNotEmpty()) {
                    for (span in spans) {
                        weekDays.removeSpan(span)
                    }
                }
                // Each day letter sits at an even offset of the week string.
                if (schedule.isRepeatSun) {
                    weekDays.setSpan(daySpans[0], 0, 1, 0)
                }
                if (schedule.isRepeatMon) {
                    weekDays.setSpan(daySpans[1], 2, 3, 0)
                }
                if (schedule.isRepeatTue) {
                    weekDays.setSpan(daySpans[2], 4, 5, 0)
                }
                if (schedule.isRepeatWed) {
                    weekDays.setSpan(daySpans[3], 6, 7, 0)
                }
                if (schedule.isRepeatThu) {
                    weekDays.setSpan(daySpans[4], 8, 9, 0)
                }
                if (schedule.isRepeatFri) {
                    weekDays.setSpan(daySpans[5], 10, 11, 0)
                }
                if (schedule.isRepeatSat) {
                    weekDays.setSpan(daySpans[6], 12, 13, 0)
                }
                view.text = weekDays
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }

        /**
         * Converts a 24-hour value to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, and 13 to 23
         * drop by 12. Example: hour 18 and minute 5 give "06:05" and "PM". Locale.ENGLISH keeps
         * the digit format the same whatever the device locale.
         */
        private fun bindTime(textView: TextView, textAmPm: TextView, hour: Int, minute: Int) {
            var hour = hour
            var amPm = ""
            if (hour < 12) {
                amPm = "AM"
                if (hour == 0) {
                    hour = 12
                }
            } else if (hour >= 12) {
                amPm = "PM"
                if (hour > 12) {
                    hour -= 12
                }
            }
            textView.text = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute)
            textAmPm.text = amPm
        }

        /**
         * The tag set here is what the click and switch handlers read back. It is set on every
         * bind so that recycled rows report their current entry.
         */
        fun bind(entry: ScheduleEntry) {
            binding.root.tag = entry
            val layoutParams = binding.bottomRow.layoutParams as RelativeLayout.LayoutParams
            if (entry.startSchedule != null) {
                binding.topRow.visibility = View.VISIBLE
                // A subject of 0 removes the ALIGN_PARENT_LEFT rule from the bottom row while a
                // start row is shown. Without a start schedule the rule is added, so the bottom
                // row sits at the parent's left edge.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
                val scheduleStart = entry.startSchedule
                bindTime(binding.tvStartTime, binding.tvStartTimeSuffix, scheduleStart.hour, scheduleStart.minute)
                bindRepeatDays(binding.tvStartRepeat, scheduleStart)
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                binding.topRow.visibility = View.GONE
            }
            // Reassigning the params makes the view apply the changed rule.
            binding.bottomRow.layoutParams = layoutParams
            if (entry.stopSchedule != null) {
                binding.bottomRow.visibility = View.VISIBLE
                val scheduleStop = entry.stopSchedule
                bindTime(binding.tvStopTime, binding.tvStopTimeSuffix, scheduleStop.hour, scheduleStop.minute)
                bindRepeatDays(binding.tvStopRepeat, scheduleStop)
            } else {
                binding.bottomRow.visibility = View.GONE
            }
            // The frame is shown only when both a start and a stop schedule exist.
            binding.frameLayout.visibility = if (entry.startSchedule != null && entry.stopSchedule != null) View.VISIBLE else View.GONE
            // The listener is detached while isChecked is set, so rebinding a recycled row does
            // not report an enabled change the user never made. jumpDrawablesToCurrentState shows
            // the new state without the switch animation.
            binding.toggleSwitch.setOnCheckedChangeListener(null)
            binding.toggleSwitch.isChecked = entry.enabled
            binding.toggleSwitch.jumpDrawablesToCurrentState()
            binding.toggleSwitch.setOnCheckedChangeListener(this)
        }

        override fun onClick(v: View) {
            if (listener != null) {
                val entry = v.tag
                if (entry is ScheduleEntry) {
                    listener.onItemClick(entry)
                }
            }
        }

        /**
         * Returning true consumes the long press, so onClick does not also fire for it.
         */
        override fun onLongClick(v: View): Boolean {
            if (listener != null) {
                val entry = v.tag
                if (entry is ScheduleEntry) {
                    listener.onItemLongClick(entry)
                }
            }
            return true
        }

        override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
            if (listener != null) {
                // itemView is the same view as binding.root, so this reads the entry that bind
                // stored.
                val entry = itemView.tag
                if (entry is ScheduleEntry) {
                    listener.onEnabledChanged(entry, isChecked)
                }
            }
        }
    }

    companion object {
        private const val START_POS = 0
    }
}
