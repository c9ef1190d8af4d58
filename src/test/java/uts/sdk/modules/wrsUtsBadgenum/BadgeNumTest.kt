/*
 * Tests badge counts under different manufacturers. Each test sets the Build manufacturer and
 * sometimes system properties, then registers the launcher targets the code should reach:
 * LauncherBadgeProvider records content-provider calls and LauncherBadgeReceiver records broadcast
 * intents. The badge functions are then called and the recorded calls are checked together with
 * the flag and msg that each call sends to the callback. Some paths deliver their work and result
 * through the main looper, so those tests call idle before they assert.
 */
package uts.sdk.modules.wrsUtsBadgenum

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import launcher.LauncherBadgeProvider
import launcher.LauncherBadgeReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowSystemProperties
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class BadgeNumTest {
	private val context: Context = RuntimeEnvironment.getApplication()
	private val results = mutableListOf<UTSJSONObject>()
	/**
	 * Keeps the first argument of each callback call, so results holds one JSON object per
	 * reported outcome, in order.
	 */
	private val callback = object : UTSCallback() {
		override fun invoke(vararg args: Any?): Any? {
			results.add(args[0] as UTSJSONObject)
			return null
		}
	}
	private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

	/**
	 * Values may be Int, Double, String or nested objects; the tests rely on each being accepted
	 * where a number or object is read.
	 */
	private fun params(vararg pairs: Pair<String, Any?>): UTSJSONObject {
		val params = UTSJSONObject()
		pairs.forEach { params[it.first] = it.second }
		return params
	}

	/**
	 * Registers the provider under the given authority, so a lookup by that authority from the
	 * code under test finds it.
	 */
	private fun provider(authority: String): LauncherBadgeProvider = Robolectric.setupContentProvider(LauncherBadgeProvider::class.java, authority)

	/** A launcher receiver that the package manager resolves for these actions. */
	private fun receiver(vararg actions: String): LauncherBadgeReceiver {
		val receiver = LauncherBadgeReceiver()
		val component = ComponentName(context.packageName, LauncherBadgeReceiver::class.java.name)
		// The package-manager entry lets intent resolution find the receiver, and the runtime
		// registration is what delivers the broadcast to it.
		shadowOf(context.packageManager).addReceiverIfNotPresent(component)
		for (action in actions) {
			shadowOf(context.packageManager).addIntentFilterForReceiver(component, IntentFilter(action))
			context.registerReceiver(receiver, IntentFilter(action), Context.RECEIVER_EXPORTED)
		}
		return receiver
	}

	/**
	 * Runs every task posted to the main looper, including the work of paths that post their
	 * result there.
	 */
	private fun idle() = shadowOf(Looper.getMainLooper()).idle()

	private fun lastResult(): Pair<Any?, Any?> = Pair(results.last()["flag"], results.last()["msg"])

	/**
	 * Sorting the keys gives a stable "key=value, ..." string to compare.
	 */
	private fun Bundle.text(): String = keySet().sorted().joinToString { "$it=${get(it)}" }

	@Test
	fun huaweiAndHonorCallTheirLauncherProviderAndReuseTheWrapper() {
		ShadowBuild.setManufacturer("HUAWEI")
		val huawei = provider("com.huawei.android.launcher.settings")
		// An empty cls falls back to the default class name shown in the expected text, and the
		// Int 3 and the Double 4.0 both end up as whole numbers in the bundle.
		setBadgeNumByJs(params("num" to 3, "cls" to ""), callback)
		// The first call stores a wrapper in callback.fnJS; assertSame shows that the second call,
		// made through the object's member, reuses it.
		val wrapper = callback.fnJS
		ShadowBuild.setManufacturer("HONOR")
		val honor = provider("com.hihonor.android.launcher.settings")
		UTSBadgeNumByJs.setBadgeNumByJs(params("num" to 4.0, "cls" to "a.Main"), callback)
		assertSame(wrapper, callback.fnJS)
		assertEquals("change_badge", huawei.calls[0].first)
		assertEquals("badgenumber=3, class=io.dcloud.PandoraEntry, package=${context.packageName}", huawei.calls[0].second!!.text())
		assertEquals("badgenumber=4, class=a.Main, package=${context.packageName}", honor.calls[0].second!!.text())
		assertEquals(listOf(true, true), results.map { it["flag"] })
	}

	@Test
	fun huaweiReportsAProviderFailureAndThrowsABadNumToTheCaller() {
		// The provider throws, and the exception message becomes msg with flag false.
		ShadowContentResolver.registerProviderInternal("com.huawei.android.launcher.settings", object : LauncherBadgeProvider() {
			override fun call(method: String, arg: String?, extras: Bundle?): Bundle = throw IllegalStateException("launcher gone")
		})
		UTSBadgeNumByJs.setBadgeNumHuaweiByJs(params("num" to 1, "cls" to ""), callback)
		assertEquals(Pair(false, "launcher gone"), lastResult())
		// A num that cannot be parsed throws to the caller and reports nothing, so results still
		// holds one entry.
		assertThrows(NumberFormatException::class.java) { UTSBadgeNumByJs.setBadgeNumHuaweiByJs(params("num" to "x"), callback) }
		assertEquals(1, results.size)
	}

	@Test
	fun xiaomiPostsTheCountAndCancelsItForZero() {
		ShadowBuild.setManufacturer("Xiaomi")
		ShadowSystemProperties.override("ro.miui.ui.version.name", "V11")
		val notification = params("channelId" to "badge", "contentTitle" to "New", "number" to 5)
		setBadgeNumByJs(params("num" to 5, "id" to 9, "channel" to params("channelId" to "badge", "channelName" to "Badge"), "notification" to notification), callback)
		// Nothing is reported until the main looper runs the posted work.
		assertTrue(results.isEmpty())
		idle()
		assertEquals(Pair(true, null), lastResult())
		// The count becomes the number of notification id 9, and the channel from the params is
		// created first.
		assertEquals(5, shadowOf(notificationManager).getNotification(9).number)
		assertNotNull(notificationManager.getNotificationChannel("badge"))
		// A count of 0 cancels notification 9 and still reports success.
		setBadgeNumByJs(params("num" to 0, "id" to 9), callback)
		idle()
		assertNull(shadowOf(notificationManager).getNotification(9))
		assertEquals(Pair(true, null), lastResult())
	}

	@Test
	fun oppoBroadcastsWhenAReceiverExistsElseCallsTheProviderWithZeroAsMinusOne() {
		ShadowBuild.setManufacturer("OPPO")
		val badge = provider("com.android.badge")
		// With no receiver registered, the provider is called and a count of 0 is sent as -1.
		setBadgeNumByJs(params("num" to 0), callback)
		idle()
		assertEquals("setAppBadgeCount", badge.calls[0].first)
		assertEquals(-1, badge.calls[0].second!!.getInt("app_badge_count"))
		// Once a receiver resolves, the broadcast is used and the provider is not called again, so
		// its call count stays 1. The extra key is read as "pakeageName", spelled as the code
		// sends it.
		val receiver = receiver("com.oppo.unsettledevent")
		setBadgeNumByJs(params("num" to 2), callback)
		idle()
		assertEquals(1, badge.calls.size)
		assertEquals(2, receiver.intents[0].getIntExtra("number", 0))
		assertEquals(context.packageName, receiver.intents[0].getStringExtra("pakeageName"))
		assertEquals(listOf(true, true), results.map { it["flag"] })
	}

	@Test
	fun vivoBroadcastsOnFuntouchElseCallsTheProvider() {
		ShadowBuild.setManufacturer("vivo")
		val receiver = receiver("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
		setBadgeNumByJs(params("num" to 6, "cls" to ""), callback)
		idle()
		assertEquals(6, receiver.intents[0].getIntExtra("notificationNum", 0))
		// With this system property set, the provider path is taken instead of the broadcast.
		// Before any provider is registered the call fails with the message checked below, and it
		// succeeds once one is registered, without needing idle.
		ShadowSystemProperties.override("ro.vivo.os.name", "OriginOS")
		setBadgeNumByJs(params("num" to 7, "cls" to ""), callback)
		assertEquals(false, lastResult().first)
		assertTrue((lastResult().second as String).contains("acquireUnstableContentProviderClient is null"))
		val vivo = provider("com.vivo.abe.provider.launcher.notification.num")
		setBadgeNumByJs(params("num" to 7, "cls" to ""), callback)
		assertEquals(Pair(true, null), lastResult())
		assertEquals("badgenumber=7, class=io.dcloud.PandoraEntry, package=${context.packageName}", vivo.calls[0].second!!.text())
	}

	@Test
	fun meizuSamsungAndOtherMakersReachTheirLauncher() {
		ShadowBuild.setManufacturer("Meizu")
		val meizu = provider("com.meizu.flyme.launcher.app_extras")
		setBadgeNumByJs(params("num" to 8, "cls" to "a.Main"), callback)
		idle()
		// This maker's bundle uses the key badge_number, not badgenumber.
		assertEquals("badge_number=8, class=a.Main, package=${context.packageName}", meizu.calls[0].second!!.text())

		val receiver = receiver("android.intent.action.BADGE_COUNT_UPDATE")
		// With an empty cls, the broadcast's class name falls back to the default name.
		UTSBadgeNumByJs.setBadgeNumSamsungByJs(params("num" to 9, "cls" to ""), callback)
		idle()
		assertEquals(9, receiver.intents[0].getIntExtra("badge_count", 0))
		assertEquals("io.dcloud.PandoraEntry", receiver.intents[0].getStringExtra("badge_count_class_name"))

		ShadowBuild.setManufacturer("Google")
		val main = ComponentName(context.packageName, "a.Main")
		shadowOf(context.packageManager).addActivityIfNotPresent(main)
		// For an unlisted maker, the class name is taken from the app's launcher activity, so
		// a.Main must be resolvable for the MAIN action with the LAUNCHER category.
		shadowOf(context.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
		setBadgeNumByJs(params("num" to 4), callback)
		setBadgeNumByJs(params("num" to 0), callback)
		idle()
		// A count of 0 is still broadcast; all three counts reach the same receiver.
		assertEquals(listOf(9, 4, 0), receiver.intents.map { it.getIntExtra("badge_count", -1) })
		assertEquals("a.Main", receiver.intents[1].getStringExtra("badge_count_class_name"))
		assertEquals(listOf(true, true, true, true), results.map { it["flag"] })
	}

	@Test
	fun notificationTakesEveryFieldAndFlagsReplaceTheBuiltOnes() {
		// A 4 × 4 PNG is saved to a file and served over HTTP, so getBitmap can be tried from both
		// sources.
		val png = ByteArrayOutputStream()
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
		val file = File(context.cacheDir, "icon.png")
		file.writeBytes(png.toByteArray())
		// Port 0 lets the system pick a free port; the URL reads the real one from server.address.
		val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
		server.createContext("/icon.png") { exchange ->
			exchange.sendResponseHeaders(200, png.size().toLong())
			exchange.responseBody.use { it.write(png.toByteArray()) }
		}
		server.createContext("/chunked.png") { exchange ->
			exchange.sendResponseHeaders(200, 0)
			exchange.responseBody.use { it.write(png.toByteArray()) }
		}
		server.start()
		try {
			val url = "http://127.0.0.1:${server.address.port}"
			assertNotNull(getBitmap("$url/icon.png"))
			assertNotNull(getBitmap("$url/chunked.png"))
			// No context matches this path, so the server answers with an error status and
			// getBitmap gives null.
			assertNull(getBitmap("$url/missing.png"))
			assertNotNull(getBitmap("file://" + file.path))
		} finally {
			server.stop(0)
		}
		// The string values "2" and "3" are read as numbers, and largeIcon is a plain file path.
		val notify = getNotificationAndCreateChannel(params(
			"channel" to params("channelId" to "news", "channelName" to "News", "importance" to "2", "description" to "d", "showBadge" to false, "lockscreenVisibility" to Notification.VISIBILITY_SECRET),
			"notification" to params("channelId" to "news", "contentTitle" to "T", "contentText" to "X", "number" to "3", "autoCancel" to true,
				"progress" to params("max" to 10, "progress" to 4, "indeterminate" to false), "priority" to 1, "visibility" to Notification.VISIBILITY_PUBLIC,
				"smallIcon" to params("type" to "resource", "defType" to "drawable", "name" to "android:drawable/star_on"), "largeIcon" to file.path)))!!
		assertEquals("T", notify.extras.getString(Notification.EXTRA_TITLE))
		assertEquals("X", notify.extras.getString(Notification.EXTRA_TEXT))
		assertEquals(3, notify.number)
		assertEquals(10, notify.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
		assertEquals(4, notify.extras.getInt(Notification.EXTRA_PROGRESS))
		assertEquals(Notification.FLAG_AUTO_CANCEL, notify.flags and Notification.FLAG_AUTO_CANCEL)
		assertEquals(1, notify.priority)
		assertEquals(Notification.VISIBILITY_PUBLIC, notify.visibility)
		assertEquals(android.R.drawable.star_on, notify.smallIcon.resId)
		assertNotNull(notify.getLargeIcon())
		// The flags given replace those the builder set, so FLAG_AUTO_CANCEL from autoCancel is
		// gone and the value is exactly FLAG_ONGOING_EVENT.
		assertEquals(Notification.FLAG_ONGOING_EVENT, getNotification(params("channelId" to "news", "autoCancel" to true, "flags" to Notification.FLAG_ONGOING_EVENT))!!.flags)

		// The channel already exists, so the new name and importance 4 do not take effect; the
		// first settings remain.
		createChannelByJs(params("channelId" to "news", "channelName" to "Other", "importance" to 4))
		val channel = notificationManager.getNotificationChannel("news")
		assertEquals("News", channel.name)
		assertEquals(2, channel.importance)
		assertEquals("d", channel.description)
		assertEquals(false, channel.canShowBadge())
		assertEquals(Notification.VISIBILITY_SECRET, channel.lockscreenVisibility)
	}

	@Test
	fun notificationSwitchesAnswerTrue() {
		// Both calls report flag true in the default Robolectric environment.
		isNotificationEnabledByJs(callback)
		requestEnableNotificationByJs(callback)
		assertEquals(listOf(true, true), results.map { it["flag"] })
	}
}
