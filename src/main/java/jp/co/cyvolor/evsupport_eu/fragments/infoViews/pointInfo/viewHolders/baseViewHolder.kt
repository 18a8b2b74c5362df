/*
 * Base class for the row holders. It keeps the bound itemRow and sends a click on the whole row to
 * the delegate, with that row's category. Each subclass shown calls super first, so the row is
 * stored before its views are filled.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.support.v7.widget.RecyclerView
import android.view.View

import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemGroup
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemRow

open class baseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    interface delegateClass {
        fun onViewClicked(category: itemGroup.Category);
    }

    var data: itemRow? = null
    var delegate: delegateClass? = null

    init {
        itemView.setOnClickListener(this)
    }

    /**
     * Nothing is sent until a row is stored and a delegate is set.
     */
    override fun onClick(v: View?) {
        this.data?.also {
            this.delegate?.onViewClicked(it.category)
        }
    }

    open fun initializeData(data: itemRow) {
        this.data = data
    }

    fun clear(){
        this.delegate = null
    }
}
