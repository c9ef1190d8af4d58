/*
 * Drives the plug-in's JS-facing badge and notification functions under Robolectric. Each case
 * registers a LauncherBadgeProvider under a content authority or a LauncherBadgeReceiver under a
 * broadcast action, and sets the device manufacturer, plus a system property for some cases. It
 * then calls setBadgeNumByJs with a UTSJSONObject built from pairs, idles the main looper, and
 * prints the calls or intents that the provider or receiver recorded. The last part creates a
 * channel and a notification and asks about notification permission, with the answers going to the
 * printing callback.
 */
package uts.sdk.modules.wrsUtsBadgenum

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import launcher.LauncherBadgeProvider
import launcher.LauncherBadgeReceiver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemProperties

/**
 * Does the host's part: a script callback that prints what it gets, the device's launcher (the
 * stand-in) under the authorities and actions that each maker's path calls, and the maker of
 * the device; then calls the plug-in's JS entry points.
 */
@RunWith(RobolectricTestRunner::class)
class BadgeExample {
	private val context: Context = RuntimeEnvironment.getApplication()
	/**
	 * Only the first argument is printed, so an invocation with no arguments would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private val callback = object : UTSCallback() {
		override fun invoke(vararg args: Any?): Any? {
			println("  callback: ${args[0]}")
			return null
		}
	}

	/**
	 * This builds a UTSJSONObject from key/value pairs. A value may itself be such an object, as
	 * the channel and notification blocks are.
	 */
	private fun params(vararg pairs: Pair<String, Any?>): UTSJSONObject {
		val params = UTSJSONObject()
		pairs.forEach { params[it.first] = it.second }
		return params
	}

	/**
	 * setupContentProvider creates the provider and registers it under the given authority, so
	 * content calls to that authority reach this instance.
	 */
	private fun provider(authority: String): LauncherBadgeProvider = Robolectric.setupContentProvider(LauncherBadgeProvider::class.java, authority)

