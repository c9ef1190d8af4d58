/*
 * Exposes the badge-count setters and lookups of UTSBadgeNum to the JS side. Each setter turns the
 * incoming UTSCallback into a Kotlin function that forwards the response object to
 * callback.invoke. It caches that function in callback.fnJS and passes it, with params unchanged,
 * to the matching UTSBadgeNum method. Because the wrapper is stored on the callback, later calls
 * with the same callback reuse the same function object. The two getters return the UTSBadgeNum
 * results as they are.
 */
package uts.sdk.modules.wrsUtsBadgenum

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UTSBadgeNumByJs : UTSBadgeNum() {
	companion object {
		/**
		 * The callback here is non-null, so a wrapper is always created or reused. The vendor
		 * variants below accept a null callback and then pass null instead of a wrapper.
		 */
		fun setBadgeNumByJs(params: UTSJSONObject, callback: UTSCallback) {
			// An fnJS already on the callback is used as is. Only when it is null is a new
			// forwarding function stored first, so on first use the cast sees the function built
			// here.
			UTSBadgeNum.setBadgeNum(params, (if (callback.fnJS != null) {
				callback.fnJS
			} else {
				callback.fnJS = fun(resp: UTSJSONObject) {
					callback.invoke(resp);
				};
				callback.fnJS
			}) as (resp: UTSJSONObject) -> Unit);
		}
		fun setBadgeNumHuaweiByJs(params: UTSJSONObject, callback: UTSCallback?) {
			// A null callback maps to null rather than a wrapper; otherwise the same fnJS caching
			// as in setBadgeNumByJs applies. The Honor, Xiaomi, Vivo, MeiZu, OPPO, Samsung and
			// Other variants follow this pattern and differ only in the UTSBadgeNum method they
			// call.
			UTSBadgeNum.setBadgeNumHuawei(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumHonorByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumHonor(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumXiaomiByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumXiaomi(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumVivoByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumVivo(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumMeiZuByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumMeiZu(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumOPPOByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumOPPO(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumSamsungByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumSamsung(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		fun setBadgeNumOtherByJs(params: UTSJSONObject, callback: UTSCallback?) {
			UTSBadgeNum.setBadgeNumOther(params, if (callback == null) {
				null
			} else {
				(if (callback.fnJS != null) {
					callback.fnJS
				} else {
					callback.fnJS = fun(resp: UTSJSONObject) {
						callback.invoke(resp);
					};
					callback.fnJS
				}) as (resp: UTSJSONObject) -> Unit
			});
		}
		/**
		 * These getters are plain pass-throughs that add no logic and return whatever UTSBadgeNum
		 * returns, null included.
		 */
		fun getManufacturerByJs(): String? {
			return UTSBadgeNum.getManufacturer();
		}
		fun getSystemPropertiesByJs(key: String): String? {
			return UTSBadgeNum.getSystemProperties(key);
		}
	}
}
