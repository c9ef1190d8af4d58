/*
 * Stand-in for a device launcher's badge receiver (the launcher is a program of the phone, not of
 * this project). Registered for the actions that a badge path broadcasts, it keeps each intent.
 */
package launcher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class LauncherBadgeReceiver : BroadcastReceiver() {
	val intents = mutableListOf<Intent>()

	override fun onReceive(context: Context, intent: Intent) {
		intents.add(intent)
	}
}