	private fun receiver(action: String): LauncherBadgeReceiver {
		val receiver = LauncherBadgeReceiver()
		val component = ComponentName(context.packageName, LauncherBadgeReceiver::class.java.name)
		// The component and its filter are added to the package manager so that lookups for the
		// action find a receiver. registerReceiver then delivers broadcasts for the action to this
		// same instance.
		shadowOf(context.packageManager).addReceiverIfNotPresent(component)
		shadowOf(context.packageManager).addIntentFilterForReceiver(component, IntentFilter(action))
		context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_EXPORTED)
		return receiver
	}

	private fun badge(maker: String, vararg pairs: Pair<String, Any?>) {
		// The manufacturer is set before each call, so every case runs under the maker it names.
		// Idling the main looper afterwards runs posted work and pending broadcasts before
		// anything is read.
		ShadowBuild.setManufacturer(maker)
		println("$maker: setBadgeNumByJs(${params(*pairs)})")
		setBadgeNumByJs(params(*pairs), callback)
		shadowOf(Looper.getMainLooper()).idle()
	}

	/**
	 * Keys are sorted so that the extras print in a fixed order, and a null bundle prints as null.
	 */
	private fun LauncherBadgeProvider.show() = calls.forEach { (method, extras) -> println("  launcher provider got $method ${extras?.keySet()?.sorted()?.associateWith { extras.get(it) }}") }

	private fun LauncherBadgeReceiver.show() = intents.forEach { intent -> println("  launcher receiver got ${intent.action} ${intent.extras?.keySet()?.sorted()?.associateWith { intent.extras?.get(it) }}") }

	@Test
	fun run() {
		val huawei = provider("com.huawei.android.launcher.settings")
		badge("HUAWEI", "num" to 3, "cls" to "com.example.Main")
		println("A mistake the code checks: an empty cls")
		// This call reaches the same provider as the first one, so show() lists both calls,
		// including the one with num 0 and an empty cls.
		badge("HUAWEI", "num" to 0, "cls" to "")
		huawei.show()

		val honor = provider("com.hihonor.android.launcher.settings")
		badge("HONOR", "num" to 2, "cls" to "com.example.Main")
		honor.show()

		// The property is overridden before this maker's calls and stays set for the rest of the
		// run.
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V14")
		val channel = params("channelId" to "badge", "channelName" to "Badge", "importance" to 3, "description" to "Unread count", "showBadge" to true)
		// Id 7 names the posted notification, which the next lines read back along with its
		// channel. The call after that sends num 0 under the same id and prints what is then
		// posted under 7.
		badge("Xiaomi", "num" to 5, "id" to 7, "channel" to channel, "notification" to params("channelId" to "badge", "contentTitle" to "5 unread", "number" to 5))
		val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		println("  posted under 7: number ${shadowOf(manager).getNotification(7)?.number}, channel ${manager.getNotificationChannel("badge")?.name}")
		badge("Xiaomi", "num" to 0, "id" to 7)
		println("  posted under 7: ${shadowOf(manager).getNotification(7)}")

		// The provider is registered first and called with num 0. The receiver is registered only
		// afterwards, so it can record only the broadcast from the num 4 call.
		val oppoProvider = provider("com.android.badge")
		badge("OPPO", "num" to 0)
		oppoProvider.show()
		val oppoReceiver = receiver("com.oppo.unsettledevent")
		badge("OPPO", "num" to 4)
		oppoReceiver.show()

		val vivoReceiver = receiver("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
		badge("vivo", "num" to 6, "cls" to "com.example.Main")
		vivoReceiver.show()
		// The same call is repeated after overriding a second property and registering a provider,
		// so each print shows what the call reached under that setting.
		ShadowSystemProperties.override("ro.vivo.os.name", "OriginOS")
		val vivoProvider = provider("com.vivo.abe.provider.launcher.notification.num")
		badge("vivo", "num" to 6, "cls" to "com.example.Main")
		vivoProvider.show()

		val meizu = provider("com.meizu.flyme.launcher.app_extras")
		badge("Meizu", "num" to 8, "cls" to "com.example.Main")
		meizu.show()

		// The receiver is registered before both the direct setBadgeNumSamsungByJs call and the
		// later call without a cls, so show() lists broadcasts from both.
		val defaultReceiver = receiver("android.intent.action.BADGE_COUNT_UPDATE")
		ShadowBuild.setManufacturer("samsung")
		println("samsung: setBadgeNumSamsungByJs")
		UTSBadgeNumByJs.setBadgeNumSamsungByJs(params("num" to 9, "cls" to "com.example.Main"), callback)
		shadowOf(Looper.getMainLooper()).idle()
		val main = ComponentName(context.packageName, "com.example.Main")
		// A MAIN/LAUNCHER activity for the package is registered before the call that passes no
		// cls.
		shadowOf(context.packageManager).addActivityIfNotPresent(main)
		shadowOf(context.packageManager).addIntentFilterForActivity(main, IntentFilter("android.intent.action.MAIN").apply { addCategory("android.intent.category.LAUNCHER") })
		badge("Google", "num" to 1)
		defaultReceiver.show()

		println("createChannelByJs, then getNotificationAndCreateChannel")
		createChannelByJs(params("channelId" to "news", "channelName" to "News", "importance" to 2, "lockscreenVisibility" to 1))
		// Here number is passed as the string "3", unlike the integers in earlier calls.
		val notification = getNotificationAndCreateChannel(params("notification" to params("channelId" to "news", "contentTitle" to "Hello", "contentText" to "Body", "autoCancel" to true, "number" to "3")))
		println("  channel news: ${manager.getNotificationChannel("news")?.name}, importance ${manager.getNotificationChannel("news")?.importance}")
		// android.title and android.text are the extras keys under which Notification keeps its
		// title and text.
		println("  notification: title ${notification?.extras?.getString("android.title")}, text ${notification?.extras?.getString("android.text")}, number ${notification?.number}, flags ${notification?.flags}")
		println("isNotificationEnabledByJs")
		isNotificationEnabledByJs(callback)
		println("requestEnableNotificationByJs")
		requestEnableNotificationByJs(callback)
	}
}
