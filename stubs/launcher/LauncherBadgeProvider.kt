/*
 * Stand-in for a device launcher's badge provider (the launcher is a program of the phone, not of
 * this project). Registered under the authority that a badge path calls, it keeps each call and
 * answers with a result bundle.
 */
package launcher

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

open class LauncherBadgeProvider : ContentProvider() {
	/** Each call: its method and extras. */
	val calls = mutableListOf<Pair<String, Bundle?>>()

	override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
		calls.add(Pair(method, extras))
		val result = Bundle()
		result.putInt("result", 0)
		return result
	}

	override fun onCreate(): Boolean = true

	override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

	override fun getType(uri: Uri): String? = null

	override fun insert(uri: Uri, values: ContentValues?): Uri? = null

	override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

	override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
