package jp.co.cyvolor.evsupport_eu.models.otherClasses

import android.app.UiModeManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration

import jp.co.cyvolor.evsupport_eu.other.utilities.msg

/**
 * Tracks car mode from the enter and exit car-mode broadcasts. isCarMode starts false and changes
 * only when this instance receives one of them.
 */
class CarModeReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Checks if UI mode is car
         * No need to register receiver to use this method.
         * This method compares global UI mode not the local one
         *
         * @return true if UI mode is car right now and false otherwise
         */
        fun isCarUiMode(c : Context) : Boolean {
            val uiModeManager = c.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            if (uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR) {
                msg("Running in Car mode")
                return true

            } else {
                msg("Running on a non-Car mode")
                return false
            }
        }
        /**
         * Shared instance. Its isCarMode only moves if this same object is the receiver that gets
         * the broadcasts.
         */
        var instance: CarModeReceiver = CarModeReceiver()
    }

    private var _isCarMode:Boolean = false
    val isCarMode:Boolean get() = _isCarMode

    override fun onReceive(context: Context?, intent: Intent?) {
        msg("carMode onReceive", intent.toString(), intent?.action)
        // Intents without an action are ignored. Any other action is only logged and leaves the
        // current state unchanged.
        if (intent?.action != null ) {
            val action = intent.action

            if (UiModeManager.ACTION_ENTER_CAR_MODE == action) {
                msg("CarModeReceiver","Car Mode")
                _isCarMode = true
            } else if (UiModeManager.ACTION_EXIT_CAR_MODE == action) {
                msg("CarModeReceiver","Non-Car Mode")
                _isCarMode = false
            } else {
                msg("CarModeReceiver",action, intent.toString())
            }
        }
    }


}
