/*
 * Shows the programme schedule for the channel that PlayService currently holds, inside a pager
 * page with a centred no-data label, a list that stays hidden until data arrives and a spinner
 * while loading. onShowView picks the channel and calls getProgram, which fetches the schedule
 * over HTTP and fills the list through a new KProgramAdapter scrolled to the playing entry. While
 * the page is shown, a time receiver keeps re-selecting the current entry. onHideView unregisters
 * that receiver and clears the list, and a channel id of "-1" is the path that resets the page to
 * its empty state.
 */
package com.teldevia.android.program

import android.content.res.ColorStateList
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sky.twgpub.obj.KBasePagerLayout
import com.teldevia.android.R
import com.teldevia.android.api.Api
import com.teldevia.android.api.bundle.ProgramBundle
import com.teldevia.android.api.entity.ProgramEntity
import com.teldevia.android.api.http.Http2
import com.teldevia.base.KBaseActivity
import com.teldevia.base.receiver.TimeUpdatedReceiver
import com.teldevia.base.receiver.TimeUpdatedReceiver2
import teldevia.com.play_module.ItemType
import teldevia.com.play_module.PlayService

/**
 * 节目单
 */
class KProgramView(activity: KBaseActivity) : KBasePagerLayout(activity) {

    /**
     * Set while the page is shown and nulled both by onHideView and by the unregister callback, so
     * onShowView registers a new one only when none is held.
     */
    var timeReceiver: TimeUpdatedReceiver? = null
    var timeMinuteListener: TimeUpdatedReceiver2.TimeMinuteListener? = null
    /**
     * Replaced on each successful load; the time callback does nothing while it is null.
     */
    var adapter: KProgramAdapter? = null

    init {
        // Publishes this instance through the top-level kProgramView variable as soon as it is
        // built.
        kProgramView = this
        initViews()
    }


    private fun initViews() {
        addView(TextView(context).apply {
            id = R.id.id_no_data
            setText(R.string.no_program)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        })

        addView(ListView(context).apply {
            id = R.id.listView
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            visibility = View.GONE
        })
    }

    private fun showProgress(show: Boolean) {
        val progressBar: ProgressBar? = findViewById(R.id.id_progress)
        if (show) {
            // Prevents stacking a second spinner when loading starts again before the first one
            // has been removed.
            if (progressBar != null && progressBar.isShown) return
            addView(
                ProgressBar(context, null, android.R.attr.progressBarStyle).apply {
                    id = R.id.id_progress
                    if (Build.VERSION.SDK_INT >= 21) {
                        indeterminateTintList =
                            ColorStateList.valueOf(resources.getColor(R.color.orange_1))
                    }
                    layoutParams =
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            addRule(RelativeLayout.CENTER_IN_PARENT)
                        }
                })
        } else if (progressBar != null && progressBar.isShown) {
            removeView(progressBar)
        }
    }

    fun getProgram(chid: String, from: String) {
        val listView = findViewById<ListView?>(R.id.listView)
        val idNoData = findViewById<TextView?>(R.id.id_no_data)
        // The id "-1" clears the page: the spinner is removed, the adapter is detached, the list
        // is hidden and the no-data label is shown.
        if (chid == "-1") {
            showProgress(false)
            listView?.adapter = null
            listView?.visibility = View.GONE
            idNoData?.visibility = View.VISIBLE
            idNoData?.requestFocus()
            return
        }
        showProgress(true)
        val bundle = ProgramBundle().apply {
            this.chid = chid
        }
        val url = Api.getHost(context) + bundle.url
        idNoData?.visibility = View.GONE
        object : Http2<ProgramEntity>(
            context,
            url,
            ProgramEntity::class.java,
            KProgramView::class.java.simpleName,
            bundle.action
        ) {
            override fun onError(msg: String?, from: String?) {
                showProgress(false)
                this@KProgramView.findViewById<TextView>(R.id.id_no_data)!!.visibility = View.VISIBLE
                this@KProgramView.findViewById<ListView>(R.id.listView)!!.visibility = View.GONE
                // Re-entering with "-1" also detaches any adapter left from an earlier load, so
                // the list keeps no entries after a failed request.
                getProgram("-1", "Http get 0")
            }

            override fun get(entity: ProgramEntity?) {
                showProgress(false)
                // A null entity, null data or empty data all go through onError, so each unusable
                // response ends in the no-data state.
                if (entity?.data?.isNotEmpty() == true) {
                    this@KProgramView.findViewById<TextView>(R.id.id_no_data)!!.visibility = View.GONE
                    val listView = this@KProgramView.findViewById<ListView>(R.id.listView)!!
                    listView.visibility = View.VISIBLE
                    adapter = KProgramAdapter(this@KProgramView.context, entity.data)
                    listView.adapter = adapter
                    // Selects the row of the playing programme; when every entry has ended this is
                    // the first row.
                    listView.setSelection(adapter!!.getIndex())
                } else {
                    onError(null, null)
                }
            }
        }.exec()
    }

    override fun onHideView() {
        timeReceiver?.unregister(true)
        // Cleared so that the next onShowView registers a fresh receiver.
        timeReceiver = null
        getProgram("-1", "onHideView")
    }

    override fun onShowView() {
        if (timeReceiver == null) {
            timeReceiver =
                object : TimeUpdatedReceiver(activity) {
                    override fun onTimeUpdated() {
                        if (adapter == null) return
                        // Each time update re-selects the current programme, so the list moves on
                        // as entries end.
                        findViewById<ListView>(R.id.listView)!!.setSelection(adapter!!.getIndex())
                    }
                }.register("KProgramView", true, object : TimeUpdatedReceiver.OnUnregisterListener {
                    override fun onUnregister() {
                        // Keeps the field in step when the receiver is unregistered, so that
                        // onShowView can register a new one.
                        timeReceiver = null
                    }
                })
        }
        val ch = PlayService.getChData()
        // Without a channel or a channel id there is nothing to request, so the page shows its
        // empty state.
        if (ch == null || TextUtils.isEmpty(ch.id)) {
            getProgram("-1", "onShowView 0")
        } else {
            val itemType = ch.itemType
            if (itemType != null) {
                // Only VIDEO and RADIO channels have a schedule fetched; any other item type, or a
                // missing one, clears the page.
                when (itemType) {
                    ItemType.VIDEO -> {
                        getProgram(ch.id, "onShowView 1")
                    }

                    ItemType.RADIO -> {
                        getProgram(ch.id, "onShowView 1")
                    }
                    else -> getProgram("-1", "onShowView 2")
                }
            } else {
                getProgram("-1", "onShowView 0")
            }
        }
    }
}
