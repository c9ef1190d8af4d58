/*
 * Sets the launcher icon badge count by choosing a vendor-specific channel based on the device
 * manufacturer. setBadgeNum lowercases Build.MANUFACTURER and passes the same params and callback
 * to one vendor method. That method reads num, and in most cases cls, from params, then sends them
 * through a content-provider call, a broadcast or ShortcutBadger, and reports a UTSJSONObject
 * holding flag and msg to the callback. Huawei, Honor and Vivo report synchronously on the
 * caller's thread, while the Xiaomi, Meizu, OPPO, Samsung and fallback paths post their work to
 * the main dispatcher and report later.
 */
package uts.sdk.modules.wrsUtsBadgenum

import android.annotation.SuppressLint
import android.content.ContentProviderClient
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.includes
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * 按手机厂商(Build.MANUFACTURER)设置桌面应用角标
 */

open class UTSBadgeNum {
	/**
	 * Every entry point lives on the companion, so callers use them without an instance, and no
	 * state is kept between calls.
	 */
	companion object {
		fun setBadgeNum(params:UTSJSONObject, callback:(UTSJSONObject) -> Unit) : Unit {
			var deviceBrand = getManufacturer();
			deviceBrand = deviceBrand.toLowerCase()
			// Matching is by substring in a fixed order, and the first hit wins: MANUFACTURER
			// "HUAWEI" becomes "huawei" and takes the Huawei branch, "HONOR" takes the Honor
			// branch, and a brand matching none of these goes to setBadgeNumOther.
			if(deviceBrand.includes("huawei")) {
				this.setBadgeNumHuawei(params, callback);
			} else if(deviceBrand.includes("honor")) {
				this.setBadgeNumHonor(params, callback);
			} else if(deviceBrand.includes("xiaomi")) {
				this.setBadgeNumXiaomi(params, callback);
			} else if(deviceBrand.includes("oppo")) {
				this.setBadgeNumOPPO(params, callback);
			} else if(deviceBrand.includes("vivo")) {
				this.setBadgeNumVivo(params, callback);
			} else if(deviceBrand.includes("meizu")) {
				this.setBadgeNumMeiZu(params, callback);
			} else {
				this.setBadgeNumOther(params, callback);
			}
		}
		
		fun setBadgeNumHuawei(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			var flag = true
			// num is parsed before the try, so a value Integer.parseInt rejects, such as "3a",
			// throws NumberFormatException out of this method and the callback never runs; "3"
			// yields 3.
			var num = Integer.parseInt(("" + params["num"].toString(10)))
			var cls = ("" + params["cls"].toString(10)); // 类名
			var msg:String? = null; 
			try {
				if(UTSAndroid.getAppContext() != null){
					var context = UTSAndroid.getAppContext()!!;
					var packageName = context.getApplicationContext().getPackageName();
					// An empty cls falls back to io.dcloud.PandoraEntry, as it does in each method
					// here that sends a class name.
					if(cls.length == 0) {
						cls = "io.dcloud.PandoraEntry";
					}
				
					val bundle = Bundle();
					bundle.putString("package", packageName);
					bundle.putString("class", cls);
					bundle.putInt("badgenumber", num);
					// Sends package, class and badgenumber to the Huawei launcher settings
					// provider through ContentResolver.call with method change_badge; anything it
					// throws is caught below and reported as flag false with the exception
					// message.
					context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
				} else {
					msg = "UTSAndroid.getAppContext() is null";
				}
			} catch (e:Exception){
				msg = e.message
				flag = false;
			} 
			var result = UTSJSONObject();
			result["flag"] = flag;
			result["msg"] = msg;
			callback?.invoke(result);
		}

		fun setBadgeNumHonor(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			var flag = true
			var num = Integer.parseInt(("" + params["num"].toString(10)));
			var cls = ("" + params["cls"].toString(10)); // 类名
			var msg:String? = null; 
			try {
				if(UTSAndroid.getAppContext() != null){
					var context = UTSAndroid.getAppContext()!!;
					var packageName = context.getApplicationContext().getPackageName();
					if(cls.length == 0) {
						cls = "io.dcloud.PandoraEntry";
					}
				
					val bundle = Bundle();
					bundle.putString("package", packageName);
					bundle.putString("class", cls);
					bundle.putInt("badgenumber", num);
					// Same bundle as the Huawei path but addressed to the Honor launcher
					// authority; the catch below takes any Throwable, logs it, and reports its
					// message.
					context.getContentResolver().call(Uri.parse("content://com.hihonor.android.launcher.settings/badge/"), "change_badge", null, bundle);
				} else {
					msg = "UTSAndroid.getAppContext() is null";
				}
			} catch (e:Throwable){
				console.log(e);
				flag = false;
				msg = e.message
			} 
			var result = UTSJSONObject();
			result["flag"] = flag;
			result["msg"] = msg;
			callback?.invoke(result);
		}

		fun setBadgeNumXiaomi(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			// The work runs on the main dispatcher, so the callback fires asynchronously after
			// setBadgeNum has returned. A num or id that does not parse is reported to the callback.
			UTSAndroid.getDispatcher("main").async(UTSBadgeNumCompanionSetBadgeNumXiaomiClosure(params, callback));
		}

		@SuppressLint("PrivateApi")
		fun setBadgeNumVivo(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			// flag starts false here and becomes true only when one of the two senders below
			// completes.
			var flag = false;
			var num = Integer.parseInt(("" + params["num"].toString(10)));
			var cls = ("" + params["cls"].toString(10)); // 类名
			var msg:String? = null; 
			if(UTSAndroid.getAppContext() != null){
				val context = UTSAndroid.getAppContext()!!;

				// These defaults stay in place if the reflection below fails, which sends the
				// update by broadcast.
				var osName = "Funtouch";
				var osVersion = "11.5";
            	try {
                	// Reflection on the hidden SystemProperties.get(key, default) reads the vivo
                	// OS properties; the second argument is returned when a property is unset.
                	val systemProperties = Class.forName("android.os.SystemProperties");
                	val method = systemProperties.getMethod("get", String::class.java, String::class.java);
					method.setAccessible(true);
					osName = method.invoke(null, "ro.vivo.os.name", "Funtouch") as String;
					osVersion = method.invoke(null, "ro.vivo.os.version", "11.5") as String;
            	} catch (e:Exception) {
                	e.printStackTrace();
					console.log(e.message);
            	}

				if(cls.length == 0) {
					cls = "io.dcloud.PandoraEntry"; 
				}
			
				// Funtouch 系统：通过广播设置角标
				var setBadgeByBroadcast = fun() :Unit {  
					var packageName = context.getPackageName();
				    val intent = Intent();
				    intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
				    intent.putExtra("packageName", packageName);
				    intent.putExtra("className",cls);
				    intent.putExtra("notificationNum", num);
				    intent.addFlags(0x01000000);
				    context.sendBroadcast(intent);
					flag = true;
				}
				
				// 其他系统：通过 ContentProvider 设置角标
				var setBadgeByProvider = fun() :Unit{ 
					val VIVO_ABE_PROVIDER_LAUNCHER_URL = "content://com.vivo.abe.provider.launcher.notification.num";
				    val data = Uri.parse(VIVO_ABE_PROVIDER_LAUNCHER_URL);
				
				    var contentProviderClient: ContentProviderClient? = null;
				
				    val bundle = Bundle();
				    bundle.putString("package", context.getPackageName());
				    bundle.putString("class", cls);
				    bundle.putInt("badgenumber", num);
					try {
				        // With no provider present the client is null and msg explains why. A null
				        // result Bundle makes the !! throw NullPointerException, which the catch
				        // records in msg with flag still false. The finally block releases a
				        // client on every path.
				        contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(data)
				        if (contentProviderClient != null) {
				            val resultBundle = contentProviderClient.call("change_badge", null, bundle)!!; 
				            resultBundle.getInt("result"); 
							flag = true;
				        } else {
							msg = "调用角标接口失败或者不支持, context.contentResolver.acquireUnstableContentProviderClient is null";
				        }
				    } catch ( e: Exception) {
				        msg = e.message;
				    } finally {
				        contentProviderClient?.release();
				    }
				}
			
				// For example, an osName of "Funtouch OS" lowercases to contain "funtouch" and
				// takes the broadcast path, while any other name goes to the provider.
				if(osName.toLowerCase().contains("funtouch")) {
					setBadgeByBroadcast()
				} else {
					setBadgeByProvider()
				}
			} else {
				msg = "UTSAndroid.getAppContext() is null";
			}
			var result = UTSJSONObject();
			result["flag"] = flag;
			result["msg"] = msg;
			callback?.invoke(result);
		}

		fun setBadgeNumMeiZu(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			UTSAndroid.getDispatcher("main").async(fun(param: Any?) {
				var flag = false;
				// Parsing happens inside the posted closure, so a bad num fails on the main thread
				// after setBadgeNum has already returned.
				var num = Integer.parseInt(("" + params["num"].toString(10)));
				var cls = ("" + params["cls"].toString(10)); // 类名
				var msg:String? = null; 
				if(UTSAndroid.getAppContext() != null){
					val context = UTSAndroid.getAppContext()!!; 
					val contentUri = Uri.parse("content://com.meizu.flyme.launcher.app_extras/badge_extras");
				
					if(cls.length == 0) {
						cls = "io.dcloud.PandoraEntry";
					}
				
					val bundle = Bundle();
					bundle.putString("package", context.getPackageName());
					bundle.putString("class", cls);
					// The Meizu provider takes the count under badge_number, unlike the
					// badgenumber key used for Huawei, Honor and Vivo.
					bundle.putInt("badge_number", num);
					
					context.getContentResolver().call(contentUri, "change_badge", null, bundle);
					// flag is set only after the provider call returns; this method has no catch
					// of its own.
					flag = true;
				} else {
					msg = "UTSAndroid.getAppContext() is null";
				}
				var result = UTSJSONObject();
				result["flag"] = flag;
				result["msg"] = msg;
				callback?.invoke(result);
			});
		}

		fun setBadgeNumOPPO(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			UTSAndroid.getDispatcher("main").async(fun(param: Any?) {
				var flag = false;
				var num = Integer.parseInt("" + params["num"].toString(10));
				
				var msg:String? = null; 
				if(UTSAndroid.getAppContext() != null){
					val context = UTSAndroid.getAppContext()!!;
					// For example, num 0 is sent as -1 and num 5 as 5, under both extras and on
					// either delivery path.
					val badgeCount = if(num == 0) -1 else num; // 0 以 -1 发送
					val intent = Intent("com.oppo.unsettledevent");
					intent.putExtra("pakeageName", context.getPackageName());
					intent.putExtra("number", badgeCount);
					intent.putExtra("upgradeNumber", badgeCount);
					// If no receiver is registered for the com.oppo.unsettledevent action, the
					// count goes to the com.android.badge provider's setAppBadgeCount method
					// instead of the broadcast.
					if(context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
						val extras = Bundle();
				        extras.putInt("app_badge_count", badgeCount); 
				        context.getContentResolver().call(
				            Uri.parse("content://com.android.badge/badge"),
				            "setAppBadgeCount",
				            null,
				            extras
				        );
					} else {
						context.sendBroadcast(intent);
					}
					flag = true;
				} else {
					msg = "UTSAndroid.getAppContext() is null";
				}
				var result = UTSJSONObject();
				result["flag"] = flag;
				result["msg"] = msg;
				callback?.invoke(result);
			});
		}
		
		fun setBadgeNumSamsung(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			UTSAndroid.getDispatcher("main").async(fun(param: Any?) {
				var flag = false;
				var num = Integer.parseInt(("" + params["num"].toString(10)));
				var cls = ("" + params["cls"].toString(10)); // 类名
				var msg:String? = null; 
				if(UTSAndroid.getAppContext() != null){
					val context = UTSAndroid.getAppContext()!!;
					try {
						if(cls.length == 0) {
							cls = "io.dcloud.PandoraEntry";
						}
						// Broadcasts the count with the package and class name; an exception from
						// sendBroadcast is caught and its message reported with flag false.
						var  intent = Intent("android.intent.action.BADGE_COUNT_UPDATE");
						intent.putExtra("badge_count", num);
						intent.putExtra("badge_count_package_name", context.getPackageName());
						intent.putExtra("badge_count_class_name", cls);
						context.sendBroadcast(intent);
						flag = true;
					} catch (e:Exception) {
						msg = e.message;
					}
				} else {
					msg = "UTSAndroid.getAppContext() is null";
				}
				var result = UTSJSONObject();
				result["flag"] = flag;
				result["msg"] = msg;
				callback?.invoke(result);
			});
		}
		
		fun setBadgeNumOther(params:UTSJSONObject, callback:((UTSJSONObject) -> Unit)?) : Unit {
			UTSAndroid.getDispatcher("main").async(fun(param: Any?) {
				var num = Integer.parseInt(("" + params["num"].toString(10)));
				var flag = true;
				var msg:String? = null; 
				// A positive num is applied through ShortcutBadger, and zero or below clears the
				// badge: 4 shows 4, while 0 or -2 removes it.
				if(num > 0){
					if(UTSAndroid.getAppContext() != null){
						var context = UTSAndroid.getAppContext()!!;
						ShortcutBadger.applyCount(context, num);
					}
				}else{
					if(UTSAndroid.getAppContext() != null){
						var context = UTSAndroid.getAppContext()!!;
						ShortcutBadger.removeCount(context);
					}
				}
				var result = UTSJSONObject();
				result["flag"] = flag;
				result["msg"] = msg;
				callback?.invoke(result);
			});
		}

		/**
		 * The manufacturer string varies in case across devices, which is why setBadgeNum
		 * lowercases it before matching.
		 */
		fun getManufacturer() : String {
			return Build.MANUFACTURER
		}

		/**
		 * Reads an Android system property through reflection on the hidden single-argument
		 * SystemProperties.get and casts the value to String.
		 */
		@SuppressLint("PrivateApi")
		fun getSystemProperties(key:String) : String? {
			try {
				val clazz = Class.forName("android.os.SystemProperties")
				val getMethod = clazz.getMethod("get", String::class.java)
				return getMethod.invoke(null, key) as String
			} catch (e:UTSError) {
				return null
			}
		}

	}
}
