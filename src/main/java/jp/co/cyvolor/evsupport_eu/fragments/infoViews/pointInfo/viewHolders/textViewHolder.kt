/*
 * Binds a row that shows only the first text of its itemRow. With an empty texts list, the
 * TextView is left as it was.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.view.View
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemRow

class textViewHolder(itemView: View) : baseViewHolder(itemView) {

    override fun initializeData(data : itemRow){
        super.initializeData(data)

        data.texts.firstOrNull()?.also {
            val itemText = this.itemView?.findViewById<TextView>(R.id.itemRowT_Text)
            (itemText as? TextView)?.text = it
        }
    }
}
