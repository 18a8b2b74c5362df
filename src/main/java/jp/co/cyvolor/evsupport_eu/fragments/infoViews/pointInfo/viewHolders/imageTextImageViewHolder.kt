/*
 * Binds a row that shows an image, a text and a second image, and flashes the row dark gray when
 * clicked. Nothing is set unless the row has at least two images and one text; any extra entries
 * are ignored.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemRow

class imageTextImageViewHolder(itemView: View) : baseViewHolder(itemView) {

    override fun initializeData(data : itemRow){
        super.initializeData(data)

        data.images.firstOrNull()?.also { firstImg ->
            data.texts.firstOrNull()?.also {
                if (2 <= data.images.size) {
                    val secondImg = data.images[1]

                    val itemText = this.itemView?.findViewById<TextView>(R.id.itemRowITI_Text)
                    (itemText as? TextView)?.text = it

                    val itemImage = this.itemView?.findViewById<ImageView>(R.id.itemRowITI_PreImage)
                    (itemImage as? ImageView)?.setImageResource(firstImg)

                    val itemImage2 = this.itemView?.findViewById<ImageView>(R.id.itemRowITI_PostImage)
                    (itemImage2 as? ImageView)?.setImageResource(secondImg)

                    // This light gray is the same color the click flash returns to.
                    this.itemView?.setBackgroundColor(Color.rgb(245,245,245))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        // The animation changes no property. It only runs for 200 ms, and then its end action
        // restores the light gray background.
        this.itemView.setBackgroundColor(Color.DKGRAY)
        ViewCompat.animate(this.itemView).setDuration(200).withEndAction{
            this.itemView.setBackgroundColor(Color.rgb(245,245,245))
        }.start()
    }
}
