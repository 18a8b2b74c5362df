/*
 * Binds a row whose leading spacer takes its width from the first entry of spaces, followed by a
 * text and a subtext. Binding needs one space and two texts.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemRow

class spaceTextTextViewHolder(itemView: View) : baseViewHolder(itemView) {

    override fun initializeData(data : itemRow){
        super.initializeData(data)

        data.spaces.firstOrNull()?.also { width ->
            data.texts.firstOrNull()?.also { text1 ->
                if (2 <= data.texts.size) {
                    val text2 = data.texts[1]

                    val itemSpace = this.itemView?.findViewById<View>(R.id.itemRowSTT_Space)
                    (itemSpace as? View)?.also {
                        // The texts are set only when the spacer's layout params are
                        // MarginLayoutParams. Reassigning layoutParams makes the view apply the
                        // new width, in pixels.
                        val updateParams = it.layoutParams
                        (updateParams as? ViewGroup.MarginLayoutParams)?.also { params ->
                            params.width = width
                            it.layoutParams = params

                            val itemText = this.itemView?.findViewById<TextView>(R.id.itemRowSTT_Text)
                            (itemText as? TextView)?.text = text1

                            val itemSubtext = this.itemView?.findViewById<TextView>(R.id.itemRowSTT_Subtext)
                            (itemSubtext as? TextView)?.text = text2
                        }
                    }
                }
            }
        }
    }
}
