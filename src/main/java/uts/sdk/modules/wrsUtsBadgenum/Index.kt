/*
 * Builds Android notifications and channels from JSON-style parameter objects, fetches large-icon
 * images, and forwards badge-count requests, with wrappers for JS callers.
 * getNotificationAndCreateChannel first registers an optional "channel" object through
 * createChannel. It then turns an optional "notification" object into a Notification through
 * getNotification, which loads its large icon with getBitmap over HTTP or from a local path. The
 * two notification-status functions report flag true to their callback without asking the system.
 * The ByJs wrappers store a lambda in the callback's fnJS when it is empty and reuse it on later
 * calls.
 */
package uts.sdk.modules.wrsUtsBadgenum

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

// 获取图片，支持网络地址和本地路径
fun getBitmap(urlOrPath: String): Bitmap? {
	// Any string starting with "http", including "https", is fetched over the network; everything
	// else is treated as a file path.
	if (urlOrPath.startsWith("http")) {                  // 从网络获取
		var urlConnection: HttpURLConnection? = null
		try {
			val url = URL(urlOrPath) // 创建URL对象
			urlConnection = url.openConnection() as HttpURLConnection //打开远程连接
			// The length sizes the buffer below, so a 20480-byte image gets a 20480-byte buffer.
			val contentLength: Int = urlConnection.contentLength // 获取长度
			urlConnection.connect(); //设置连接
			val inputStream = urlConnection.inputStream; //获取流
			//将输入流包装成带缓冲的输入流; a chunked reply has no length (-1) and takes the default buffer
			val bufferedInputStream = if (contentLength > 0) BufferedInputStream(inputStream, contentLength) else BufferedInputStream(inputStream);
			// decodeStream yields null when the bytes are not a decodable image, so the caller
			// sees the same null as on a failed download.
			val bitmap = BitmapFactory.decodeStream(bufferedInputStream)
			bufferedInputStream.close();
			inputStream.close();
			return bitmap
		} catch (e:Exception) {
		} finally {
			urlConnection?.disconnect() // also closes the stream it opened
		}
		// Any exception, such as a malformed URL or an I/O error, is swallowed and ends here with
		// null.
		return null
	} else { //从本地获取文件
		val filePath:String = if(urlOrPath.startsWith("file://")) urlOrPath.substring(7) else urlOrPath;
		return BitmapFactory.decodeFile(filePath)
	}
}
/**
 * 通知是否开启
 */
fun isNotificationEnabled(callback:(res:UTSJSONObject) -> Unit) {
	var result = UTSJSONObject();
	// The flag is fixed at true, whatever the device's notification setting is.
	result["flag"] = true;
	callback(result);
}

/**
 * 请求开启通知
 */
fun requestEnableNotification(callback:(res:UTSJSONObject) -> Unit) {
	var result = UTSJSONObject();
	result["flag"] = true;
	callback(result);
}
/**
 * 设置应用角标
 */

fun setBadgeNum(params:UTSJSONObject,callback:(res:UTSJSONObject) -> Unit){
	UTSBadgeNum.setBadgeNum(params,callback);
}

/**
 * 角标扩展仅限于安卓平台创建通知栏
 */
fun getNotificationAndCreateChannel(params:UTSJSONObject):Notification?{
	val context = UTSAndroid.getAppContext();
	// Without an app context, no channel is created and no notification is built.
	if(context == null){return null;}
	var channel:UTSJSONObject? = params.get("channel") as UTSJSONObject?;
	// The channel is registered before the notification is built, so a notification naming the
	// same channelId can find it.
	if(channel != null){
		createChannel(channel);
	}
	var notification:UTSJSONObject? = params.get("notification") as UTSJSONObject?;
	if(notification != null){
		return getNotification(notification);
	}
	return null
}

