/*
 * Feeds a fixed list of spot entries into a RecyclerView, one spot_select_item row each, and
 * relays row taps outward. Each holder it creates gets this adapter as its delegate, so a tap
 * travels from the holder to onViewClicked and on to listener.onItemSelected.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.spotSelect

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import jp.co.cyvolor.evsupport_eu.R

class spotSelectAdapterClass(private val data: List<spotSelectFragment.pointType>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), spotSelectViewHolderClass.delegateClass
{
    var listener : ListenerInterface? = null
    var isExpanded = false

    interface ListenerInterface
    {
        fun onItemSelected(position: Int)
    }

    override fun onViewClicked(position: Int)
    {
        // The value forwarded is whatever the holder reports, which is the tapped spot's ID rather
        // than its row index.
        this.listener?.onItemSelected(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.spot_select_item, parent, false)
        val ssvhc = spotSelectViewHolderClass(view)
        ssvhc.delegate = this
        return ssvhc
    }

    override fun getItemCount() = this.data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // Only spotSelectViewHolderClass holders are bound; any other holder type is left
        // untouched.
        if (holder is spotSelectViewHolderClass)
        {
            holder.setData(this.data[position])
        }
    }

    fun clear()
    {
        this.listener = null
    }
}
