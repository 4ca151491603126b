/*
 * Drives the Statistics session calls under Robolectric and checks the gzip-compressed JSON array
 * that Statistics writes to its session file in the cache folder. A session shows up there only
 * some time after endSession, so each test polls the file through waitForSessions. The helpers
 * write and read that file directly, so a test can seed it with sessions or with bytes that are
 * not a valid file. Two tests reach other static helpers: the APK source value and the network
 * check.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Statistics keeps one session at a time and saves it after those already saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File sessionFile = new File(context.getCacheDir(), Statistics.sessionFileName);

    /**
     * The theme's three-byte characters span the 64-byte chunks in which the saved file is read.
     */
    @Test
    public void endedSessionsAreAppendedToTheSavedOnes() throws Exception {
        // The 70 copies take 210 bytes, so at least three 64-byte boundaries fall inside the run.
        // Because 64 leaves 1 over when divided by 3, those boundaries land at different offsets
        // within a character, and at least two of them split one.
        final String theme = "dark " + "\u2620".repeat(70);
        Statistics.startSession(context);
        Statistics.logEvent("wallpaper_saved");
        Statistics.logEvent("bundle_bought", Collections.singletonMap("bundle", "zombie_skulls"));
        Statistics.addParam("theme", theme);
        Statistics.endSession(context);

        // The first session keeps its info object under "i" and its event list under "l". The test
        // checks the package, the added theme and fixed values it expects under other keys.
        JSONArray sessions = waitForSessions(1);
        final JSONObject info = sessions.getJSONObject(0).getJSONObject("i");
        assertEquals(context.getPackageName(), info.getString("package"));
        assertEquals(theme, info.getString("theme"));
        assertEquals("2", info.getString("b"));
        assertEquals("OpenIAB", info.getString("plugin"));
        assertFalse(info.getBoolean("brc"));
        final JSONArray events = sessions.getJSONObject(0).getJSONArray("l");
        // The two events come back in call order, and the map passed to the second one returns
        // under "p".
        assertEquals(2, events.length());
        assertEquals("wallpaper_saved", events.getJSONObject(0).getString("e"));
        assertEquals("zombie_skulls", events.getJSONObject(1).getJSONObject("p").getString("bundle"));

        // A second session with nothing logged. The first session still reads back whole, theme
        // included, so the saved file was read and kept ahead of the new entry.
        Statistics.startSession(context);
        Statistics.endSession(context);
        sessions = waitForSessions(2);
        assertEquals(theme, sessions.getJSONObject(0).getJSONObject("i").getString("theme"));
    }

    @Test
    public void moreThanHundredSavedSessionsLoseTheOldest() throws Exception {
        final JSONArray saved = new JSONArray();
        // The seeded entries carry only "n", so none of them satisfies waitForSessions until
        // Statistics writes its own.
        for (int i = 0; i < 101; i++) {
            saved.put(new JSONObject().put("n", i));
        }
        write(gzip(saved.toString()));

        Statistics.startSession(context);
        Statistics.endSession(context);

        // 101 seeded plus 1 new is 102. Expecting 101 with n 1 first means exactly the oldest
        // entry, n 0, was dropped.
        final JSONArray sessions = waitForSessions(101);
        assertEquals(1, sessions.getJSONObject(0).getInt("n"));
    }

    @Test
    public void savedFileThatIsNotGzipJsonCountsAsNoSessions() throws Exception {
        // Plain bytes that are not gzip at all; this round must end with only the new session.
        write("not gzip".getBytes(StandardCharsets.UTF_8));
        Statistics.startSession(context);
        Statistics.endSession(context);
        waitForSessions(1);

        // Valid gzip of text that is not JSON; again the file must end with only one session.
        write(gzip("not json"));
        Statistics.startSession(context);
        Statistics.endSession(context);
        waitForSessions(1);
    }

    @Test
    public void callsOutsideASessionAreDroppedAndLogged() throws Exception {
        // No session has started yet, so all three calls must be ignored and each must leave a
        // line under the mp.lib tag.
        Statistics.logEvent("early");
        Statistics.addParam("early", 1);
        Statistics.endSession(context);

        Statistics.startSession(context);
        Statistics.endSession(context);
        // The session has ended, so this event goes nowhere, and the saved session keeps an empty
        // list.
        Statistics.logEvent("late");

        final JSONObject session = waitForSessions(1).getJSONObject(0);
        assertEquals(0, session.getJSONArray("l").length());
        assertFalse(session.getJSONObject("i").has("early"));
        assertTrue(logged("Event early was ignored"));
        assertTrue(logged("Can't add parameter early"));
        assertTrue(logged("endSession was ignored"));
        assertTrue(logged("Event late was ignored"));
    }

    @Test
    public void apkSourceComesFromTheManifestTimeOfTheAppsPackage() throws Exception {
        final File apk = new File(context.getCacheDir(), "app.apk");
        // A minimal APK: one empty manifest entry whose only content is its timestamp.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            final ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            // ZipEntry.setTime stores local time at two-second resolution, so the even seconds
            // value survives the round trip unchanged.
            manifest.setTime(new GregorianCalendar(2002, Calendar.FEBRUARY, 3, 0, 2, 10).getTimeInMillis());
            zip.putNextEntry(manifest);
            zip.closeEntry();
        }
        // Points the app's package at the fake APK, so the expected value comes from this file.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();

        assertEquals("FCC", Statistics.getApkSource(context));
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetwork() {
        // Robolectric's ConnectivityManager starts with an active network; setting it to null
        // removes it.
        assertTrue(Statistics.isNetworkAvailable(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Statistics.isNetworkAvailable(context));
    }

    /**
     * Waits until the file holds count sessions, the last one saved by Statistics.
     */
    private JSONArray waitForSessions(int count) throws Exception {
        final long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            if (sessionFile.exists()) {
                try {
                    final JSONArray sessions = new JSONArray(gunzip(sessionFile));
                    // The last entry must have "i" because seeded files hold entries without it.
                    // Counting alone would return the seeded file before Statistics had written.
                    if (sessions.length() == count && sessions.getJSONObject(count - 1).has("i")) {
                        return sessions;
                    }
                } catch (Exception e) {
                    // Still being written.
                }
            }
            // Polls every 20 ms for up to 10 s. A file that fails to parse is simply read again
            // next round.
            Thread.sleep(20);
        }
        throw new AssertionError("no " + count + " sessions saved");
    }

    private static boolean logged(String text) {
        // Robolectric keeps log calls in memory, and a substring match lets the message carry more
        // text around it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mp.lib")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void write(byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(sessionFile)) {
            out.write(bytes);
        }
    }

    private static byte[] gzip(String text) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            // UTF-8, the same charset gunzip decodes with, so multi-byte characters survive the
            // round trip.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String gunzip(File file) throws IOException {
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
