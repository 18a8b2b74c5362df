/*
 * Binds a row with an image, a main text and a subtext, and colors the subtext for availability
 * rows. Binding needs at least one image and two texts; otherwise nothing is set.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemGroup
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemRow

class imageTextTextViewHolder(itemView: View) : baseViewHolder(itemView) {

    override fun initializeData(data : itemRow){
        super.initializeData(data)

        data.images.firstOrNull()?.also { firstImg ->
            data.texts.firstOrNull()?.also { firstText ->
                if (2 <= data.texts.size) {
                    val secondText = data.texts[1]

                    val itemText = this.itemView?.findViewById<TextView>(R.id.itemRowITT_Text)
                    (itemText as? TextView)?.text = firstText

                    val itemSubtext = this.itemView?.findViewById<TextView>(R.id.itemRowITT_Subtext)
                    (itemSubtext as? TextView)?.text = secondText

                    val itemImage = this.itemView?.findViewById<ImageView>(R.id.itemRowITT_Image)
                    (itemImage as? ImageView)?.setImageResource(firstImg)

                    // For the two availability categories, the subtext is split on '/'. With "0/4"
                    // the first part is "0" and the subtext turns red; "2/4" turns it green. A
                    // subtext without exactly one '/', such as "2" or "1/2/3", leaves the color
                    // unchanged.
                    if (itemGroup.Category.AvailabilityQuick == data.category || itemGroup.Category.AvailabilityNormal == data.category ) {
                        val availArray = secondText.split("/")

                        if (2 == availArray.size) {
                            val availNr = availArray[0]

                            // Only the exact string "0" gives red; "00" or " 0" fall through to
                            // green.
                            when(availNr) {
                                "0" -> {
                                    this.itemView?.findViewById<TextView>(R.id.itemRowITT_Subtext)?.also {
                                        (it as? TextView)?.setTextColor(Color.RED)
                                    }
                                }
                                else -> {
                                    this.itemView?.findViewById<TextView>(R.id.itemRowITT_Subtext)?.also {
                                        (it as? TextView)?.setTextColor(Color.GREEN)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
