/*
 * Binds a row that shows the first text beside the first image, and flashes the row dark gray when
 * clicked. Both lists must be non-empty, and any further entries are ignored.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.itemRow

class textImageViewHolder(itemView: View) : baseViewHolder(itemView) {

    override fun initializeData(data : itemRow){
        super.initializeData(data)

        data.images.firstOrNull()?.also { firstImg ->
            data.texts.firstOrNull()?.also {
                val itemText = this.itemView?.findViewById<TextView>(R.id.itemRowTI_Text)
                (itemText as? TextView)?.text = it

                val itemImg = this.itemView?.findViewById<ImageView>(R.id.itemRowTI_Image)
                (itemImg as? ImageView)?.setImageResource(firstImg)

                this.itemView?.setBackgroundColor(Color.rgb(245,245,245))
            }
        }
    }

    /**
     * The dark gray shows for the 200 ms of an animation that changes no property. Its end action
     * then restores the light gray set during binding.
     */
    override fun onClick(v: View?) {
        super.onClick(v)

        this.itemView.setBackgroundColor(Color.DKGRAY)
        ViewCompat.animate(this.itemView).setDuration(200).withEndAction{
            this.itemView.setBackgroundColor(Color.rgb(245,245,245))
        }.start()
    }
}
