/*
 * Holds one spot row. setData shows the spot's name with its icon on the left, and a tap on the
 * row reports that spot's ID to the delegate, which the adapter sets when it creates the holder.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.spotSelect

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R

class spotSelectViewHolderClass(itemView : View) : RecyclerView.ViewHolder(itemView), View.OnClickListener
{
    lateinit var title: TextView
    var spot: spotSelectFragment.pointType? = null
    var delegate: delegateClass? = null

    init
    {
        this.title = itemView.findViewById(R.id.spot_select_item_title)
        itemView.setOnClickListener(this)
    }

    interface delegateClass
    {
        fun onViewClicked(position : Int)
    }

    override fun onClick(v : View?)
    {
        // Taps before setData has run are ignored, because spot is still null.
        spot?.let()
        {
            sp ->
            this.delegate?.onViewClicked(sp.ID)
        }
    }

    fun setData(data: spotSelectFragment.pointType)
    {
        this.spot = data
        this.title.text = data.name
        this.title.setCompoundDrawablesWithIntrinsicBounds(data.icon, null, null, null)
    }

    fun clear()
    {
        this.delegate = null
    }
}