fun getNotification(params:UTSJSONObject):Notification?{
	val context = UTSAndroid.getAppContext();
	if(context == null){return null;}
	
	// channelId is required; a missing or non-string value makes this cast throw.
	var channelId = params["channelId"] as String;
	val builder = NotificationCompat.Builder(context, channelId);
	
	val visibility = params["visibility"]; //隐私设置
	if(visibility != null){ 
		builder.setVisibility(visibility as Int);
	}
	
	var smallIcon = params["smallIcon"]; //小图标
	if(smallIcon != null){ 
		smallIcon = smallIcon as UTSJSONObject;
		var type = smallIcon.get("type") as String?;
		// Only type "resource" sets a small icon, looked up by name and defType in the app's own
		// package, for example "drawable".
		if(type != null && type.contentEquals("resource")){
			var defType = smallIcon.get("defType") as String;
			var name = smallIcon.get("name") as String;
			var identifier = context.getResources().getIdentifier(name,defType,context.getPackageName());
			builder.setSmallIcon(identifier);
		}
	}
	
	var progress = params["progress"]; //进度指示
	if(progress != null){
		progress = progress as UTSJSONObject;
		// Once progress is given, max, progress and indeterminate are all required, or these casts
		// throw.
		val maxProgress = progress.get("max") as Int;
		val currentProgress = progress.get("progress") as Int;
		val indeterminate = progress.get("indeterminate") as Boolean; //指定是否使用不定进度条
		builder.setProgress(maxProgress, currentProgress, indeterminate);
	}
	
	val autoCancel= params["autoCancel"]; // 当用户点击此通知时自动取消此通知
	if(autoCancel != null){ 
		builder.setAutoCancel(autoCancel as Boolean);
	}
	
	val priority = params["priority"]; //通知优先级
	if(priority != null){ 
		builder.setPriority(priority as Int);
	}
	
	val contentTitle = params["contentTitle"]; //通知中突出显示的内容标题
	if(contentTitle != null){
		builder.setContentTitle(contentTitle as String);
	}
	
	val contentText = params["contentText"]; //通知中的附加文本
	if(contentText != null){
		builder.setContentText(contentText as String);
	}
	
	val largeIcon = params["largeIcon"]; //大图标，可以是网络图片，也可以是本地图片路径
	if(largeIcon != null){
		val bitmap = getBitmap(largeIcon as String);
		if(bitmap != null){
			builder.setLargeIcon(bitmap);// bitmap 是一个 Bitmap 对象；
		}
	}
	
	val number = params["number"]; //通知的项目数
	if(number != null){
		// Going through toString lets both the Int 5 and the string "5" become 5.
		builder.setNumber(number.toString().toInt());
	}
	val flags = params["flags"]
	val notification = builder.build();
	if(flags != null){
		// This assignment replaces every flag the builder set, including the auto-cancel flag from
		// setAutoCancel.
		notification.flags = flags as Int;
	}
	return notification;
}

fun createChannel(params:UTSJSONObject){
	// Channels exist only from Android 8 (API 26); on older versions this function does nothing.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		val context = UTSAndroid.getAppContext();
		if(context == null){return ;}
		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
		
		val channelId = params.get("channelId");
		// If a channel with this id already exists, it is left as is, so a new name, importance or
		// description passed here has no effect.
		if(notificationManager!!.getNotificationChannel(channelId.toString()) == null){
			val channelName = params.get("channelName").toString();
			// When importance is absent, it defaults to high.
			var importance = NotificationManager.IMPORTANCE_HIGH;
			val importanceNum = params.get("importance");
			if( importanceNum != null){
				importance = importanceNum.toString().toInt();
			}
			
			val channel = NotificationChannel(channelId.toString(),channelName,importance);
			
			val lockscreen = params.get("lockscreenVisibility");
			if( lockscreen != null){
				channel.setLockscreenVisibility(lockscreen.toString().toInt());
			}
			val description = params.get("description");
			if(description != null){
				channel.setDescription(description.toString());
			}
			val showBadge = params.get("showBadge");
			if(showBadge != null){
				channel.setShowBadge(showBadge as Boolean);
			}
			notificationManager.createNotificationChannel(channel);
		}
	}
}

/**
 * 通知是否开启 Js环境使用
 */
fun isNotificationEnabledByJs(callback:UTSCallback) {
	// fnJS is filled only once, and later calls with the same callback reuse the stored lambda.
	if(callback.fnJS == null){
		callback.fnJS = { res: UTSJSONObject ->
			callback.invoke(res);
		}
	}
	isNotificationEnabled(callback.fnJS as (res: UTSJSONObject) -> Unit);
}

/**
 * 请求开启通知 Js环境使用
 */
fun requestEnableNotificationByJs(callback:UTSCallback) {
	if(callback.fnJS == null){
		callback.fnJS = { res: UTSJSONObject ->
			callback.invoke(res);
		}
	}
	requestEnableNotification(callback.fnJS as (res: UTSJSONObject) -> Unit);
}
/**
 * 设置应用角标
 */

fun setBadgeNumByJs(params:UTSJSONObject,callback:UTSCallback){
	if(callback.fnJS == null){
		callback.fnJS = { res: UTSJSONObject ->
			callback.invoke(res);
		}
	}
	setBadgeNum(params,callback.fnJS as (res: UTSJSONObject) -> Unit);
}


/**
 * 角标扩展仅限于安卓平台js环境需要重新创建通知栏
 */
fun createChannelByJs(params:UTSJSONObject){
	createChannel(params);
}
