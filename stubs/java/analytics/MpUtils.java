/*
 * Stand-in for a payments SDK's helper, which can't be had here. Payment broadcasts belong to
 * billing, which this build has not, so they are never enabled.
 */
package analytics;

import android.content.Context;

class MpUtils {
	static boolean isPaymentBroadcastEnabled(Context context) {
		return false;
	}
}
