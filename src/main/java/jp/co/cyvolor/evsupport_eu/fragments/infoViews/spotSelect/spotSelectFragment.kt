/*
 * Shows a pick-list of spots, each with its pin icon and name, and reports either the chosen spot
 * or a cancel to the hosting activity. newInstance packs the parent ID, spot IDs and names into
 * the arguments. onCreate turns them into points, and onCreateView hands points to the adapter and
 * wires up the cancel paths. The host must implement ListenerInterface; onAttach enforces this and
 * onDetach releases it.
 */
package jp.co.cyvolor.evsupport_eu.fragments.infoViews.spotSelect

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.dataTypes.coordinateClass.box
import jp.co.cyvolor.evsupport_eu.models.dataTypes.spotIDType
import jp.co.cyvolor.evsupport_eu.models.imageClasses.pinImageCacheClass
import jp.co.cyvolor.evsupport_eu.models.otherClasses.serviceClass
import jp.co.cyvolor.evsupport_eu.other.utilities

class spotSelectFragment : Fragment(), spotSelectAdapterClass.ListenerInterface
{
    // Read from the arguments in onCreate; Bundle.getInt yields 0 if the key is absent.
    var parentID : Int? = null
    // Must be filled before onCreateView, since the adapter is given this list there. It stays
    // empty if the arguments are missing or mismatched.
    var points : List<pointType> = listOf()
    private var listener : ListenerInterface? = null

    interface ListenerInterface
    {
        fun onSpotSelectedFromList(parentID : Int?, spotID : Int?)
    }

    data class pointType(val ID : Int, val icon : Drawable, val name : String)

    override fun onItemSelected(position: Int)
    {
        /**
         * position here carries the spot ID reported by the view holder, so the host receives
         * (parentID, spotID).
         */
        this.listener?.onSpotSelectedFromList(this.parentID, position)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        arguments?.let()
        {
            var IDs : Array<spotIDType> = arrayOf()
            var names : Array<String> = arrayOf()

            this.parentID = it.getInt(argumentIdentifierParentID)
            (it.getSerializable(argumentIdentifierIDs) as? Array<spotIDType>)?.let()
            {
                x -> IDs = x
            }
            (it.getSerializable(argumentIdentifierNames) as? Array<String>)?.let()
            {
                x -> names = x
            }

            // IDs and names are paired by index, so both arrays must have the same non-empty
            // length; for example, 3 IDs with 2 names leaves points empty.
            if (IDs.size == names.size && IDs.size > 0)
            {
                // Spots whose pin image is not in the service's image cache are dropped, so points
                // can be shorter than IDs and names.
                this.points = IDs.mapIndexedNotNull()
                {
                    index, id ->
                    pinImageCacheClass.name.codeToImageName(id.pinCode.toInt()).let()
                    {
                        imageName ->
                        val bitmap = serviceClass.getInstance()?.images?.get(imageName)

                        if (bitmap == null)
                        {
                            null
                        }
                        else
                        {
                            pointType(id.ID, BitmapDrawable(this.activity?.resources, bitmap), names[index])
                        }
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View?
    {
        return inflater.inflate(R.layout.fragment_spot_select, container, false).also()
        {
            it?.findViewById<RecyclerView>(R.id.spotSelectRecyclerView)?.also()
            {
                rv ->
                activity?.also()
                {
                    ac ->
                    rv.layoutManager = LinearLayoutManager(ac)
                    (rv.layoutManager as? LinearLayoutManager)?.orientation = LinearLayoutManager.VERTICAL
                }
                // The adapter keeps the list held by points at this moment; a later reassignment
                // of points does not reach it.
                rv.adapter = spotSelectAdapterClass(this.points)
                (rv.adapter as? spotSelectAdapterClass)?.listener = this
            }

            it?.findViewById<TextView>(R.id.spotSelectBack)?.also()
            {
                tv ->
                tv.text = serviceClass.L("Cancel")
                tv.setOnClickListener()
                {
                    // Cancel reports (null, null), which the host can tell apart from a selection.
                    this.listener?.onSpotSelectedFromList(null, null)
                }
            }

            // Tapping outside the list counts as cancel too.
            it?.findViewById<ViewGroup>(R.id.spot_select_background)?.setOnClickListener()
            {
                this.listener?.onSpotSelectedFromList(null, null)
            }

            // Limit the list to 75% of the fragment's width and height once laid out
            utilities.initializeLayoutObserver(it, fun(frame : box)
            {
                it?.findViewById<RecyclerView>(R.id.spotSelectRecyclerView)?.also()
                {
                    rv ->
                    if (rv.width > it.width * 0.75)
                    {
                        rv.layoutParams.width = (it.width * 0.75).toInt()
                    }
                    if (rv.height > it.height * 0.75)
                    {
                        rv.layoutParams.height = (it.height * 0.75).toInt()
                    }
                }
            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without ListenerInterface fails here at attach time rather than later, when a
        // spot is selected.
        if (context is ListenerInterface)
        {
            this.listener = context
        }
        else
        {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach()
    {
        super.onDetach()
        // Released so that callbacks after detach go nowhere.
        this.listener = null
    }

    companion object
    {
        const val argumentIdentifierLanguage = "argumentIdentifierLanguage"
        const val argumentIdentifierParentID = "argumentIdentifierParentID"
        const val argumentIdentifierIDs = "argumentIdentifierIDs"
        const val argumentIdentifierNames = "argumentIdentifierNames"

        @JvmStatic
        fun newInstance(parentID : Int, IDs : Array<spotIDType>, names : Array<String>) : spotSelectFragment
        {
            // The arrays go in as Serializable; onCreate reads them back with safe casts, so a
            // wrong type just leaves that array empty.
            return spotSelectFragment().apply()
            {
                val bundle = Bundle()

                bundle.putInt(argumentIdentifierParentID, parentID)
                bundle.putSerializable(argumentIdentifierIDs, IDs)
                bundle.putSerializable(argumentIdentifierNames, names)
                arguments = bundle
            }
        }
    }
}
