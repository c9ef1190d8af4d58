/*
 * Stand-in for the io.dcloud.uts runtime that the host app gives a plug-in when it loads it; no
 * registry serves it. Only the members that the plug-in calls, with their script meanings.
 */
package io.dcloud.uts

import android.content.Context
import android.os.Handler
import android.os.Looper

object UTSAndroid {
	/** The running application. */
	fun getAppContext(): Context? {
		return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
	}

	/** Every dispatcher runs its work on the main looper. */
	fun getDispatcher(name: String?): UTSDispatcher {
		return UTSDispatcher(Looper.getMainLooper())
	}
}

class UTSDispatcher(private val looper: Looper) {
	/** Posts the work; it runs after the caller returns. */
	fun async(action: (Any?) -> Unit, param: Any? = null) {
		Handler(looper).post { action(param) }
	}
}

/** A script object: keys with values of any kind. */
open class UTSJSONObject : LinkedHashMap<String, Any?>() {
	operator fun set(key: String, value: Any?) {
		put(key, value)
	}
}

/** A script array. */
class UTSArray<E> : ArrayList<E>() {
	val length: Int
		get() = size
}

/** A script function that the host hands in; fnJS keeps the native wrapper made for it. */
abstract class UTSCallback {
	var fnJS: Any? = null

	abstract fun invoke(vararg args: Any?): Any?
}

open class UTSError(message: String? = null) : Exception(message)

object console {
	fun log(vararg args: Any?) {
		println(args.joinToString(" "))
	}
}

fun String.includes(searchString: String): Boolean {
	return contains(searchString)
}

fun String.toLowerCase(): String {
	return lowercase()
}

/** A number in the given radix, whole numbers with no fraction (5.0 gives "5"); anything else as its text. */
fun Any?.toString(radix: Number): String {
	if (this is Number && toDouble() % 1.0 == 0.0) {
		return java.lang.Long.toString(toLong(), radix.toInt())
	}
	return this.toString()
}

/** As toString(radix), but null stays null. */
fun toString_number_nullable(value: Any?, radix: Number): String? {
	return value?.toString(radix)
}

fun compareTo(a: Number, b: Number): Int {
	return a.toDouble().compareTo(b.toDouble())
}

fun split(text: String, separator: String): UTSArray<String> {
	val parts = UTSArray<String>()
	parts.addAll(text.split(separator))
	return parts
}
