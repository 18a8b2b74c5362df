/*
 * Row holder that adds nothing to the base class.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders

import android.view.View

class imageTextViewHolder(itemView: View) : baseViewHolder(itemView) {
}
