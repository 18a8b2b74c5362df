/*
 * Shows a dark grey toast with white text that stays up longer for longer text. show builds the
 * toast through setSimpleView. A CountDownTimer then calls show on that same toast at each tick
 * and at the end, so it keeps reappearing for about 200 ms per character. setCustomLayoutView
 * builds a toast from a layout file instead, and only when it is given a ViewGroup.
 */
package jp.co.cyvolor.evsupport_eu.otherUI

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import jp.co.cyvolor.evsupport_eu.R
import jp.co.cyvolor.evsupport_eu.other.utilities.msg

class CustomToast {

    companion object {
        fun show(context: Context, parentView: View?, text: String) {
            val toast = setSimpleView(context, text)
            // Example: a 10-character text gives 2000 ms, about two one-second ticks; an empty
            // text gives 0.
            val duration: Long = text.length * 200L
            msg("duration", text.length, duration)

            // Re-shows the toast every second so it stays visible for the whole duration
            val timer = object : CountDownTimer(duration, 1000){
                override fun onTick(p0: Long) {
                    msg("onTick", toast)
                    toast.show()
                }

                override fun onFinish() {
                    toast.show()
                }

            }
            timer.start()
        }

        private fun setSimpleView(context: Context, text: String): Toast {
            // The lint check is suppressed because show is called later, from the timer.
            @SuppressLint("ShowToast")
            val simpleToast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
            val view = simpleToast.view
            // SRC_IN tints the existing background shape dark grey and keeps its outline.
            view.background.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN)
            val textView = view.findViewById<TextView>(android.R.id.message)
            // Safe call: the default view may lack a message TextView.
            textView?.setTextColor(Color.WHITE)
            return simpleToast
        }

        private fun setCustomLayoutView(context: Context, parentView: View?, text: String): Toast? {
            if (parentView is ViewGroup) {
                val toast = Toast(context)
                toast.duration = Toast.LENGTH_SHORT

                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflated with a null root, because the toast owns the view rather than a parent.
                val view = inflater.inflate(R.layout.layout_custom_toast, null)

                val toastTextView = view.findViewById<TextView>(R.id.custom_toast_text)
                toastTextView?.text = text

                toast.view = view
                return toast
            } else {
                msg("Error: parentView is not a viewGroup")
                // Callers get null instead of a toast when no ViewGroup is given.
                return null
            }

        }
    }


}
