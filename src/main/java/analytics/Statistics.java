/*
 * Collects analytics sessions as JSON in memory and saves finished ones to a gzip-compressed file
 * in the app cache folder. startSession must run first: it builds a session holding a device and
 * app info block under "i" and an empty event list under "l", which logEvent and addParam then
 * fill. endSession detaches the session and hands it to a SessionSaver thread, which loads earlier
 * saved sessions, appends this one and rewrites the file. All state is static, so one session is
 * open at a time per process.
 */
package analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import mp.lib.DeviceInfo;
import mp.lib.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {
	/**
	 * Null whenever no session is open; logEvent and endSession check for this, while addParam
	 * relies on catching the NullPointerException.
	 */
	private static JSONObject currentSession;
	/**
	 * When false, every public recording method returns without doing anything.
	 */
	private static boolean enabled = true;
	private static String apkSource = null;
	
	/**
	 * Shared by SessionSaver.run for loading and by saveStatistics for writing, so both use the
	 * same cache file.
	 */
	static String sessionFileName = "session-data.file";

	/**
	 * Replaces any open session without saving it; if building the info block fails, the session
	 * stays null so later events are rejected.
	 */
	public static void startSession(Context context) {
		if (enabled) {
			currentSession = new JSONObject();
			try {
				currentSession.put("l", new JSONArray());
				currentSession.put("i", buildSessionInfo(context));
			} catch (JSONException e) {
				Logging.logger.error("Statistics: Error while starting session", e);
				currentSession = null;
			}
		}
	}

	public static void logEvent(String event) {
		logEvent(event, new Hashtable<String, Object>());
	}

	/**
	 * Each event stores its parameters under "p", a millisecond timestamp under "ts" and the name
	 * under "e"; without an open session the event is logged and dropped.
	 */
	public static void logEvent(String event, Map params) {
		if (enabled) {
			if (currentSession != null) {
				try {
					JSONObject eventJson = new JSONObject();
					eventJson.put("p", new JSONObject(params));
					eventJson.put("ts", System.currentTimeMillis());
					eventJson.put("e", event);
					currentSession.getJSONArray("l").put(eventJson);
				} catch (JSONException ex) {
					Logging.logger.warn("Statistics: Error while adding event " + event + ", " + ex);
				}
			} else {
				Logging.logger.error("Statistics: Event " + event + " was ignored, session isn't started.");
			}
		}
	}

	public static void addParam(String param, Object value) {
		if (enabled) {
			try {
				// putOpt stores nothing when the parameter name or value is null.
				currentSession.getJSONObject("i").putOpt(param, value);
			} catch (JSONException ex) {
				Logging.logger.warn("Statistics: Error while adding param " + param + "=" + value);
			} catch (NullPointerException ex) {
				Logging.logger.error("Statistics: Can't add parameter "+ param +", session isn't started.");
			}
		}
	}

	public static void endSession(Context context) {
		if (enabled) {
			if (currentSession != null) {
				// The session is captured and the static field cleared before the thread starts,
				// so events logged afterwards cannot slip into the session being saved.
				JSONObject session = currentSession;
				File cacheDir = context.getCacheDir();
				currentSession = null;
				// File reading, compression and writing happen off the calling thread.
				new Thread(new SessionSaver(cacheDir, session, context)).start();
			} else {
				Logging.logger.error("Statistics: session isn't started, endSession was ignored.");
			}
		}
	}

	/**
	 * Reads the whole file, gunzips it and parses it as an array of sessions; on an IO or parse
	 * error, or empty content, it returns an empty array, so the next save replaces the unreadable
	 * file.
	 */
	private static JSONArray loadStatistics(File sessionFile) {
		FileInputStream fis = null;
		ByteArrayOutputStream bbos = null;

		try {
			fis = new FileInputStream(sessionFile);
			bbos = new ByteArrayOutputStream();

			byte[] buffer = new byte[4096];
			int bytesRead;

			while ((bytesRead = fis.read(buffer)) != -1) {
				bbos.write(buffer, 0, bytesRead);
			}

			String data = gzipDecompress(bbos.toByteArray());

			if (data.length() > 0) {
				JSONArray array = new JSONArray(data);
				// Drops only the oldest entry per load: a file with 101 sessions loads as 100, the
				// new one is appended and 101 are saved again.
				if (array.length() > 100) {
					JSONArray oldFields = array;
					array = new JSONArray();
					for (int i = 1; i < oldFields.length(); ++i) {
						array.put(array.length(), oldFields.get(i));
					}
				}

				return array;
			}

		} catch (IOException e) {
			Logging.logger.error("IO exception while loading saved statistics.", e);
		} catch (JSONException e) {
			Logging.logger.error("Can't parse saved statistics.", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Logging.logger.error("Statistics: Error closing a stream.", e);
				}
			}

			if (bbos != null) {
				try {
					bbos.close();
				} catch (IOException e) {
					Logging.logger.error("Statistics: Error closing a stream.", e);
				}
			}
		}

		return new JSONArray();
	}

	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Overwrites the cache file each time; errors are only logged, so the caller never learns that
	 * a session was lost.
	 */
	static void saveStatistics(byte[] statBytes, File cacheDir) {
		Logging.logger.debug("writing statistics data to disk");
		try {
			File cacheFile = new File(cacheDir, sessionFileName);

			FileOutputStream out = new FileOutputStream(cacheFile);
			try {
				out.write(statBytes);
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			Logging.logger.warn("Statistics: FileNotFoundException while writing JSON to disk");
		} catch (IOException e) {
			Logging.logger.warn("Statistics: IOException while writing JSON to disk");
		}
	}


	private static byte[] gzipCompress(String data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length());
		GZIPOutputStream gzip = new GZIPOutputStream(baos);
		// Encoded as UTF-8, which gzipDecompress uses to decode.
		gzip.write(data.getBytes("UTF8"));
		gzip.close();

		byte[] compressed = baos.toByteArray();

		baos.close();

		return compressed;
	}

	private static String gzipDecompress(byte[] compressed) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
		GZIPInputStream gis = new GZIPInputStream(bis);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		int read = 0;

		while ((read = gis.read(buffer)) != -1) {
			bos.write(buffer, 0, read);
		}

		gis.close();
		bis.close();

		// Decoded whole, as UTF-8 to match gzipCompress, so no character is split at a chunk end.
		return bos.toString("UTF8");

	}

	/**
	 * A non-null result is cached in apkSource; a null result is recomputed on every call.
	 */
	public static String getApkSource(Context context) {
		if (apkSource == null) {
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

				Calendar apkTime = new GregorianCalendar();
				ZipFile zf = new ZipFile(ai.sourceDir);
				ZipEntry ze = zf.getEntry("AndroidManifest.xml");
				// Reads the stored modification time of the manifest entry inside the installed
				// APK.
				long time = ze.getTime();
				zf.close();
				apkTime.setTime(new Date(time));

				// Calendar.MONTH is zero-based, so 1 means February.
				if (apkTime.get(Calendar.YEAR) == 2002 && apkTime.get(Calendar.MONTH) == 1) {
					// Three characters from the timestamp: for second 10, day 3 and minute 40 the
					// indexes are 5, 2 and 40, giving "FC_".
					apkSource = new String(new char[]{
							alphabetChar(apkTime.get(Calendar.SECOND) / 2),
							alphabetChar(apkTime.get(Calendar.DAY_OF_MONTH) - 1),
							alphabetChar(apkTime.get(Calendar.MINUTE))
					});
				} else {
					apkSource = null;
				}
			} catch (Exception e) {
				Logging.logger.error("getApkSource", e);
				apkSource = null;
			}
		}
		return apkSource;
	}

	private static char[] alphabet = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
			'0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	/**
	 * Maps 0 to 25 to letters and 26 to 35 to digits; any other index gives '_'.
	 */
	private static char alphabetChar(int i) {
		if (i >= 0 && i < alphabet.length) {
			return alphabet[i];
		}
		return '_';
	}

	/**
	 * Builds the "i" block with app version, device, display, operator, phone and feature details;
	 * getApkSource may put a null here.
	 */
	private static JSONObject buildSessionInfo(Context context) throws JSONException {
		JSONObject json = new JSONObject();

		json.put("src", getApkSource(context));
				
		json.put("v", "9.1");
		// For "2-o" the digits-only pattern fails, so "b" becomes "2" after cutting the last two
		// characters, and the "-o" suffix sets plugin to "OpenIAB".
		String version = "2-o";
		if (version.matches("[0-9]{1,3}")) {
			json.put("b", version);
			json.put("plugin", JSONObject.NULL);
		} else {
			json.put("b", version.substring(0, version.length()-2));
			if(version.matches("[0-9]{1,3}-c")) json.put("plugin", "corona");
			if(version.matches("[0-9]{1,3}-m")) json.put("plugin", "marmalade");
			if(version.matches("[0-9]{1,3}-u")) json.put("plugin", "unity");
			if(version.matches("[0-9]{1,3}-o")) json.put("plugin", "OpenIAB");
		}
				
		json.put("ts", System.currentTimeMillis());
		json.put("d", false);
		json.put("brand", Build.BRAND);
		json.put("model", Build.MODEL);
		json.put("android", Build.VERSION.RELEASE);
		json.put("android id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		json.put("package", context.getPackageName());

		Object installer = getInstallerPackage(context);
		json.put("installer", installer == null ? JSONObject.NULL : installer);
		json.put("locale", context.getResources().getConfiguration().locale.toString());

		int displayWidth = 0;
		int displayHeight = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Display.getSize exists from HONEYCOMB_MR2 on; older systems fall back to getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			displayWidth = size.x;
			displayHeight = size.y;
		} else {
			Display display = wm.getDefaultDisplay();
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
		}

		json.put("scw", displayWidth);
		json.put("sch", displayHeight);

		DeviceInfo.Operator operator = DeviceInfo.getOperator(context);
		json.put("mcc", operator.getMcc());
		json.put("mnc", operator.getMnc());
		json.put("sim", DeviceInfo.getSim(context));
		json.put("tablet", DeviceInfo.isTablet(context));

		// "msisdn" records only whether a phone number is known, and the number itself is stored
		// only when it is.
		boolean msisdn = !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context));
		json.put("msisdn", msisdn);
		json.put("phone number", msisdn ? DeviceInfo.getPhoneNumber(context) : JSONObject.NULL);
		json.put("user id", DeviceInfo.getUserId(context));
		json.put("network", DeviceInfo.getNetwork(context));
		json.put("nfc", hasSystemFeature(context, PackageManager.FEATURE_NFC));
		json.put("telephony", hasSystemFeature(context, PackageManager.FEATURE_TELEPHONY));
		json.put("brc", MpUtils.isPaymentBroadcastEnabled(context));
		return json;
	}

	private static boolean hasSystemFeature(final Context context, final String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}

	private static String getInstallerPackage(Context context) {
		return context.getPackageManager().getInstallerPackageName(context.getPackageName());
	}

	/**
	 * Runs off the main thread: appends the finished session to those already saved in the cache
	 * folder and saves them all again, gzip-compressed.
	 */
	private static class SessionSaver implements Runnable {
		private final File cacheDir;
		private final JSONObject session;

		SessionSaver(File cacheDir, JSONObject session, Context context) {
			this.cacheDir = cacheDir;
			this.session = session;
		}

		@Override
		public void run() {
			// Reads the existing file, appends the session and writes everything back as one
			// compressed array.
			File sessionFile = new File(cacheDir, sessionFileName);
			JSONArray sessions = sessionFile.exists() ? loadStatistics(sessionFile) : new JSONArray();
			sessions.put(session);
			try {
				saveStatistics(gzipCompress(sessions.toString()), cacheDir);
			} catch (IOException e) {
				Logging.logger.error("Statistics: Error while compressing sessions.", e);
			}
		}
	}
}
