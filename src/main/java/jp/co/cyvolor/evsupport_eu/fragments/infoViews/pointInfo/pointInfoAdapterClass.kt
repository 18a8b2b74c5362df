/*
 * Shows a point's information as one flat scrolling list built from groups of rows, each row drawn
 * by a holder chosen by its row type. The groups are walked in order, summing their visible row
 * counts, to turn a list position into a row. That same walk picks the view type, which packs the
 * row's type and category into one number. Holders report clicks back through the adapter to an
 * optional listener, and Header rows also get a swipe handler that selects the item or asks for
 * dismissal.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.OnSwipeTouchListener
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.baseViewHolder
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.imageTextImageViewHolder
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.imageTextTextViewHolder
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.spaceTextTextViewHolder
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.textImageViewHolder
import jp.co.cyvolor.evsupport_eu.fragments.infoViews.pointInfo.viewHolders.textViewHolder

/**
 * Built holders get this adapter as their delegate, so holder clicks arrive at onViewClicked.
 */
class pointInfoAdapterClass (private val data:List<itemGroup>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), baseViewHolder.delegateClass
{
    companion object
        {
            // Encodes row type and category into a single view type value
            fun getIdentifierFromRow (row:itemRow):Int
                {
                    // Row type is the low part and category the high part, so a category change
                    // always gives a different view type. RecyclerView only reuses holders within
                    // one view type, so holders given Header swipe handling go back to Header rows
                    // only. With six row types, type 2 in category 3 gives 2 + 18 = 20.
                    return row.type.index + (row.category.index*itemRow.rowType.values().size)
                }

            fun getTypeFromIdentifier (identifier:Int):itemRow.rowType
                {
                    // The modulo drops the category: 20 % 6 = 2, giving back the row type. If no
                    // type has that index, unassigned is used.
                    val index = identifier % (itemRow.rowType.values().size)
                    return itemRow.rowType.values().firstOrNull {
                    t:itemRow.rowType ->
                        t.index == index } ?: itemRow.rowType.unassigned
                }
        }

    // Forwards a holder click. If no listener is set, the click is dropped.
    override fun onViewClicked (category:itemGroup.Category)
        {
            this.listener?.onItemSelected(category)
        }

    // Nullable and cleared by clear(), so every call to it is null-safe.
    var listener:ListenerInterface? = null

    interface ListenerInterface
        {
            // Needed to build the Header swipe handler; while it is null, Header rows get no swipe
            // handling.
            val parentContext:Context?
            fun onItemSelected (category:itemGroup.Category)
            fun onDismissRequested ()
            fun onItemHeightChanged (position:Int,newHeight:Int)
        }

    class layoutChangeListener (val action:((newHeight:Int)->Unit)?):View.OnLayoutChangeListener
        {
            override fun onLayoutChange (v:View?,left:Int,top:Int,right:Int,bottom:Int,oldLeft:Int,oldTop:Int,oldRight:Int,oldBottom:Int)
                {
                    // Reports the new laid-out height (bottom minus top) on every layout change,
                    // even when the height has not changed.
                    this.action?.invoke(bottom - top)
                }
        }

    // Counts every row of every group, while position lookups below walk only visibleRowCount.
    override fun getItemCount():Int = data.map { it.rows.size }.sum()

    override fun getItemViewType(position:Int):Int
        {
            var sum = 0
            // Finds the first group whose running total of visible rows passes the position. With
            // visible counts 3 and 2, position 4 reaches sum 5, so the row index is 4 - (5 - 2) =
            // 1 in the second group.
            for (i in 0..data.size - 1)
                {
                    sum += data[i].visibleRowCount
                    if (sum > position)
                        return getIdentifierFromRow(data[i].rows[position - (sum-data[i].visibleRowCount)])
                }
            // Positions past all visible rows fall back to the unassigned type's index.
            return itemRow.rowType.unassigned.index
        }

