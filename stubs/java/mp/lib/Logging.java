/*
 * Replacement for a payments SDK's logger, which can't be had here: it writes to android.util.Log.
 */
package mp.lib;

import android.util.Log;

public class Logging {
    public static final Logger logger = new Logger();

    public static class Logger {
        private static final String TAG = "mp.lib";

        public void debug(String message) {
            Log.d(TAG, message);
        }

        public void warn(String message) {
            Log.w(TAG, message);
        }

        public void error(String message) {
            Log.e(TAG, message);
        }

        public void error(String message, Throwable throwable) {
            Log.e(TAG, message, throwable);
        }
    }
}
