/*
 * Shows a message asking the user to connect to the internet, and watches connectivity broadcasts
 * while the fragment is alive. onAttach registers the receiver and binds the hosting context as
 * the listener. When a broadcast reports that connectivity is available, the receiver calls
 * onLoginReachable on that listener. onDestroy unregisters the receiver, and onDetach clears the
 * listener so the old host is not called again.
 */
package jp.co.cyvolor.evsupport_eu.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.models.EVService
import jp.co.cyvolor.evsupport_eu.models.genericClasses.NetworkAvailability

/**
 * A simple [Fragment] subclass.
 * Use the [EVUnreachable.newInstance] factory method to
 * create an instance of this fragment.
 */
class EVUnreachable : Fragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
							  savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_evunreachable, container, false)
		(view.findViewById(R.id.unreachable_text) as? TextView)?.let{
			// The message is looked up in the merged language map, using the English sentence
			// itself as the key.
			it.text = EVService.getInstance().mergedLang["Please connect this device to the internet to Log-in"]
		}
		return view
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Registration happens on every attach, and the matching unregister is in onDestroy.
		networkAvailability = NetworkAvailability.instance
		networkAvailability?.let{
			it.registerNetworkAvailability(context, receiver)
		}

		// Hosts must implement OnFragmentInteractionListener; attaching to any other context
		// throws here.
		if (context is OnFragmentInteractionListener) {
			listener = context
		} else {
			throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
		}
	}

	override fun onDestroy() {
		// Unregistering needs a context, so it is skipped if the fragment has none at this point.
		context?.let{ it ->
			networkAvailability?.let{ it2 ->
				it2.unregisterNetworkAvailability(it, receiver)
			}
		}
		super.onDestroy()
	}

	override fun onDetach() {
		super.onDetach()
		// Cleared so that broadcasts arriving after detach find no listener and do nothing.
		listener = null
	}

	private var listener: OnFragmentInteractionListener? = null
	private var networkAvailability: NetworkAvailability? = null

	private val receiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent?) {
			if (intent != null) {
				// A broadcast without this extra counts as connected, because the default is
				// false.
				val noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
				if (noConnectivity == false) {
					listener?.let{
						listener!!.onLoginReachable()
					}
				}
			}
		}
	}

	interface OnFragmentInteractionListener {
		fun onLoginReachable()
	}

	companion object {

		val tag: String = "EVUnreachable"
		/**
		 * Use this factory method to create a new instance of
		 * this fragment.
		 *
		 * @return A new instance of fragment EVUnreachable.
		 */
		@JvmStatic fun newInstance(): EVUnreachable {
			val fragment = EVUnreachable()
			return fragment
		}
	}
}
