/*
 * Sets or clears an app badge on Xiaomi devices by posting or cancelling a notification, then
 * reports the outcome. The closure ignores its argument when invoked; num and id from params drive
 * the work. A positive num posts the notification built by getNotificationAndCreateChannel under
 * id, while zero or a negative num only cancels that id. The result object with flag and msg goes
 * to callback if one was given.
 */
package uts.sdk.modules.wrsUtsBadgenum

import androidx.core.app.NotificationManagerCompat
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.split
import io.dcloud.uts.toString_number_nullable

internal class UTSBadgeNumCompanionSetBadgeNumXiaomiClosure internal constructor(
	private val params: UTSJSONObject,
	private val callback: ((resp: UTSJSONObject) -> Unit)?,
) : Function1<Any?, Unit> {
	override fun invoke(param: Any?): Unit {
		// Concatenating with "" turns a null into the text "null", so a missing or non-integer
		// "num" or "id" gives null here and is reported below.
		val num = ("" + toString_number_nullable(params.get("num"), 10)).toIntOrNull();
		val id = ("" + toString_number_nullable(params.get("id"), 10)).toIntOrNull();
		var errorMsg: String? = null;
		var flag = false;
		val context = UTSAndroid.getAppContext();
		// Validation runs first, so neither branch below sees a null num or id, and on this error
		// flag stays false.
		if (num == null || id == null) {
			errorMsg = "num and id must be integers";
		} else if (num > 0) {
			try {
				// If the context or the notification is null, nothing is posted and the result
				// carries flag false with msg null.
				if (context !== null) {
					val notification = getNotificationAndCreateChannel(params);
					if (notification !== null) {
						try {
							val miuiVersionName = UTSBadgeNum.getSystemProperties("ro.miui.ui.version.name");
							if (miuiVersionName == null) {
								errorMsg = "getSystemProperties(ro.miui.ui.version.name) is null";
							} else {
								// For a value like "V11", split gives ["", "11"], so version[1] is
								// 11 and the count is set. A value with no "V" yields one element
								// and is reported as an error.
								val version = split(miuiVersionName, "V");
								if (compareTo(version.length, 2) < 0) {
									errorMsg = "Get version Error";
								} else {
									// Below MIUI 12 the badge count is set on the notification's extraNotification
									if (Integer.parseInt(version[1]) < 12) {
										val extraNotif = notification.javaClass.getDeclaredField("extraNotification").get(notification);
										extraNotif.javaClass.getDeclaredMethod("setMessageCount", Integer.TYPE).invoke(extraNotif, num);
									}
								}
							}
						} catch (e: Throwable) {}
						// Failures in the version check or the reflection calls are swallowed, so
						// the notification is still posted. Any earlier notification with this id
						// is cancelled before posting again.
						val manager = NotificationManagerCompat.from(context);
						manager.cancel(id);
						manager.notify(null, id, notification);
						flag = true;
					}
				}
			} catch (e: Throwable) {
				console.log(e);
				errorMsg = e.message;
			}
		} else {
			if (context == null) {
				errorMsg = "UTSAndroid.getAppContext() is null";
			} else {
				flag = true;
				val manager = NotificationManagerCompat.from(context);
				manager.cancel(id); // 更新角标为0，取消通知
			}
		}
		val result = UTSJSONObject();
		result.set("flag", flag);
		result.set("msg", errorMsg);
		// Without a callback the result is dropped. Note that msg may be null even when flag is
		// false.
		if (callback != null) {
			callback.invoke(result);
		}
	}
}