    // Uses the same group walk as getItemViewType, so a position maps to the same row in both; it
    // returns null past the end.
    private fun rowForIndex (index:Int):itemRow?
        {
            var sum = 0
            val maxIndex = data.size-1
            for (i in 0..maxIndex)
                {
                    sum += data[i].visibleRowCount
                    if (sum > index)
                        return data[i].rows[index - (sum-data[i].visibleRowCount)]
                }
            return null
        }

    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):RecyclerView.ViewHolder
        {
            // The category is removed when the type is decoded, so one layout serves a row type in
            // every category.
            when (getTypeFromIdentifier(viewType))
                {
                    itemRow.rowType.text ->
                        {
                            val view = LayoutInflater.from(parent.context).inflate(R.layout.point_info_text,parent,false)
                            val ret = textViewHolder(view)
                            ret.delegate = this
                            return ret
                        }
                    itemRow.rowType.imageTextText ->
                        {
                            val view = LayoutInflater.from(parent.context).inflate(R.layout.point_info_image_text_text,parent,false)
                            val ret = imageTextTextViewHolder(view)
                            ret.delegate = this
                            return ret
                        }
                    itemRow.rowType.spaceTextText ->
                        {
                            val view = LayoutInflater.from(parent.context).inflate(R.layout.point_info_space_text_text,parent,false)
                            val ret = spaceTextTextViewHolder(view)
                            ret.delegate = this
                            return ret
                        }
                    itemRow.rowType.imageTextImage ->
                        {
                            val view = LayoutInflater.from(parent.context).inflate(R.layout.point_info_image_text_image,parent,false)
                            val ret = imageTextImageViewHolder(view)
                            ret.delegate = this
                            return ret
                        }
                    itemRow.rowType.textImage ->
                        {
                            val view = LayoutInflater.from(parent.context).inflate(R.layout.point_info_text_image,parent,false)
                            val ret = textImageViewHolder(view)
                            ret.delegate = this
                            return ret
                        }
                    else ->
                        {
                            val view = LayoutInflater.from(parent.context).inflate(R.layout.point_info_text,parent,false)
                            // For unassigned or unknown types: it uses the text layout and is
                            // given no delegate.
                            return spaceTextTextViewHolder(view)
                        }
                }
        }

    override fun onBindViewHolder(holder:RecyclerView.ViewHolder,position:Int)
        {
            // The row@ label lets the swipe callbacks below refer to this row's category instead
            // of a receiver further in.
            this.rowForIndex(position)?.apply row@{
                when (type)
                    {
                        itemRow.rowType.text ->
                            {
                                (holder as? textViewHolder)?.initializeData(this)
                            }
                        itemRow.rowType.imageTextText ->
                            {
                                (holder as? imageTextTextViewHolder)?.initializeData(this)
                            }
                        itemRow.rowType.spaceTextText ->
                            {
                                (holder as? spaceTextTextViewHolder)?.initializeData(this)
                            }
                        itemRow.rowType.imageTextImage ->
                            {
                                (holder as? imageTextImageViewHolder)?.initializeData(this)
                            }
                        itemRow.rowType.textImage ->
                            {
                                (holder as? textImageViewHolder)?.initializeData(this)
                            }
                        else -> {}
                    }

                // Only Header rows get swipe handling; other categories keep whatever touch
                // listener their layout gives them.
                when (this.category)
                    {
                        itemGroup.Category.Header ->
                            this@pointInfoAdapterClass.listener?.parentContext?.apply {
                                // Shadows the holder parameter. Binding again replaces the earlier
                                // touch listener on this text view rather than adding another.
                                val holder = holder.itemView?.findViewById<TextView>(R.id.itemRowT_Text)
                                holder?.setOnTouchListener (object:OnSwipeTouchListener(this)
                                    {
                                        override fun onSwipeTop()
                                            {
                                                super.onSwipeTop()
                                                // Swiping up selects the category of the row bound
                                                // at the time this handler was made.
                                                this@pointInfoAdapterClass.listener?.onItemSelected(this@row.category)
                                            }

                                        override fun onSwipeBottom()
                                            {
                                                super.onSwipeBottom()
                                                this@pointInfoAdapterClass.listener?.onDismissRequested()
                                            }
                                        })
                            }
                        else -> {}
                    }
            }
        }

    // After this, clicks and swipes from existing holders reach no listener, because each path
    // checks the listener for null.
    fun clear()
        {
            this.listener = null
        }
}
